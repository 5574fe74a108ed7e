/*
 * Payment screen for a chosen thank-you amount. The doctor, problem, price and message arrive as
 * intent extras, and the embedded payment fragment gets a ThankDoctorGoods built from them. Its
 * listener updates the shown price and closes the screen once payment succeeds. RESULT_OK is set
 * before finishing, which the message list fragment checks to open the share screen.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.cyutil.garsavio.TextContentUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.payment.PaymentFragment500;
import me.garsavio.payment.data.PaymentInfo;

@ContentView(idStr = "activity_thank_doctor_pay")
public class ThankDoctorPayActivity extends CYSupportNetworkActivity {

    @IntentArgs(key = "f4")
    private String mDoctorId;

    @IntentArgs(key = "f1")
    private String mProblemId;

    /**
     * Stays 0 unless the "g9" extra fills it.
     */
    @IntentArgs(key = "g9")
    private int mPrice = 0;

    @IntentArgs(key = "g8")
    private String mDoctorAvatarUrl;

    @IntentArgs(key = "f5")
    private String mDoctorName;

    @IntentArgs(key = "ARG_THANK_DOCTOR_CONTENT")
    private String mContent;

    @ViewBinding(idStr = "thank_doctor_tv_price")
    private TextView mPriceView;

    @ViewBinding(idStr = "thank_doctor_tv_title")
    private TextView mPayTitleView;

    /**
     * Bound by id to the fragment in the layout and cast to PaymentFragment500 below, so the
     * layout must host that type.
     */
    @ViewBinding(idStr = "thank_doctor_fragment_payment")
    private Fragment mPaymentFragment;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(getString(R.string.thank_doctor_activity_title));

        mPriceView.setText(TextContentUtils.formatPrice1(mPrice));
        mPayTitleView.setText(String.format(getString(R.string.thank_doctor_pay_title), mDoctorName));

        PaymentFragment500 paymentFrament = (PaymentFragment500)mPaymentFragment;
        // The goods and the listener are set before start() is called on the fragment.
        paymentFrament.setGarsavioGoods(new ThankDoctorGoods(mDoctorId, mProblemId, mPrice, mContent));
        paymentFrament.setPayListener(new PaymentFragment500.PaymentListener() {

            @Override
            public void onQueryPaymentInfoReturn(boolean success, PaymentInfo paymentInfo) {
                // The price reported by the payment query replaces the one from the intent; null
                // info keeps the intent price.
                if (paymentInfo != null) {
                    mPriceView.setText(TextContentUtils.formatPrice1(paymentInfo.price));
                }
            }

            @Override
            public void onPaymentReturn(boolean success) {
                // A failed payment leaves the screen open and shows no message.
                if (success) {
                    showToast("支付成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        paymentFrament.start();
    }

}
