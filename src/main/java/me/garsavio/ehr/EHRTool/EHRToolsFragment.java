/*
 * Health dashboard: a profile summary for the current member above RecordsChart cards for the
 * selected health tools. onResume redraws both from local data held by EHRDataManager, then starts
 * a remote fetch behind a loading dialog. Local broadcasts "ehrprofiles" and "ehrrecords" are
 * registered in initView and unregistered in onDestroyView. They redraw the summary, or the
 * summary and the cards, when they arrive. The card container's children are kept in the same id
 * order as the tool list, which refreshCards relies on to reconcile them in one pass.
 */
package me.garsavio.ehr.EHRTool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRAccount.EHRProfileShowActivity;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;
import me.garsavio.ehr.EHRRecord.RecordsChart;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "fragment_ehr_datacards")
public class EHRToolsFragment extends CYDoctorFragment {
    private static final String LAST_DOWNLOAD_TIME = "lastDownloadTime";
    private static final long DOWNLOAD_INTERVAL = 1000L * 60 * 60 * 1; // 3600000L

    /**
     * Holds the RecordsChart cards, in the order refreshCards keeps in step with the tool list.
     */
    @ViewBinding(idStr = "fragment_ehr_datacards_ll_cards")
    private ViewGroup mLLCardContainer;

    @ViewBinding(idStr = "fragment_ehr_datacards_tv_name")
    TextView mTxtName;
    @ViewBinding(idStr = "fragment_ehr_datacards_tv_info")
    TextView mTxtInfo;
    @ViewBinding(idStr = "fragment_ehr_datacards_iv_gender")
    ImageView mImvGender;
    @ViewBinding(idStr = "fragment_ehr_datacards_iv_avatar")
    WebImageView mIvAvatar;
    @ViewBinding(idStr = "fragment_ehr_datacards_ll_infos")
    private LinearLayout mLLInfos;

    private long mLastDownloadTime;

    /**
     * Created once with the fragment so the same instances are registered in initView and
     * unregistered in onDestroyView, as unregisterReceiver needs the registered object.
     */
    OnFetchEHRProfilesBroadcastReceiver mFetchEHRProfilesReceiver = new OnFetchEHRProfilesBroadcastReceiver();
    OnFetchEHRRecordsBroadcastReceiver mFetchEHRRecordsReceiver = new OnFetchEHRRecordsBroadcastReceiver();

