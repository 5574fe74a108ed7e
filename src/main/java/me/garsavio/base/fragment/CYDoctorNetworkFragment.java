/*
 * Adds a lazily created WebOperationScheduler tied to the host activity. It is destroyed together
 * with the fragment, but only if it was ever created.
 */
package me.garsavio.base.fragment;

import me.garsavio.model.network.WebOperationScheduler;

public class CYDoctorNetworkFragment extends CYDoctorFragment {

  protected WebOperationScheduler scheduler;

  public WebOperationScheduler getScheduler() {
    if (scheduler == null) {
      scheduler = new WebOperationScheduler(getActivity());
    }

    return scheduler;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (scheduler != null) {
      scheduler.destroy();
    }
  }

}
