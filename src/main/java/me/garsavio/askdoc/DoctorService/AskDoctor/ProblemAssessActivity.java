/*
 * Lets a user grade a doctor's answer to a problem as bad, good or best, pick tags for that grade,
 * write text and submit it. On create it shows the doctor from intent arguments and fetches the
 * tag sets into mAssessDetail. Checking a grade clears the chosen tags and rebuilds checkboxes
 * from that grade's list, and each checkbox adds or removes its key in mCheckedTagList. Submitting
 * validates the input; a bad grade may pass through dialogs asking for text and whether to
 * blacklist the doctor. One AssessProblemOperation is then sent; a good or best result can switch
 * the screen to a success view with a follow card and a thank-you offer, while bad shows a toast
 * and closes.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.ThankDoctor.ThankDoctorActivity;
import me.garsavio.askdoc.DoctorService.vip.MyVipIntroActivity;
import me.garsavio.askdoc.DoctorService.vip.VipIntroActivity;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.CoinTask;
import me.garsavio.model.data.UserProblem;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.AssessProblemOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.dialog.AlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(idStr = "activity_problem_comment")
@URLRegister(url = "garsavio://usercenter/problem_comment/")
public class ProblemAssessActivity extends CYSupportNetworkActivity {

    /**
     * Problem id from the launching intent; sent with the assessment and passed on to the
     * thank-doctor screen under the same key.
     */
    @IntentArgs(key = "f1")
    private String mProblemId;

    /**
     * Doctor id; built into the follow URL path and passed to the thank-doctor screen.
     */
    @IntentArgs(key = "f4")
    private String mDoctorId;

    /**
     * Avatar URL, shown both in the header and in the follow card after a positive grade.
     */
    @IntentArgs(key = "g8")
    private String mDoctorAvatar;

    @IntentArgs(key = "f5")
    private String mDoctorName;

    @IntentArgs(key = "g0")
    private String mDoctorTitle;

    /**
     * Shown under the doctor's name and reused as the follow card's expertise line.
     */
    @IntentArgs(key = "z13")
    private String mDoctorDetail;

    @ViewBinding(idStr = "problem_asess_iv_doc_avatar")
    private RoundedImageView mDocAvatarView;

    @ViewBinding(idStr = "problem_asess_tv_doc_name")
    private TextView mDocNameView;

    @ViewBinding(idStr = "problem_asess_tv_doc_title")
    private TextView mDocTitleView;

    @ViewBinding(idStr = "problem_asess_tv_doc_detail")
    private TextView mDocDetailView;

    @ViewBinding(idStr = "problem_asess_rbtn_good")
    private RadioButton mGoodRadioButton;

    @ViewBinding(idStr = "problem_asess_rbtn_bad")
    private RadioButton mBadRadioButton;

    /**
     * Maps to the grade string "best" in submitComment and to mAssessBestList in the tag listener.
     */
    @ViewBinding(idStr = "problem_asess_rbtn_better")
    private RadioButton mBestRadioButton;

    @ViewBinding(idStr = "problem_asess_edittext_content")
    private EditText mContentView;

    @ViewBinding(idStr = "problem_asess_layout_detail")
    private LinearLayout mDetailLayout;

    @ViewBinding(idStr = "problem_asess_layout_assess_detail")
    private LinearLayout mAssessDetailLayout;

    /**
     * Hidden in onContinueCreate and made visible only by showPromotion.
     */
    @ViewBinding(idStr = "problemcomment_layout_assess_success")
    private LinearLayout mAssessSuccessLayout;

    @ViewBinding(idStr = "problemcomment_tv_assess_detail")
    private TextView mAssessDetailView;

    @ViewBinding(idStr = "problemcomment_iv_follow_avatar")
    protected WebImageView mFollowDocAvatarView;

    @ViewBinding(idStr = "problemcomment_tv_follow_doc_name")
    protected TextView mFollowDocNameView;

    @ViewBinding(idStr = "problemcomment_tv_follow_doc_expertise")
    protected TextView mFollowDocExpertise;

    @ViewBinding(idStr = "problemcomment_layout_vip")
    protected ViewGroup mVipLayout;

    @ViewBinding(idStr = "problemcomment_layout_follow")
    protected ViewGroup mFollowLayout;
    /**
     * Null until loadData succeeds; while null, checking a grade clears the tag area instead of
     * filling it.
     */
    private AssessDetail mAssessDetail;
    /**
     * Holds the keys of the checked tag checkboxes, not their labels; cleared whenever a grade is
     * checked while mAssessDetail is loaded, and sent with the assessment.
     */
    private ArrayList<String> mCheckedTagList = new ArrayList<>();
    protected WebOperation.WebOperationCallback mSubmitCallback = new WebOperation.WebOperationCallback() {
        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
            ProblemAssessActivity.this.showToast(R.string.problemcomment_comment_faild);
        }

        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
            // The result is set before branching, so the caller gets RESULT_OK even when the
            // activity stays open to show the promotion.
            ProblemAssessActivity.this.setResult(RESULT_OK);
            ProblemAssessActivity.this.sendFinishOperation();
            // A positive grade keeps the screen open for the follow card and thank dialog; the
            // return skips the toast and finish used for bad.
            if (ProblemAssessActivity.this.mBestRadioButton.isChecked() || ProblemAssessActivity.this.mGoodRadioButton.isChecked()) {
                ProblemAssessActivity.this.showPromotion(result);
                ProblemAssessActivity.this.showThankDoctorDlg();
                return;
            }
            ProblemAssessActivity.this.showToast(R.string.problemcomment_comment_success);
            ProblemAssessActivity.this.finish();
        }
    };

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.problemcomment_title);
        getCYSupportActionBar().showNaviBtn(true);
        // Submitting is triggered only from this action-bar button, which showPromotion later
        // hides so the assessment cannot be sent twice from the success view.
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, getString(R.string.submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProblemAssessActivity.this.submitProblemComment();
            }
        });
        // These panels belong to the post-submit view and stay hidden until showPromotion runs.
        this.mVipLayout.setVisibility(View.GONE);
        this.mFollowLayout.setVisibility(View.GONE);
        this.mAssessSuccessLayout.setVisibility(View.GONE);
        updateDoctorView();
        loadData();
        // The listener only reacts to later check changes; if a grade is checked before loadData's
        // response arrives, its tags appear only after the grade is checked again.
        RadioButtonClickListener listener = new RadioButtonClickListener();
        this.mBadRadioButton.setOnCheckedChangeListener(listener);
        this.mGoodRadioButton.setOnCheckedChangeListener(listener);
        this.mBestRadioButton.setOnCheckedChangeListener(listener);
    }

    @ClickResponder(idStr = "problemcomment_btn_vip_know_more")
    private void onVipKnowMoreClicked(View v) {
        // Non-VIP users get the intro page, VIP users the page for their own membership.
        if (!User.getUser(this).isVip()) {
            NV.o(this, VipIntroActivity.class);
        } else {
            NV.o(this, MyVipIntroActivity.class);
        }
    }

    @ClickResponder(idStr = "problemcomment_btn_follow")
    private void onFollowDocClicked(final View v) {
        // POSTs follow=1 to the doctor's follow path; on success only the tapped button is hidden,
        // and failures go to EmptyWebOperationCallback.
        WebOperation operation = new SimpleOperation("/api/v5/doctor/" + this.mDoctorId + "/follow", null, new String[]{"follow", "1"}, G7HttpMethod.POST, new EmptyWebOperationCallback(this) {
            @Override
            public void operationExecutedSuccess(WebOperation operation2, WebOperation.WebOperationRequestResult result) {
                v.setVisibility(View.GONE);
            }
        });
        getScheduler().sendBlockOperation(this, operation, getString(R.string.submitting));
    }

    protected void loadData() {
        // The "loading" tag pairs this dialog with the dismissDialog calls in both callbacks.
        showDialog(R.string.loading, "loading");
        WebOperation operation = new SimpleOperation("/api/v6/assess_info", AssessDetail.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedFailed(WebOperation operation2, Exception exception) {
                ProblemAssessActivity.this.dismissDialog("loading");
                // A failure without an exception shows the generic network message; otherwise the
                // exception's text is shown.
                if (exception == null) {
                    ProblemAssessActivity.this.showToast(R.string.default_network_error);
                } else {
                    ProblemAssessActivity.this.showToast(exception.toString());
                }
            }

            @Override
            public void operationExecutedSuccess(WebOperation operation2, WebOperation.WebOperationRequestResult result) {
                ProblemAssessActivity.this.dismissDialog("loading");
                // Only stored here; the tag views are built later by RadioButtonClickListener from
                // this object.
                ProblemAssessActivity.this.mAssessDetail = (AssessDetail) result.getData();
            }
        });
        operation.sendOperation(getScheduler());
    }

    private void updateDoctorView() {
        this.mDocAvatarView.setImageURL(this.mDoctorAvatar, this);
        this.mDocNameView.setText(this.mDoctorName);
        this.mDocTitleView.setText(this.mDoctorTitle);
        this.mDocDetailView.setText(this.mDoctorDetail);
    }

    private void submitProblemComment() {
        // A bad grade needs at least one tag or some text. Example: bad with one tag and empty
        // text passes this check and reaches submitMidBadComment, which then asks for text first.
        if (this.mBadRadioButton.isChecked()) {
            if ((this.mCheckedTagList == null || this.mCheckedTagList.size() == 0) && TextUtils.isEmpty(this.mContentView.getText().toString())) {
                showToast(R.string.problemcomment_alert_msg);
                return;
            } else {
                submitMidBadComment();
                return;
            }
        }
        // With no grade checked at all, only the no-assess toast is shown and nothing is sent.
        if (this.mGoodRadioButton.isChecked() || this.mBestRadioButton.isChecked()) {
            submitComment(false);
        } else {
            showToast(R.string.problemcomment_alert_no_assess);
        }
    }

    private void submitMidBadComment() {
        // Blacklist question: button 0 (confirm) submits with add_to_black true, button 1 (cancel)
        // submits with false.
        final DialogFragment promptBlackListDialog = new AlertDialogFragment().setTitle(getString(R.string.help)).setMessage(getString(R.string.problemcomment_add_blacklist_hint)).setButtons(getString(R.string.confirm), getString(R.string.cancel)).setCanCancel(true).setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isAddToBlack = which == 0;
                ProblemAssessActivity.this.submitComment(isAddToBlack);
            }
        });
        final AlertDialogFragment promptCommentDialog = new AlertDialogFragment();
        // Text prompt: button 0 closes it so the user can write, button 1 skips writing and moves
        // on to the blacklist question.
        promptCommentDialog.setTitle(getString(R.string.problemcomment_alert_title)).setMessage(getString(R.string.problemcomment_alert_msg)).setButtons(getString(R.string.problemcomment_alert_button_comment), getString(R.string.problemcomment_alert_button_submit)).setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    promptCommentDialog.dismiss();
                } else if (which == 1) {
                    ProblemAssessActivity.this.showDialog(promptBlackListDialog, "");
                }
            }
        });
        // Empty text asks for a comment first; otherwise the blacklist question comes straight
        // away.
        if (TextUtils.isEmpty(this.mContentView.getText().toString())) {
            showDialog(promptCommentDialog, "");
        } else {
            showDialog(promptBlackListDialog, "");
        }
    }

    private void submitComment(boolean add_to_black) {
        // Checked order is bad, then good, and anything else falls to "best"; callers only reach
        // here with one of the three checked.
        String grade;
        if (this.mBadRadioButton.isChecked()) {
            grade = "bad";
        } else {
            grade = this.mGoodRadioButton.isChecked() ? "good" : "best";
        }
        // Sends problem id, text, blacklist flag, grade string and tag keys; the response is
        // handled by mSubmitCallback.
        WebOperation operation = new AssessProblemOperation(this.mProblemId, this.mContentView.getText().toString(), add_to_black, grade, this.mCheckedTagList, this.mSubmitCallback);
        getScheduler().sendOperation(operation);
    }

    private void sendFinishOperation() {
        // Reports the evaluation task as finished; its result goes to an EmptyWebOperationCallback
        // on the application context.
        WebOperation taskOp = new SimpleOperation("/api/gold/task/local/finish?name=EVALUATE_DOCTOR", CoinTask.class, new EmptyWebOperationCallback(getApplicationContext()));
        // A new scheduler on the application context is used instead of getScheduler(), and on the
        // bad path the activity finishes right after this call.
        WebOperationScheduler scheduler = new WebOperationScheduler(getApplicationContext());
        scheduler.sendOperation(taskOp);
    }

    private void showThankDoctorDlg() {
        final AlertDialogFragment thankDoctorDialog = new AlertDialogFragment();
        // Button 0 opens ThankDoctorActivity with the doctor and problem ids; button 1 only closes
        // the dialog.
        thankDoctorDialog.setMessage(getString(R.string.thank_doctor_comment_tip)).setButtons(getString(R.string.thank_doctor_conment_goto_thank), getString(R.string.thank_doctor_comment_go_not)).setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                thankDoctorDialog.dismiss();
                if (i == 0) {
                    NV.o(ProblemAssessActivity.this, ThankDoctorActivity.class, "f4", ProblemAssessActivity.this.mDoctorId, "f1", ProblemAssessActivity.this.mProblemId);
                }
            }
        });
        showDialog(thankDoctorDialog, "");
    }

    /**
     * Rebuilds the tag area for whichever grade button becomes checked, ignoring uncheck events.
     */
    private class RadioButtonClickListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (ProblemAssessActivity.this.mAssessDetail != null) {
                    ProblemAssessActivity.this.mCheckedTagList.clear();
                    if (buttonView.getId() == ProblemAssessActivity.this.mBadRadioButton.getId()) {
                        // The button's view id decides which of the three tag lists is shown; any
                        // id other than bad or good maps to the best list.
                        ProblemAssessActivity.this.updateTagView(ProblemAssessActivity.this.mAssessDetail.mAssessBadList);
                    } else if (buttonView.getId() == ProblemAssessActivity.this.mGoodRadioButton.getId()) {
                        ProblemAssessActivity.this.updateTagView(ProblemAssessActivity.this.mAssessDetail.mAssessGoodList);
                    } else {
                        ProblemAssessActivity.this.updateTagView(ProblemAssessActivity.this.mAssessDetail.mAssessBestList);
                    }
                } else {
                    ProblemAssessActivity.this.updateTagView(null);
                }
            }
        }
    }

    /**
     * Falls back to the best button when neither bad nor good is checked; only showPromotion uses
     * it, after a good or best submit.
     */
    private RadioButton getCurrentCheckedButton() {
        if (this.mBadRadioButton.isChecked()) {
            return this.mBadRadioButton;
        }
        return this.mGoodRadioButton.isChecked() ? this.mGoodRadioButton : this.mBestRadioButton;
    }

    protected void showPromotion(WebOperation.WebOperationRequestResult result) {
        // The submit response data is cast to UserProblem; when it is null the form stays as it is
        // and only the thank dialog follows.
        UserProblem problem = (UserProblem) result.getData();
        if (problem != null) {
            this.mDetailLayout.setVisibility(View.GONE);
            this.mAssessSuccessLayout.setVisibility(View.VISIBLE);
            this.mFollowLayout.setVisibility(View.VISIBLE);
            this.mFollowDocAvatarView.setImageURL(this.mDoctorAvatar, this);
            this.mFollowDocNameView.setText(this.mDoctorName);
            this.mFollowDocExpertise.setText(this.mDoctorDetail);
            // Hiding the submit button keeps the finished assessment from being sent again from
            // the success view.
            getCYSupportActionBar().showNaviBtn(false);
            this.mAssessDetailView.setText(getCurrentCheckedButton().getText());
            // getCompoundDrawables returns left, top, right, bottom, so the grade button's top
            // icon is placed at the left of the summary text.
            this.mAssessDetailView.setCompoundDrawables(getCurrentCheckedButton().getCompoundDrawables()[1], null, null, null);
        }
    }

    // Lays the tags out as checkboxes, wrapping into a new row when the current one is full.
    private void updateTagView(ArrayList<AssessDetail.AssessItem> assessList) {
        // Old tags are always removed first; a null or empty list leaves the area empty.
        this.mAssessDetailLayout.removeAllViews();
        if (assessList != null && assessList.size() > 0) {
            // Each tag gets 5dp padding on every side and 10dp between neighbours; a row spans the
            // screen width minus 15dp on each side.
            int leftPadding = AppUtils.dpToPx(this, 5.0f);
            int margin = leftPadding * 2;
            int halfHorPaddingDis = AppUtils.dpToPx(this, 15.0f);
            int tagViewMax = getResources().getDisplayMetrics().widthPixels - (halfHorPaddingDis * 2);
            LinearLayout tagLayout = null;
            int containerRemain = 0;
            int i = 0;
            while (i < assessList.size()) {
                AssessDetail.AssessItem item = assessList.get(i);
                if (tagLayout == null) {
                    tagLayout = new LinearLayout(this);
                    tagLayout.setPadding(0, 0, 0, AppUtils.dpToPx(this, 10.0f));
                    containerRemain = tagViewMax;
                }
                final CheckBox checkBox = new CheckBox(this);
                checkBox.setPadding(leftPadding, leftPadding, leftPadding, leftPadding);
                checkBox.setText(item.mTag);
                checkBox.setTag(item.mKey);
                checkBox.setButtonDrawable(new ColorDrawable(0));
                checkBox.setTextColor(getResources().getColorStateList(R.color.checkbox_assess_text_color));
                checkBox.setBackgroundResource(R.drawable.checkbox_assess_bg);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ProblemAssessActivity.this.mCheckedTagList.add((String) checkBox.getTag());
                        } else {
                            ProblemAssessActivity.this.mCheckedTagList.remove(checkBox.getTag());
                        }
                    }
                });
                // Estimated tag width is the label's text width plus left and right padding.
                // Example at 2x density on a 720px screen: padding 10px, margin 20px, row 660px; a
                // 100px label costs 120px and leaves 660 - 140 = 520px.
                float size = (leftPadding * 2) + checkBox.getPaint().measureText(item.mTag);
                // An empty row always takes the tag, so a tag wider than a row cannot loop forever.
                if (containerRemain > size || tagLayout.getChildCount() == 0) {
                    // The margin is charged even when it is not applied, so the estimate errs
                    // toward wrapping early.
                    containerRemain = (int) (containerRemain - (margin + size));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A right margin is added only while more than one margin's width remains, so
                    // a tag ending a row gets none.
                    if (containerRemain > margin) {
                        params.setMargins(0, 0, margin, 0);
                    }
                    checkBox.setLayoutParams(params);
                    tagLayout.addView(checkBox);
                    i++;
                } else {
                    // The full row is closed without advancing i, so the same tag is tried again
                    // on a fresh, empty row.
                    this.mAssessDetailLayout.addView(tagLayout);
                    tagLayout = null;
                }
            }
            // The last row is still open after the loop and has to be added here.
            if (tagLayout != null) {
                this.mAssessDetailLayout.addView(tagLayout);
            }
        }
    }

    public static class AssessDetail extends JSONableObject {
        public ArrayList<AssessItem> mAssessBadList;
        public ArrayList<AssessItem> mAssessBestList;
        public ArrayList<AssessItem> mAssessGoodList;

        @Override
        public Object fromJSONObject(JSONObject obj) {
            try {
                // Each grade is read from a nested object; a missing key throws, so later lists
                // stay null. Example: without "good", the bad list is set while the good and best
                // lists stay null.
                this.mAssessBadList = parseAssessItems(obj.getJSONObject("bad"));
                this.mAssessGoodList = parseAssessItems(obj.getJSONObject("good"));
                this.mAssessBestList = parseAssessItems(obj.getJSONObject("best"));
                // The object is returned on both paths, so a failed parse still yields a partly
                // filled AssessDetail rather than null.
                return this;
            } catch (JSONException e) {
                e.printStackTrace();
                return this;
            }
        }

        /**
         * Each key/value pair becomes one tag: the key is what gets submitted, the value is the
         * label shown, in the order the JSONObject's keys iterate.
         */
        private ArrayList<AssessItem> parseAssessItems(JSONObject obj) {
            ArrayList<AssessItem> assessItems = new ArrayList<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    AssessItem item = new AssessItem();
                    item.mKey = key;
                    // A pair whose value getString cannot return is logged and skipped; the
                    // remaining pairs are still parsed.
                    item.mTag = obj.getString(key);
                    assessItems.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return assessItems;
        }

        /**
         * One selectable tag: mKey goes into mCheckedTagList and the submission, mTag is the
         * checkbox text.
         */
        public static class AssessItem {
            public String mKey;
            public String mTag;
        }
    }
}
