/*
 * Collects the details for a new emergency call and submits it. On create it starts a request for
 * online doctor counts and one for the price, and prefills the phone from the account or from the
 * phone saved last time. Choosing a clinic stores its id and refreshes the online-doctor text and
 * the submit button's look. Submitting checks login, phone format, clinic choice and online
 * doctors for that clinic. It then sends a blocking create request, and its result opens the pay
 * screen with the new call id, the phone and the price. The price reaches that screen through a
 * preference that both the display and the hand-off read.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicListDialogFragment;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Data.OnlineDoctors;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Data.PostEmergencyResult;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Network.CreateEmergencyCallOperation;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Network.QueryOnlineDoctorsOperation;
import me.garsavio.askdoc.DoctorService.StepsFragment;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.user.User;
import me.garsavio.payment.Goods.EmergencyCallGoods;
import me.garsavio.payment.data.PaymentInfo;
import me.garsavio.payment.operations.GetPaymentInfoOperation;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr = "activity_emergency_publish")
public class EmergencyCallPublishActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "emergency_fragment_steps")
    private StepsFragment mStepsFragment;

    @ViewBinding(idStr = "emergency_tv_clinic")
    private TextView mClinicView;

    @ViewBinding(idStr = "emergency_textview_doctors")
    private TextView mDoctorsView;

    @ViewBinding(idStr = "emergency_edit_phone")
    private EditText mPhoneEdit;

    @ViewBinding(idStr = "emergency_button_submit")
    private View mSubmitBtn;

    @ViewBinding(idStr = "emergency_tv_price")
    private TextView mPriceView;

    /**
     * -1 means no clinic chosen yet; onSubmit refuses any negative id, and updateDoctors treats -1
     * as all clinics.
     */
    private int mClinicId = -1;

    /**
     * Null until the query started in onContinueCreate succeeds. A failed query leaves it null, so
     * submit always shows the doctors-resting dialog and the count reads as none.
     */
    private OnlineDoctors mOnlineDoctors;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        this.setTitle(R.string.emergency_call_title);
        mStepsFragment.setTexts(getResources().getStringArray(R.array.emergency_call_steps));
        mStepsFragment.setCurrentStep(0);

        this.queryOnlineDoctors();

        // For GARSAVIO_ACCOUNT users the account phone is prefilled first.
        if (User.getUser(this).getAccountType() == User.AccountType.GARSAVIO_ACCOUNT) {
            String usernameAsPhone = User.getUser(this).getPhoneNo();
            mPhoneEdit.setText(usernameAsPhone);
        }

        // The phone saved by onSubmit is set last, so it replaces the account phone; an empty
        // saved value leaves the account phone in place.
        String savedPhone = PreferenceUtils.get(this, "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PHONE", "");
        if (!TextUtils.isEmpty(savedPhone)) {
            mPhoneEdit.setText(savedPhone);
        }

        // Shows the last stored price, or "15" if none is stored yet. The server request then
        // overwrites both the text and the stored value.
        mPriceView.setText(getString(R.string.emergency_call_price, PreferenceUtils.get(this, "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PRICE", "15")));
        this.asyncUpdatePrice();
    }

    @ClickResponder(idStr = "emergency_button_clinic")
    protected void onClickChooseClinic(View v) {
        ClinicListDialogFragment fragment = new ClinicListDialogFragment();
        fragment.setChooseClinicListener(new ClinicListDialogFragment.OnChooseClinicListener() {
            @Override
            public void onClickClinic(ClinicInfo clinicInfo) {
                mClinicView.setText(clinicInfo.getClinicName());
                mClinicId = clinicInfo.getClinicId();
                updateDoctors();
            }
        });

        showDialog(fragment, "");
    }

    @ClickResponder(idStr = "emergency_button_submit")
    protected void onSubmit(View v) {
        // Checks run in order: login, phone format, clinic, online doctors. Each failure stops
        // with the login screen, a toast or a dialog, and nothing is sent.
        if (!User.getUser(this).isLoggedIn()) {
            NV.o(this, GarsavioLoginActivity40.class);
        } else {
            if (!AccountUtils.isUsernameValid(mPhoneEdit.getText().toString())) {
                showToast(R.string.register_username_err);
            }
            else {
                // The phone is saved once it passes the format check, even if submit then stops
                // for a missing clinic or no doctors, so the next visit prefills it.
                PreferenceUtils.set(this, "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PHONE", mPhoneEdit.getText().toString());
                if (mClinicId < 0) {
                    this.showToast(R.string.start_ask_clinic_hint);
                }
                else {
                    // At least one online doctor is needed for the chosen clinic; a count of 0, or
                    // a doctor query that never succeeded, shows the resting dialog instead.
                    if (this.mOnlineDoctors != null && this.mOnlineDoctors.getOnlineDoctor(mClinicId) > 0) {
                        createEmergencyCall();
                    }
                    else {
                        AlertDialogFragment dialog = new AlertDialogFragment().setMessage(mClinicView.getText() + "的医生都在休息呢，过会儿再来找他们吧!").setButtons("我知道了");
                        this.showDialog(dialog, "");
                    }
                }
            }
        }
    }

    protected void createEmergencyCall() {
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
                showToast("提交成功");
                PostEmergencyResult result = (PostEmergencyResult) requestResult.getData();
                // The price handed on is read again from the preference, so it is whatever
                // asyncUpdatePrice last stored, or "15".
                NV.o(EmergencyCallPublishActivity.this, EmergencyCallPayActivity.class,
                        "z0", result.getCallId(),
                        "g12", mPhoneEdit.getText().toString(),
                        "g9", PreferenceUtils.get(EmergencyCallPublishActivity.this, "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PRICE", "15"));
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exeption) {
                showExceptionToast(exeption);
            }
        };

        // Blocking operation with a progress message; a failure shows the exception as a toast and
        // stays on this screen.
        this.getScheduler().sendBlockOperation(
                this,
                new CreateEmergencyCallOperation(mPhoneEdit.getText().toString(), mClinicId, callback),
                "正在提交问题");
    }

    /**
     * Fetches online doctor counts once, at create. The result only lands in mOnlineDoctors, and
     * nothing is redrawn until a clinic is chosen.
     */
    protected void queryOnlineDoctors() {
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
                mOnlineDoctors = (OnlineDoctors) requestResult.getData();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exeption) {
            }
        };

        // Sent with sendOperation and no message, unlike the create request, and a failure is
        // ignored.
        this.getScheduler().sendOperation(new QueryOnlineDoctorsOperation(callback));
    }

    /**
     * Each call first resets the button to the cyan background and shows the count text. It then
     * switches to the disabled background when the count is zero or not loaded. The background
     * only changes the look; onSubmit makes its own doctor check.
     */
    protected void updateDoctors() {
        mSubmitBtn.setBackgroundResource(R.drawable.button_bkg_cyan);
        mDoctorsView.setVisibility(View.VISIBLE);
        if (mOnlineDoctors != null) {
            int noOfDoctors;
            // With no clinic chosen the total over all clinics is shown; otherwise the chosen
            // clinic's count, e.g. 3 shows "3" followed by the online text.
            if (mClinicId == -1) {
                noOfDoctors = mOnlineDoctors.getTotalNumbers();
            }
            else {
                noOfDoctors = mOnlineDoctors.getOnlineDoctor(this.mClinicId);
            }

            if (noOfDoctors > 0) {
                mDoctorsView.setText(new StringBuilder().append(noOfDoctors).append("位医生在线").toString());
            }
            else {
                mDoctorsView.setText("暂无医生在线");
                mSubmitBtn.setBackgroundResource(R.drawable.button_bkg_disabled);
            }
        }
        else {
            mDoctorsView.setText("暂无医生在线");
            mSubmitBtn.setBackgroundResource(R.drawable.button_bkg_disabled);
        }
    }

    /**
     * Requests the price for emergency call goods built with an empty call id, because no call
     * exists yet; a failure leaves both the shown and the stored price unchanged.
     */
    public void asyncUpdatePrice() {
        final EmergencyCallGoods goods = new EmergencyCallGoods("");
        WebOperation op = new GetPaymentInfoOperation(goods.getGoodsType(), goods.getGoodsJSONInfo(), new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
                PaymentInfo result = (PaymentInfo) requestResult.getData();
                double newPrice = result.price;

                int price = (int) newPrice;
                // Whole prices are shown without decimals, for example 15.0 as 15, while 15.5 is
                // shown as 15.5. The price is kept as that text, the type the pay screen takes.
                if (price == newPrice) {
                    mPriceView.setText(getString(R.string.emergency_call_price, price));
                    PreferenceUtils.set(EmergencyCallPublishActivity.this, "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PRICE", String.valueOf(price));
                } else {
                    mPriceView.setText(getString(R.string.emergency_call_price, newPrice));
                    PreferenceUtils.set(EmergencyCallPublishActivity.this, "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PRICE", String.valueOf(newPrice));
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exeption) {

            }
        });
        this.getScheduler().sendOperation(op);
    }

}
