/*
 * Hosts the VIP payment fragment and closes with RESULT_OK once an account is opened. Each resume
 * queries the goods list through a blocking MatOperation. The update method then configures
 * VipPayFragment44 with this activity as its callback, the phone-balance flag, the broadcast flag
 * and analytics parameters before handing it the goods. Payment outcomes arrive through
 * paymentReturned, which shows a timed result dialog; on success, closing that dialog calls
 * vipAccountOpened. A new intent makes the fragment check the order status again.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.mat.MatPayGoods;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;
import me.garsavio.payment.dialog.PaymentResultDialogFragment;
import me.garsavio.widget.dialog.AlertDialogFragment;
import me.garsavio.widget.dialog.CYDialogFragment;

@ContentView(idStr = "activity_vip_pay")
public class VipPayActivity extends CYSupportNetworkActivity implements VipPayFragment44.VipAccountCallback {
    protected static final String DIALOG_SUBMITING = "submitting";
    private static final String PHONE_PAY_FAILD_DIALOG_TAG = "phone_pay_faild";
    @IntentArgs(key = "vip_use_phone")
    private boolean mUsePhone;
    @IntentArgs(key = "z4")
    private int mViewFrom;
    private AlertDialogFragment mPhonePayFailedDialog;
    /**
     * Holds the goods from the latest successful query.
     */
    private ArrayList<MatPayGoods> mGoodsList;

    /**
     * Response shape for the product query, with goods read from the goodsList key.
     */
    public static class QueryGoodsResult extends MatOperation.MatResonseJsonObject {
        @JSONDict(key = "goodsList")
        public ArrayList<MatPayGoods> goodsList;
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.usercenter_service_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen reloads the goods and resets the
        // fragment's setup.
        MatOperation operation = new MatOperation(this, "MSG_QUERY_PRODUCT_REQ", null, true, false, QueryGoodsResult.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                QueryGoodsResult result = (QueryGoodsResult) data.getData();
                VipPayActivity.this.mGoodsList = result.goodsList;
                VipPayActivity.this.update(VipPayActivity.this.mGoodsList);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                VipPayActivity.this.showExceptionToast(exception);
            }
        });
        getScheduler().sendBlockOperation(this, operation, getString(R.string.submitting));
        if (this.mPhonePayFailedDialog != null && this.mPhonePayFailedDialog.hasLostShow()) {
            showDialog(this.mPhonePayFailedDialog, PHONE_PAY_FAILD_DIALOG_TAG);
        }
    }

    private void update(ArrayList<MatPayGoods> goodsList) {
        findViewById(R.id.vip_pay_scroll_view).setVisibility(View.VISIBLE);
        VipPayFragment44 vipPay = (VipPayFragment44) getSupportFragmentManager().findFragmentById(R.id.vip_pay_fragment_pay);
        // Zero marks the user-center entry; any other value asks the fragment to send a success
        // broadcast.
        vipPay.setPaymentNeedSuccBroadcast(this.mViewFrom != 0);
        vipPay.setVipAccountCallback(this);
        vipPay.setShowPhoneBalance(this.mUsePhone);
        vipPay.update(goodsList);
        String flurryName = this.mViewFrom == 0 ? "BuyVipInUCenter" : "BuyVipWhenAsk";
        String[] flurryParams = new String[6];
        flurryParams[0] = "type";
        flurryParams[1] = User.getUser(this).isNotVip() ? "first" : "again";
        flurryParams[2] = "entry_num";
        // Example: an Alipay VIP (1) arriving with mViewFrom 1 gives entry_num 2, and a non-Alipay
        // user from the user center gives 2 + 0 = 2, matching the intro screens'
        // getPayFlurryEntryNum values.
        flurryParams[3] = String.valueOf((User.getUser(this).isVipAlipay() ? 1 : 2) + this.mViewFrom);
        flurryParams[4] = "clicked_entry";
        flurryParams[5] = "by_alipay";
        vipPay.setFlurryParams(flurryName, flurryParams);
    }

    @Override
    public void vipAccountOpened() {
        // Delayed by 20 ms like the intro screen, then the activity returns RESULT_OK to whichever
        // screen started it.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                VipPayActivity.this.setResult(RESULT_OK);
                VipPayActivity.this.finish();
            }
        }, 20L);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Looks up the pay fragment declared in the layout and has it re-check the order when the
        // activity is brought back by a new intent.
        VipPayFragment44 fragment = (VipPayFragment44) getSupportFragmentManager().findFragmentById(R.id.vip_pay_fragment_pay);
        fragment.checkOrderStatus();
    }

    public void paymentReturned(final boolean succ, final String msg) {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty or null message shows no toast.
                if (!TextUtils.isEmpty(msg)) {
                    VipPayActivity.this.showToast(msg);
                }
                // The submitting dialog is dismissed before the result dialog appears, so the two
                // are never on screen together.
                VipPayActivity.this.dismissDialog(VipPayActivity.DIALOG_SUBMITING);
                // The result dialog closes itself after 1500 ms.
                CYDialogFragment dialog = new PaymentResultDialogFragment().setResult(succ).setDuration(1500L);
                dialog.setOnDismissListener(new CYDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // After a failure, closing the dialog changes nothing else and the user
                        // stays on the pay screen.
                        if (succ) {
                            VipPayActivity.this.vipAccountOpened();
                        }
                    }
                });
                VipPayActivity.this.showDialog(dialog, "");
            }
        }, 20L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same handling as the intro screen: only the VIP pay request is consumed, and a non-OK
        // result is ignored.
        if (requestCode == RequestCode.REQCODE_VIP_PAY) {
            if (resultCode == RESULT_OK) {
                vipAccountOpened();
                return;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
