/*
 * Handles replies that WeChat sends back to this app for two flows. A login reply carrying an auth
 * code starts a chain of two web requests, first exchanging the code for an access token and open
 * id, then fetching the user's profile, and ends by broadcasting the profile inside the app. Any
 * other reply is treated as a share result, toasted and, on success, announced by a local
 * broadcast. The activity stays open only while that login chain runs, with a progress dialog
 * shown under one tag that both callbacks dismiss before finishing.
 */
package me.garsavio.matdoctor.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.base.sns.WXSharePlatform;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.SimpleOperation;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    /*
     * 用于给微信返回信息
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent reads the intent that launched this activity and calls back onReq or onResp
        // on this object, so everything below is driven from here.
        this.wxApi = WXAPIFactory.createWXAPI(this,
                WXSharePlatform.getWXId((Context) this), true);
        this.wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(this, "req", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp resp) {
        // SendAuth.Resp marks a login reply; every other response type falls to the share branch
        // below.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // msgId stays 0 only in the ERR_OK case, which skips the toast and finish at the end
            // so the activity lives on until a callback closes it.
            int msgId = 0;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    // The tag request_wechat_auth is the one both callbacks later pass to
                    // dismissDialog.
                    showDialog(R.string.wechat_retrieving_info, "request_wechat_auth");
                    // authResp.state is carried unchanged through both requests and comes back as
                    // the state extra of the auth_succeed broadcast.
                    OnGetWXAccessToken4LoginCallback callback = new OnGetWXAccessToken4LoginCallback(WXEntryActivity.this, authResp.state);
                    // The one-time code from the reply is traded for a token, using the app id and
                    // secret from WXSharePlatform.
                    getWXAccessToken(WXSharePlatform.getWXId((Context) WXEntryActivity.this), WXSharePlatform.getWXSecret((Context) WXEntryActivity.this), authResp.code, callback, WXEntryActivity.this);
                    break;
                }
                case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                    msgId = R.string.wechat_auth_deny;
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    msgId = R.string.wechat_auth_cancel;
                    break;
                }
                // Any other errCode shows a general login failure.
                default: {
                    msgId = R.string.wechat_login_failed;
                }

            }

            if (msgId != 0) {
                Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            int result = 0;

            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = R.string.weixin_share_success;

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("WeiXinShareResponse", "Success");

                    // Success sends a share_succeed broadcast with no extras; only receivers
                    // registered through LocalBroadcastManager in this process get it.
                    Intent successIntent = new Intent("share_succeed");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(successIntent);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = R.string.weixin_share_cancel;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = R.string.weixin_share_deny;
                    break;
                default:
                    result = R.string.weixin_share_unknown;
                    break;
            }

            // Every share outcome, success or not, is toasted and ends the activity.
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Parsed form of the token reply; its fields are package-private and read by
     * OnGetWXAccessToken4LoginCallback.
     */
    public static class GetWXAccessTokenResponseJSON extends JSONableObject {
        /**
         * {
         "access_token":	"ACCESS_TOKEN",
         "expires_in":	7200,
         "refresh_token":"REFRESH_TOKEN",
         "openid":	"OPENID",
         "scope":	"SCOPE",
         }
         */

        @JSONDict(key = "access_token")
        String accessToken;

        @JSONDict(key = "expires_in")
        int expiresIn;

        @JSONDict(key = "refresh_token")
        String refreshToken;

        @JSONDict(key = "openid")
        String openID;

        @JSONDict(key = "scope")
        String scope;

        /**
         * When something error happened, it outputs these two fields
         *
         * {"errcode":40029,"errmsg":"invalid code"}
         */
        @JSONDict(key = "errcode")
        int errcode;

        @JSONDict(key = "errmsg")
        String errmsg;
    }

    /**
     * Builds the token URL from the wechat_api_host string resource and the four query values as
     * given, and sends it on a new scheduler; the callback later receives the reply parsed as
     * GetWXAccessTokenResponseJSON.
     */
    public static void getWXAccessToken(String appID, String secret, String code, WebOperation.WebOperationCallback callback, Context context){
        WebOperationScheduler scheduler = new WebOperationScheduler(context);

        SimpleOperation operation = new SimpleOperation(context.getString(R.string.wechat_api_host) + "/sns/oauth2/access_token?appid=" + appID +
                                                        "&secret=" + secret +
                                                        "&code=" + code +
                                                        "&grant_type=authorization_code", GetWXAccessTokenResponseJSON.class, callback);

        scheduler.sendOperation(operation);
    }

    /**
     * Inner, not static, so it can call this activity's dismissDialog and finish; in the shown
     * call mContext is this same activity.
     */
    public class OnGetWXAccessToken4LoginCallback implements WebOperation.WebOperationCallback {
        Context mContext;
        String mState;

        public OnGetWXAccessToken4LoginCallback(Context context, String state){
            mContext = context;
            mState = state;
        }
        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
            GetWXAccessTokenResponseJSON responseData = (GetWXAccessTokenResponseJSON) data.getData();

            // A reply counts as failed when errcode is non-zero or errmsg is non-empty, so the
            // sample reply with errcode 40029 goes to operationExecutedFailed with a null
            // exception.
            if (responseData.errcode != 0 || !TextUtils.isEmpty(responseData.errmsg)) {
                operationExecutedFailed(operation, null);
                return;
            }

            //请求用户信息
            OnGetWXUserInfo4LoginCallback callback = new OnGetWXUserInfo4LoginCallback(mContext, mState);
            // Second step: the token and open id fetch the profile, and the same state moves on to
            // the next callback.
            getWXUserInfo(responseData.accessToken,
                    responseData.openID,
                    callback,
                    mContext);
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
            // Failure toasts, closes the progress dialog and finishes, so no broadcast is sent.
            Toast.makeText(mContext, mContext.getResources().getString(R.string.get_wechat_accesstoken_failed), Toast.LENGTH_SHORT).show();
            dismissDialog("request_wechat_auth");
            finish();
        }
    }

    /**
     * Of the profile reply, only nickname, head image url, union id and open id are kept, with the
     * same error pair as the token reply.
     */
    public static class GetWXUserInfoResponseJSON extends JSONableObject{
        /*
            {
                "openid":" OPENID",
                "nickname": NICKNAME,
                "sex":"1",
                "province":"PROVINCE"
                "city":"CITY",
                "country":"COUNTRY",
                "headimgurl":    "HEADIMGURL",
                "privilege": [
                    "PRIVILEGE1",
                    "PRIVILEGE2"
            ],
                "unionid": "UNIONID"
            }
         */
        @JSONDict(key = "nickname")
        public String nickname;

        @JSONDict(key = "headimgurl")
        public String headimgurl;

        @JSONDict(key = "unionid")
        public String unionId;

        @JSONDict(key = "openid")
        public String openId;

        @JSONDict(key = "errcode")
        int errcode;

        @JSONDict(key = "errmsg")
        String errmsg;
    }

    /**
     * Builds the profile URL from wechat_api_host with the token and open id as given; the
     * callback later receives GetWXUserInfoResponseJSON.
     */
    public static void getWXUserInfo(String token, String openID, WebOperation.WebOperationCallback callback, Context context){
        WebOperationScheduler scheduler = new WebOperationScheduler(context);

        SimpleOperation operation = new SimpleOperation(context.getString(R.string.wechat_api_host) + "/sns/userinfo?access_token=" + token + "&openid=" + openID,
                GetWXUserInfoResponseJSON.class, callback);

        scheduler.sendOperation(operation);
    }

    public class OnGetWXUserInfo4LoginCallback implements WebOperation.WebOperationCallback {
        Context mContext;
        String mState;

        public OnGetWXUserInfo4LoginCallback(Context context, String state) {
            mContext = context;
            mState = state;
        }

        @Override
        public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
            GetWXUserInfoResponseJSON responseData = (GetWXUserInfoResponseJSON) data.getData();

            // Same failure rule as the token step.
            if (responseData.errcode != 0 || !TextUtils.isEmpty(responseData.errmsg)) {
                operationExecutedFailed(operation, null);
                return;
            }

            // Receivers registered with LocalBroadcastManager read the profile from the extras
            // headimgurl, nickname, unionId, openId and state.
            Intent intent = new Intent("auth_succeed");
            intent.putExtra("headimgurl", responseData.headimgurl);
            intent.putExtra("nickname", responseData.nickname);
            intent.putExtra("unionId", responseData.unionId);
            intent.putExtra("openId", responseData.openId);
            intent.putExtra("state", mState);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            // The dialog is dismissed and the activity closed only after the broadcast is sent.
            dismissDialog("request_wechat_auth");
            finish();
        }

        @Override
        public void operationExecutedFailed(WebOperation operation, Exception exception) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.get_wechat_userinfo_failed), Toast.LENGTH_SHORT).show();
            dismissDialog("request_wechat_auth");
            finish();
        }
    }

    /**
     * FragmentManager throws IllegalStateException when a fragment is shown after the activity's
     * state is saved; it is printed here and the dialog just does not appear.
     */
    public void showDialog(DialogFragment f, String tag) {
        try {
            f.show(getSupportFragmentManager(), tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String msg, String tag) {
        showDialog(new ProgressDialogFragment().setTitle(msg), tag);
    }

    /**
     * A string id becomes its text, then a ProgressDialogFragment titled with it, shown through
     * the method above.
     */
    public void showDialog(int msgId, String tag) {
        showDialog(getString(msgId), tag);
    }

    /**
     * With no fragment under the tag nothing happens; a dismiss that throws IllegalStateException
     * is printed and ignored.
     */
    public void dismissDialog(String tag) {
        DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            try {
                f.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

}
