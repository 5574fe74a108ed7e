/*
 * Collects a written suggestion and a phone number and sends them as a feedback request.
 * onContinueCreate sets up the watchers and may redirect to FeedbackActivity when a score is
 * already stored. It also fills in the phone field from the logged-in user. The submit button is
 * enabled only while the suggestion field has text. onSubmitSuggestion then checks the phone
 * number, rejects a blank trimmed suggestion, shows a progress dialog and sends a MatOperation.
 * Its callback closes the dialog and either finishes with RESULT_OK or shows an error toast.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.PK;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(idStr = "activity_suggestion")
@URLRegister(url = "garsavio://usercenter/suggest/")
public class SuggestionActivity extends CYSupportNetworkActivity {
    @ViewBinding(idStr = "suggestion_button_submit")
    private View mSubmitButton;
    @ViewBinding(idStr = "suggestion_scrollview")
    private ScrollView mScrollLayout;
    @ViewBinding(idStr = "suggestion_edittext_content")
    private EditText mSuggestionEdit;
    /**
     * Defaults to "about"; only "mat_user_center" skips the redirect in onContinueCreate.
     */
    @IntentArgs(key = "k1")
    private String from = "about";
    @ViewBinding(idStr = "suggestion_tele_del_iv")
    private ImageView mTelDelImageView;
    @ViewBinding(idStr = "suggestion_tele_edittext_content")
    private EditText mTelEdit;
    /**
     * Attached only at the end of onContinueCreate, after the phone field is filled in.
     */
    private TextWatcher mTelEditWatcher = new TelEditWatcher();

    // Shows the clear button only while the phone field has text
    class TelEditWatcher implements TextWatcher {
        TelEditWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s.toString())) {
                SuggestionActivity.this.mTelDelImageView.setVisibility(View.GONE);
            } else {
                SuggestionActivity.this.mTelDelImageView.setVisibility(View.VISIBLE);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    // Keeps the scroll view from stealing touches from the suggestion field
    class SuggestionTouchListener implements View.OnTouchListener {
        SuggestionTouchListener() {
        }

        public boolean onTouch(View v, MotionEvent event) {
            SuggestionActivity.this.mScrollLayout.requestDisallowInterceptTouchEvent(true);
            // Returning false leaves the event unconsumed, so the EditText still handles it.
            return false;
        }
    }

    private class SatisfactionTextWatcher implements TextWatcher {
        SatisfactionTextWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s.toString())) {
                // Only emptiness is tested, so whitespace-only text still enables the button;
                // submit trims and checks again.
                SuggestionActivity.this.mSubmitButton.setEnabled(false);
            } else {
                SuggestionActivity.this.mSubmitButton.setEnabled(true);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.suggestion_activity_title);
        // Starts disabled because the watcher reacts only to later text changes.
        this.mSubmitButton.setEnabled(false);
        this.mSuggestionEdit.addTextChangedListener(new SatisfactionTextWatcher());
        this.mSuggestionEdit.setOnTouchListener(new SuggestionTouchListener());
        // Any stored score other than -1 sends every other entry point to FeedbackActivity with
        // "h0" set to 1; the lines below still run after finish().
        if (hasAlreadyScored() && !this.from.equals("mat_user_center")) {
            finish();
            NV.o(this, FeedbackActivity.class, "h0", Integer.valueOf(1));
        }
        // Fills in the phone field: a GARSAVIO_ACCOUNT user gets their own phone number, other
        // users get their bound phone if they have one, and otherwise the field stays empty.
        User user = User.getUser(this);
        if (user.isLoggedIn()) {
            if (user.getAccountType() == User.AccountType.GARSAVIO_ACCOUNT) {
                this.mTelEdit.setText(user.getPhoneNo());
                // Visibility is set by hand because the watcher is attached only after this
                // setText, so the watcher never sees the filled-in value.
                this.mTelDelImageView.setVisibility(View.VISIBLE);
            } else if (user.isHasBindPhone()) {
                this.mTelEdit.setText(user.getBindPhone());
                this.mTelDelImageView.setVisibility(View.VISIBLE);
            }
        }
        this.mTelEdit.addTextChangedListener(this.mTelEditWatcher);
    }

    @ClickResponder(idStr = "suggestion_tele_del_iv")
    protected void onClickDelTel(View v) {
        // Clearing the text also fires mTelEditWatcher, which hides the icon too.
        this.mTelEdit.setText("");
        this.mTelDelImageView.setVisibility(View.GONE);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @ClickResponder(idStr = "suggestion_button_submit")
    protected void onSubmitSuggestion(View v) {
        // The phone is checked first, so an invalid number shows register_username_err even when
        // the suggestion is empty.
        if (AccountUtils.isCellphoneValid(this.mTelEdit.getText().toString().trim())) {
            String suggestion = this.mSuggestionEdit.getText().toString().trim();
            if (TextUtils.isEmpty(suggestion)) {
                // Catches whitespace-only input, which the watcher still lets through to an
                // enabled button.
                showToast("您的建议不能为空");
                return;
            }
            // Declared final so both callback branches can dismiss it.
            final ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
            dialogFragment.setTitle(getString(R.string.submitting));
            showDialog(dialogFragment, "");
            WebOperation.WebOperationCallback webCall = new WebOperation.WebOperationCallback() {
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                    dialogFragment.dismiss();
                    SuggestionActivity.this.showToast(R.string.suggest_succeed);
                    SuggestionActivity.this.setResult(RESULT_OK);
                    SuggestionActivity.this.finish();
                }

                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    dialogFragment.dismiss();
                    SuggestionActivity.this.showExceptionToast(exception, SuggestionActivity.this.getString(R.string.suggest_faild));
                }
            };
            JSONObject jsonObject = new JSONObject();
            try {
                // The phone is sent as a number after validation has passed; a JSONException is
                // only logged, leaving info as an empty object.
                jsonObject.put("phoneNo", Long.parseLong(this.mTelEdit.getText().toString().trim()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Parameters alternate key and value: osType 1, the content with newlines turned into
            // spaces ("a\nb" becomes "a b"), and the info object.
            getScheduler().sendOperation(new MatOperation(this, "MSG_FEEDBACK_REQ", new Object[]{"osType", Integer.valueOf(1), "feedbackContent", suggestion.replace('\n', ' '), "info", jsonObject}, false, new WebOperation.WebOperationCallback[]{webCall}));
            return;
        }
        showToast(R.string.register_username_err);
    }

    private boolean hasAlreadyScored() {
        // -1 is the default returned when no score has been saved, so any other value means
        // feedback was already scored.
        return PreferenceUtils.get(this, PK.KEY_FEEKBACKED_SCORE, Integer.valueOf(-1)).intValue() != -1;
    }
}
