/*
 * Shows the user's health programs in two groups loaded by one HealthProgramListGetOperation. The
 * response map's "subscribed" list is marked subscribed and added as the "top" group. Its
 * "recommend" list is added under the health_program_extra_program title only when non-empty, and
 * HealthProgramAdapter turns these flags and titles into its cells and headers. Pull-to-refresh
 * and load-more are off, and onResume reloads when RefreshService reports the list key.
 */
package me.garsavio.mediacenter.healthprogram;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.RefreshableNLoadMoreListActivity40;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramListGetOperation;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.widget.widget.ListStatus;

@URLRegister(url = "garsavio://mediacenter/healthprogram_list/")
public class HealthProgramListActivity extends RefreshableNLoadMoreListActivity40<HealthProgram> {

	@Override
	public void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(R.string.health_program_list_title);
	}

	@Override
	protected void onContentViewSet() {
		super.onContentViewSet();
		// With refresh and load-more disabled, the index and pageSize given to
		// getLoadDataWebOperation go unused; the whole list arrives in one response.
		mCommonListView.getListView().setRefreshEnabled(false);
        mCommonListView.getListView().setLoadMoreEnabled(false);
		mCommonListView.getListView().setLongClickable(false);
	}

	@Override
	protected void onResume() {
		if (RefreshService.isRefresh(RefreshService.Key.HEALTH_PROGRAM_LIST)) {
			loadDataList(false, false);
		}
		super.onResume();
	}

	@Override
	protected WebOperation getLoadDataWebOperation(int index, int pageSize) {
		return new HealthProgramListGetOperation(
				new DefaultWebOperationCallback(false) {
					@Override
					public void operationExecutedSuccess(
							WebOperation operation,
							WebOperation.WebOperationRequestResult result) {
						try {
							@SuppressWarnings("unchecked")
							Map<String, List<HealthProgram>> map = (Map<String, List<HealthProgram>>) result
									.getData();

							// Setting the subscribed flag makes HealthProgramAdapter pick the
							// subscribed cell and the tip screen for these programs.
							List<HealthProgram> subscribedPrograms = map
									.get("subscribed");
							// 标记为已订阅
							for (HealthProgram program : subscribedPrograms) {
								program.setSubscribe(true);
								LogUtils.debug(program.getTitle());
							}
							List<HealthProgram> recommendPrograms = map
									.get("recommend");

							// Each load clears the adapter and rebuilds both groups instead of
							// appending.
							mAdapter.clear();

							// The "top" group is added even when empty, and its title gets the top
							// spacer in getTitleView. The recommend title matches the string the
							// adapter checks for its separator.
							mAdapter.addGroup("top", subscribedPrograms);
							if (recommendPrograms.size() > 0) {
								mAdapter.addGroup(
										getString(R.string.health_program_extra_program),
										recommendPrograms);
							}
							mCommonListView.setStatus(ListStatus.STATE_IDLE);
							mAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							// Any exception, such as a null list from a missing key, is printed,
							// and the status and notifyDataSetChanged calls are then skipped for
							// that load.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected GroupedAdapter<HealthProgram> getListAdapter() {
		return new HealthProgramAdapter(this);
	}
}