    @ClickResponder(idStr="fragment_ehr_datacards_ll_userprofile")
    public void onUserProfileClicked(View v) {
        // Logged-out users go to login; logged-in users see their profile when the current member
        // already has one, else the first-time profile form.
        if (!User.getUser(getAppContext()).isLoggedIn()) {
            NV.o(getActivity(), GarsavioLoginActivity40.class);
        } else {
            if (isAnyRecordExists()) {
                UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "ehr_record", "进入我的资料");
                NV.o(getActivity(), EHRProfileShowActivity.class);
            } else {
                UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "ehr_record_create", "首次创建档案");
                NV.o(getActivity(), FillProfilePage0Activity.class);
            }
        }
    }

    private boolean isAnyRecordExists() {
        EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
        // Builds the selection "member=<id>", e.g. member=7 for current id 7, to ask whether that
        // member already has a basic profile row.
        return ehrMgr.getDatabaseHelper().isAnyRecordExists(BasicProfileRecord.class,
                "member=" + ehrMgr.getCurrentEhrID());
    }

    @ClickResponder(idStr="fragment_ehr_datacards_tv_add")
    protected void gotoSelectHealthTool(View view) {
        UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "tool_select", "选择健康工具");
        NV.o(getActivity(), EHRToolsSelectActivity.class);
    }

    public RecordsChart addChart(int type, int member) {
        return addChart(type, member, -1);
    }

    public RecordsChart addChart(int type, int member, int index) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = this.getActivity().getResources().getDimensionPixelSize(R.dimen.margin10);
        RecordsChart chart = RecordsChart.createDataChart(type, getAppContext());
        chart.setLayoutParams(lp);
        // A non-negative index inserts the chart before the child at that slot, shifting later
        // cards right; a negative one appends.
        if( index >= 0) {
            mLLCardContainer.addView(chart, index);
        }
        else {
            mLLCardContainer.addView(chart);
        }

        // Copied into a final local so the anonymous click listener can capture it; a click opens
        // the detail screen for this chart's type.
        final int ehrType = type;
        chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NV.o(EHRToolsFragment.this, EHRRecordDetailActivity.getActivityClassOfType(ehrType));
            }
        });

        chart.updateWithDefaultDatas(member);
        return chart;
    }

    private void updateProfileSummaryView(List<BasicProfileRecord> ehrs) {
        User user = User.getUser(getActivity());
        // Set first so the placeholder path at the end also shows the default avatar.
        mIvAvatar.setDefaultResourceId(R.drawable.health_center_default_avatar);

        if (user.isLoggedIn()) {
            EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());

            if (ehrs != null && ehrs.size() > 0) {
                for (BasicProfileRecord profileRecord : ehrs) {
                    // Picks the profile shown: the only one when exactly one exists, otherwise one
                    // flagged default (isDefault 1) whose member id is the current one; the first
                    // match wins and returns early.
                    if (ehrs.size() == 1 || (1 == profileRecord.isDefault
                            && profileRecord.getMemberID() == ehrMgr.getCurrentEhrID())) {
                        mIvAvatar.setDefaultResourceId(MatMonitoredObjectOperation.MATMonitoredObject.getDefaultPhotoByAge
                                (profileRecord.getAgeInYear(System.currentTimeMillis()), profileRecord.genderIsMale == 1));
                        mIvAvatar.setImageURL(profileRecord.photo, getAppContext());

                        mTxtName.setText(profileRecord.objectName);
                        mTxtName.setTextColor(getResources().getColor(R.color.text_black));
                        mLLInfos.setVisibility(View.VISIBLE);

                        mImvGender.setImageResource(profileRecord.genderIsMale == 1 ?
                                R.drawable.ehr_user_gender_male : R.drawable.ehr_user_gender_female);
                        mTxtInfo.setText(String.format("%d岁", profileRecord.getAgeInYear(System.currentTimeMillis())));
                        return;
                    }
                }
            }
        }

        // Reached when logged out, when there are no profiles, or when none matches; shows the
        // gray prompt and hides the age and gender row.
        mTxtName.setText("填写健康资料");
        mTxtName.setTextColor(getResources().getColor(R.color.text_gray));
        mLLInfos.setVisibility(View.GONE);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // Register for broadcast
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFetchEHRProfilesReceiver,
                new IntentFilter("ehrprofiles"));
        // "ehrprofiles" redraws the profile summary and "ehrrecords" redraws summary and cards.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFetchEHRRecordsReceiver,
                new IntentFilter("ehrrecords"));

        mLastDownloadTime = PreferenceUtils.get(getActivity(), LAST_DOWNLOAD_TIME, 0L);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from local data first so the screen is filled before the remote fetch finishes.
        updateCards();

        long curTime = System.currentTimeMillis();
        // The tag "loading" must match the tag both callbacks pass to dismissDialog, so the dialog
        // closes on success and on failure alike.
        showDialog(R.string.loading, "loading");
        SafeHandler handler = new SafeHandler(getActivity());
        handler.post(new Runnable() {
            @Override
            public void run() {
                EHRDataManager manager =  EHRDataManager.getInstance(getAppContext());
                manager.fetchRemoteEHRDatas(new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        dismissDialog("loading");
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        dismissDialog("loading");
                    }
                });
            }
        });
    }

    private void updateCards() {
        EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
        updateProfileSummaryView(ehrMgr.getLocalEHRProfiles());
        // The cast requires getHealthTools to return a LinkedList; any other list type throws
        // ClassCastException here.
        refreshCards((LinkedList<HealthTool>)ehrMgr.getHealthTools());
    }

    /**
     * Walks tools (dindex) and cards (cindex) together in ascending id order, keeping, removing or
     * inserting cards. Example: cards 1,3 and tools 1 selected, 2 selected, 3 unselected: card 1
     * is refreshed, card 2 is inserted before 3, then card 3 is removed, leaving 1,2.
     */
    private void refreshCards(LinkedList<HealthTool> datas) {
        EHRDataManager manager = EHRDataManager.getInstance(getAppContext());

        int cindex = 0;
        for(int dindex = 0; dindex < datas.size(); ++dindex) {
            HealthTool obj = datas.get(dindex);

            // Past the last card, selected tools are appended; cindex grows either way, so it
            // stays beyond the end and each later selected tool is appended too.
            if(cindex >= mLLCardContainer.getChildCount()) {
                if(obj.isSelected == 1) {
                    RecordsChart chart = addChart(obj.id, manager.getCurrentEhrID());
                    chart.updateWithDefaultDatas(manager.getCurrentEhrID());
                }

                cindex += 1;
                continue;
            }

            RecordsChart chart = (RecordsChart) mLLCardContainer.getChildAt(cindex);
            if(chart.getEHRTypeID() == obj.id) {
                if(obj.isSelected == 0) {
                    mLLCardContainer.removeViewAt(cindex);
                    // cindex stays put because removing the card slides the next one into this
                    // slot.
                    continue;
                }

                chart.updateWithDefaultDatas(manager.getCurrentEhrID());
                 ++cindex;
             }

            else if(chart.getEHRTypeID() < obj.id) {
                mLLCardContainer.removeViewAt(cindex);
            }

            else if(obj.isSelected == 1) {
                // cindex advances past the inserted card so the existing card, now shifted right,
                // is still the next one compared.
                RecordsChart newChart =addChart(obj.id, manager.getCurrentEhrID(), cindex++);
                newChart.updateWithDefaultDatas(manager.getCurrentEhrID());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.e("EHRToolsFragment", "onDestroyView");
        // Pairs with the registration in initView so the receivers stop calling into this fragment
        // once its views are gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFetchEHRProfilesReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFetchEHRRecordsReceiver);
    }

    /**
     * Reloads every basic profile row from the database and hands them to
     * updateProfileSummaryView, which picks the one to show.
     */
    class OnFetchEHRProfilesBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive while the fragment has no activity, before any
            // context or view is touched.
            if (getActivity() == null) {
                return;
            }

            EHRDataManager ehrMgr = EHRDataManager.getInstance(getAppContext());
            List<DatabasePersistableData> ehrs = ehrMgr.getDatabaseHelper().getRecords(BasicProfileRecord.class, null, null, true, -1);
            List<BasicProfileRecord> persons = new LinkedList<>();

            for (DatabasePersistableData record : ehrs) {
                persons.add((BasicProfileRecord) record);
            }

            updateProfileSummaryView(persons);
        }
    }

    class OnFetchEHRRecordsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                return;
            }
            updateCards();
        }
    }
}
