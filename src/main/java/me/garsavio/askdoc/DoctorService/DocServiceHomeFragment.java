/*
 * Hosts the doctor-service home screen, which is built from three child fragments: recommended
 * doctors, a banner carousel and an error view. Each onResume sends a MatQuerySpreadInfoOperation.
 * On success it stores the load time in private SharedPreferences and feeds the banner; on failure
 * it shows the error view only if no earlier request from this instance succeeded. Tapping the
 * error view repeats the request with a loading dialog, which both callbacks dismiss. The
 * preference helpers all use one file name, with separate keys for the time and for the cached
 * data.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.matdoctor.Fragment.Home.DoctorsRecommendFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatQuerySpreadInfoOperation;
import me.garsavio.model.network.weboperations.MatQuerySpreadInfoOperation.SpreadInfoResult;

@ContentView(idStr = "fragment_doc_service_home")
public class DocServiceHomeFragment extends CYDoctorNetworkFragment {

    @ViewBinding(idStr = "doc_service_fragment_doctors")
    private DoctorsRecommendFragment mDoctorsFragment;
    @ViewBinding(idStr = "doc_service_fragment_banner")
    private DocServiceBannerFragment mBannerFragment;
    @ViewBinding(idStr = "doc_service_fragment_error")
    private DoctorServiceErrorFragment mErrorFragment;

    /**
     * 3600000 ms is one hour.
     */
    private final static long REFRESH_PERIAD_MS = 3600000;
    private final static String SHARE_PREFERENCE_GUIDANCE = "doc_service_home_guidance";

    private final String SHARE_PREFERENCE_NAME = "doc_service_home";
    private final String SHARE_PREFERENCE_LOAD_TIME = "doc_service_home_load_time";
    private final String SHARE_PREFERENCE_DATA = "doc_service_home_data";

    /**
     * This tag ties showDialog to the matching dismissDialog calls in both callbacks.
     */
    private final String DIALOG = "loading";

    /**
     * Only the success callback sets this to true, and the failure callback reads it.
     */
    private boolean mIsHaveLocalData = false;

    @ViewBinding(idStr = "doc_service_ll")
    private LinearLayout mLinearLayoutView;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        mBannerFragment.setParentInterceptViews(mLinearLayoutView);
        mErrorFragment.setOnErrorClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retry passes true so the user sees a loading dialog while the request runs.
                loadRemoteDataAndUpdate(true);
            }
        });
        mErrorFragment.hide();
        // Banners are not restored from storage, so only a successful load by this instance counts
        // as data on screen.
        mIsHaveLocalData = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        long currTime = System.currentTimeMillis();
        long lastTime = getLastLoadTime(this.getAppContext());
        // Resume refreshes silently, with no dialog, each time the fragment comes back to the
        // foreground.
        loadRemoteDataAndUpdate(false);
        mDoctorsFragment.show();
    }

    private void loadRemoteDataAndUpdate(boolean showDlg) {

        if (showDlg) {
            showDialog(R.string.loading, DIALOG);
        }
        // The callback is an anonymous inner class, so it reaches the fragment's fields and
        // methods through DocServiceHomeFragment.this.
        MatQuerySpreadInfoOperation opera = new MatQuerySpreadInfoOperation(
                new EmptyWebOperationCallback(this.getActivity()) {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                                                         WebOperation.WebOperationRequestResult data) {
                        DocServiceHomeFragment.this.dismissDialog(DIALOG);
                        DocServiceHomeFragment.this.mIsHaveLocalData = true;
                        // The success time is persisted.
                        setLoadTime(DocServiceHomeFragment.this.getAppContext(), System.currentTimeMillis());
                        // The cast assumes the operation delivers a SpreadInfoResult as its
                        // payload.
                        SpreadInfoResult spreadInfoResult = (SpreadInfoResult) data.getData();
                        updateFragment(spreadInfoResult);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        super.operationExecutedFailed(operation, exception);

                        DocServiceHomeFragment.this.dismissDialog(DIALOG);
                        // When a later refresh fails, this keeps banners from an earlier success
                        // on screen instead of replacing them with the error view.
                        if (!DocServiceHomeFragment.this.mIsHaveLocalData) {
                            updateFragment(null);
                        }
                    }
                });
        opera.sendOperation(getScheduler());
    }

    /**
     * Only entries for location 1 feed the banner. A null result or null list shows the error view.
     */
    private void updateFragment(SpreadInfoResult spreadInfoResult) {
        if (spreadInfoResult != null && spreadInfoResult.spreadInfoList != null) {
            mErrorFragment.hide();
            mBannerFragment.updateBanners(spreadInfoResult.getSpreadInfoListByLocation(1));
        } else {
            // Refreshes the error icon and text against the current connectivity before showing
            // the view.
            mErrorFragment.updateFragment();
            mErrorFragment.show();
        }
    }

    /**
     * Returns 0 when no time was ever stored, so a first run reads as never loaded.
     */
    private long getLastLoadTime(Context context) {
        long time = 0;
        // The file name is shared with setLoadTime.
        SharedPreferences settings = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            time = settings.getLong(SHARE_PREFERENCE_LOAD_TIME, 0);
        }
        return time;
    }

    private void setLoadTime(Context context, long time) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns only after the write completes.
        settings.edit().putLong(SHARE_PREFERENCE_LOAD_TIME, time).commit();
    }

    /**
     * Returns an empty string when nothing is stored under the data key.
     */
    private String getLocalDoctorServiceData(Context context) {
        String data = "";
        SharedPreferences settings = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            data = settings.getString(SHARE_PREFERENCE_DATA, "");
        }
        return data;
    }

    private void setDoctorServiceData(Context context, String data) {
        SharedPreferences settings = context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(SHARE_PREFERENCE_DATA, data).commit();
    }
}
