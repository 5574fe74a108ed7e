/*
 * Shows another user's question by reusing the parent question-detail screen with isProblemMine
 * fixed to false, and adds three things: a share button, a satisfaction-survey footer under the
 * answer list, and a button to ask a new question. updateContentList rebuilds the footer on each
 * content refresh through getSurveyView, and mSurveyView holds whichever footer is currently
 * attached. A client survey opens SuggestionActivity for a result, and onActivityResult then marks
 * the survey taken and drops the footer. A web survey opens a URL and is marked taken on the click
 * itself.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.knowledge.Level2SearchResultActivity;
import me.garsavio.knowledge.SelfCheckResultActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.Survey;
import me.garsavio.model.datamanager.SurveyManager;

@Deprecated
@ContentView(idStr = "activity_others_problem_detail")
public class OthersProblemDetailActivity361 extends ProblemDetailActivity361 {

    /**
     * Sent with the SuggestionActivity launch and matched in onActivityResult; any other request
     * code is passed to the parent.
     */
    private static final int REQUEST_CODE_GO_TO_SURVEY = 49;

    /**
     * The footer currently attached to the list, or null when none is shown. It must be removed
     * before a new one is added, or the list would carry two survey footers.
     */
    private View mSurveyView;

    /**
     * Symptom name from intent key "z1". When present, onSubmitProblem forwards it to
     * StartAskActivity under key "hp12".
     */
    @IntentArgs(key = "z1")
    public String mSymptomName;

    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle("问题详情");

        // The share button is added only when the enable_share resource flag is true.
        if (getResources().getBoolean(R.bool.enable_share)) {
            getCYSupportActionBar().setNaviImgBtnWithoutBackground(R.drawable.share_icon, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // If the detail has not loaded yet, the title stays empty and the share text
                    // is just the prefix.
                    String title = "";
                    if (mProblemDetail != null) {
                        title = mProblemDetail.getProblemTitle();
                    }
                    String shareText = getShareTextPrefix() + title;
                    // The link is the problem_share_url string with the problem id appended.
                    String shareUrl = getString(R.string.problem_share_url) + getProblemId();
                    SNSDialogFragment dialogFragment = new SNSDialogFragment(OthersProblemDetailActivity361.this)
                            .addSMSshare(shareText + " " + shareUrl)
                            .addWXSessionSharePlatform(title, shareText, "", shareUrl);
                    showDialog(dialogFragment, "");
                }
            });
        }

    }

    @Override
    protected void updateContentList() {
        super.updateContentList();

        // isProblemMine always returns false here, so the footer depends only on
        // mGiveInsuranceView being null.
        if (!isProblemMine() && mGiveInsuranceView == null) {
            // updateContentList can run more than once, so the previous footer is detached before
            // a fresh one is built.
            if (mSurveyView != null) {
                mCommonListView.getListView().removeFooterView(mSurveyView);
                mSurveyView = null;
            }

            mSurveyView = getSurveyView();
            if (mSurveyView != null) {
                mCommonListView.getListView().addFooterView(mSurveyView);
            }
        }
    }

    /**
     * Builds the survey footer, or returns null when none should show. With a daily survey present
     * and not yet taken, the result is the web type titled with that survey. With no daily survey
     * and none taken, the result is the client type with the default title.
     */
    private View getSurveyView() {
        final int SURVEY_TYPE_CLIENT = 2;
        final int SURVEY_TYPE_WEB = 1;
        boolean showSurvey = false;
        Survey curSurvey = null;
        int svType = SURVEY_TYPE_CLIENT;

        // 已回答时不再显示
        if (SurveyManager.getInstance(this).getDailySurvey() != null) {
            // Both branches test the same taken flag. They differ only in which survey type is
            // chosen and whether curSurvey is set.
            showSurvey = SurveyManager.getInstance(this).isProblemDetailSurveyTaken() ? false : true;
            if (showSurvey) {
                svType = SURVEY_TYPE_WEB;
                curSurvey = SurveyManager.getInstance(this).getDailySurvey();
            }
        } else {
            showSurvey = SurveyManager.getInstance(this).isProblemDetailSurveyTaken() ? false : true;
            if (showSurvey) {
                svType = SURVEY_TYPE_CLIENT;
            }
        }

        if (showSurvey) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.satisfaction_survey_simple_view, null);

            // A web survey that is missing or empty falls back to the default satisfaction_survey
            // title.
            if ((svType == SURVEY_TYPE_WEB) && (curSurvey != null) && !curSurvey.isEmpty()) {
                ((TextView)view.findViewById(R.id.title)).setText(curSurvey.getSurveyTitle());
            } else {
                ((TextView)view.findViewById(R.id.title)).setText(R.string.satisfaction_survey);
            }

            // Final copies are needed because the anonymous click listener captures them.
            final int _svType = svType;
            final Survey _curSurvey = curSurvey;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The client path is marked taken only after SuggestionActivity returns
                    // RESULT_OK, in onActivityResult.
                    if (_svType == SURVEY_TYPE_CLIENT) {
                        NV.or(
                            OthersProblemDetailActivity361.this, REQUEST_CODE_GO_TO_SURVEY,
                                SuggestionActivity.class,
                                    "k1", "ask_answer");
                    } else if ((_svType == SURVEY_TYPE_WEB) && (_curSurvey != null) && !_curSurvey.isEmpty()) {
                        String deviceId = DeviceUtils.getInstance(OthersProblemDetailActivity361.this).getDeviceId();
                        // A missing device id becomes the literal "empty", so the query still
                        // reads "?device_id=empty&platform=android".
                        if( TextUtils.isEmpty(deviceId) ){
                            deviceId = "empty";
                        }
                        String params = String.format("?device_id=%s&platform=android", deviceId);
                        MashupAppUtils.viewUri(OthersProblemDetailActivity361.this, _curSurvey.getSurveyUrl() + params);
                        // The web path counts as taken as soon as the page is opened, whether or
                        // not it is filled in.
                        SurveyManager.getInstance(OthersProblemDetailActivity361.this).dailySurveyTaken();
                    }
                }
            });

            return view;
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == REQUEST_CODE_GO_TO_SURVEY) {
            // Any result other than RESULT_OK leaves the footer in place, so the user can try
            // again.
            if ((resultCode == Activity.RESULT_OK)) {
                SurveyManager.getInstance(this).dailySurveyTaken();
                if (mSurveyView != null) {
                    mCommonListView.getListView().removeFooterView(mSurveyView);
                    mSurveyView = null;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    protected boolean isProblemMine() {
        return false;
    }

    @ClickResponder(idStr = "searchresult_button_submit_problem")
    protected void onSubmitProblem(View v) {
        // "an_from" carries the simple class name of the calling screen. A usage event is recorded
        // only for the two known sources.
        String navFrom = getIntent().getStringExtra("an_from");
        if( SelfCheckResultActivity.class.getSimpleName().equals(navFrom)){
            UsageInfoUploadService.recordUsageInfo("selfcheckresultqa", "tiwen", "");
        }else if(Level2SearchResultActivity.class.getSimpleName().equals(navFrom)){
            UsageInfoUploadService.recordUsageInfo("possiblediseaseqa", "tiwen", "");
        }
        // An empty or null symptom opens the ask screen with no extra.
        if (TextUtils.isEmpty(mSymptomName)) {
            NV.o(this, StartAskActivity.class);
        } else {
            NV.o(this, StartAskActivity.class,
                    "hp12", mSymptomName);
        }
    }
}
