/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (Maven Central serves
 * only the newer com.tencent.mm.opensdk packages, and no WeChat client runs here). The IWXAPI it
 * makes plays the WeChat client: it says the client is installed, and sendReq answers the way the
 * client does, by starting the app's <package>.wxapi.WXEntryActivity with the answer, which that
 * activity reads back through handleIntent into IWXAPIEventHandler.onResp. A sign-in (SendAuth)
 * is granted with the code TEST_AUTH_CODE; a share (SendMessageToWX) reports done. Nothing else is
 * answered (the app sends no payment request, so no payment is ever reported). The last request
 * stays in lastRequest, as the WeChat client would have received it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {
    public static final String TEST_AUTH_CODE = "wx-test-auth-code";

    /** The client API level this stand-in reports; friends-circle sharing needs 0x21020001. */
    private static final int SUPPORT_API = 0x21020001;

    private static final String EXTRA_TYPE = "wxapi_stub_type";
    private static final String EXTRA_ERR_CODE = "wxapi_stub_err_code";
    private static final String EXTRA_CODE = "wxapi_stub_code";
    private static final String EXTRA_STATE = "wxapi_stub_state";

    /** The last request sent through sendReq. */
    public static BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context.getApplicationContext());
    }

    private static final class LocalWXAPI implements IWXAPI {
        private final Context mContext;

        LocalWXAPI(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastRequest = req;
            if (!(req instanceof SendAuth.Req) && !(req instanceof SendMessageToWX.Req)) {
                return false;
            }
            Intent answer = new Intent();
            answer.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_CODE, TEST_AUTH_CODE);
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            }
            mContext.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case SendAuth.TYPE: {
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra(EXTRA_CODE);
                    authResp.state = intent.getStringExtra(EXTRA_STATE);
                    resp = authResp;
                    break;
                }
                case SendMessageToWX.TYPE:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
