/*
 * Takes payment for one emergency call. It shows the price passed in, hands the call id to the
 * embedded payment fragment as the goods, and starts the fragment. The fragment reports the
 * server's payment info, which replaces the displayed price, and then the payment result. On
 * success this screen closes and opens the waiting screen with the same call id and phone.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.utils.ToolsUtility;
import me.garsavio.payment.Goods.EmergencyCallGoods;
import me.garsavio.payment.PaymentFragment500;
import me.garsavio.payment.data.PaymentInfo;

@ContentView(idStr = "activity_emergency_pay")
public class EmergencyCallPayActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "emergency_fragment_payment")
    private Fragment mPaymentFragment;

    @ViewBinding(idStr = "emergency_tv_price")
    private TextView mPriceView;

    @IntentArgs(key = "z0")
    private String mCallId;

    /**
     * Initialised to "15"; this text is shown only until the payment fragment returns the server's
     * price.
     */
    @IntentArgs(key = "g9")
    private String mPrice = "15";

    @IntentArgs(key = "g12")
    private String mPhone;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        this.setTitle(R.string.emergency_call_title);
        mPriceView.setText(getString(R.string.price_format, mPrice));

        // The bound fragment must be a PaymentFragment500, or the cast fails. Goods and listener
        // are set before start() so the fragment has both when it begins.
        PaymentFragment500 paymentFrament = (PaymentFragment500) mPaymentFragment;
        paymentFrament.setGarsavioGoods(new EmergencyCallGoods(mCallId));
        paymentFrament.setPayListener(new PaymentFragment500.PaymentListener() {
            @Override
            public void onQueryPaymentInfoReturn(boolean succeed, PaymentInfo protocalRet) {
                // Any non-null payment info updates the price, whether or not succeed is true.
                if (protocalRet != null) {
                    mPriceView.setText(ToolsUtility.formatPrice(protocalRet.price));
                }
            }

            @Override
            public void onPaymentReturn(boolean succeed) {
                showToast(succeed ? "支付成功" : "支付失败");
                if (succeed) {
                    // The screen is finished before the waiting screen opens, so it is removed
                    // from the back stack.
                    EmergencyCallPayActivity.this.finish();
                    NV.o(EmergencyCallPayActivity.this,
                            EmergencyCallWaitingActivity.class,
                            "z0", mCallId,
                            "g12", mPhone);
                }
            }
        });

        paymentFrament.start();
    }

}
