/*
 * Receives WeChat payment results and passes them on inside the app. Both the launching intent and
 * any later one are handed to the SDK, which calls onResp; a pay reply becomes a local broadcast,
 * and the activity finishes after every reply.
 */
package me.garsavio.matdoctor.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.garsavio.base.sns.WXSharePlatform;
import me.garsavio.matdoctor.R;

public class WXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.empty_view);
        this.wxApi = WXAPIFactory.createWXAPI(this,
                WXSharePlatform.getWXId((Context)this), true);
        this.wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the launching one before
        // the SDK handles it.
        setIntent(intent);
        this.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayResp payResp = (PayResp)resp;
        // Only replies whose getType() is 5 are broadcast; the result extra is errCode == 0, so
        // errCode -2 gives false, and extData is sent as the order id.
        if (payResp != null && resp.getType() == 5) {
            Intent intent = new Intent("me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT");
            intent.putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", payResp.errCode == 0);
            intent.putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID", payResp.extData);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        this.finish();
    }
}
