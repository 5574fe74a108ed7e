/*
 * Gives network activities a WebOperationScheduler that is created on demand and destroyed with
 * the activity, plus toast helpers for errors.
 */
package me.garsavio.base.activity;

import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperationScheduler;

@URLRegister
public abstract class CYSupportNetworkActivity extends CYSupportActivity {
	protected WebOperationScheduler scheduler;

	public WebOperationScheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new WebOperationScheduler(this);
		}
		return scheduler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scheduler != null) {
			scheduler.destroy();
		}
	}

	protected void showExceptionToast(final Exception exception) {
		showExceptionToast(exception, getString(R.string.default_network_error));
	}

	/**
	 * A null exception shows defaultMsg; otherwise the exception's toString text is shown.
	 */
	protected void showExceptionToast(final Exception exception, final String defaultMsg) {
		if (exception == null) {
			showToast(defaultMsg);
		} else {
			showToast(exception.toString());
		}
	}
}
