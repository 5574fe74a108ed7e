/*
 * Lets a logged-in user activate VIP with a membership card number. submit posts the trimmed
 * number and shows a dialog tagged SUBMITTING, which both callbacks dismiss. On success the form
 * is replaced by the card number and the stored VIP fields are refreshed. The app then returns to
 * the home screen and opens either the server-given page or the VIP intro screen. Failures,
 * including an empty response, end in a toast.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.model.data.usercenter.MyVipInfo;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

/**
 * 输入会员卡信息
 */
@ContentView(idStr = "activity_vip_card")
@LoginRequired
@URLRegister(url = "garsavio://usercenter/vip_card/")
public class VipCardActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "vipcard_edittext_card_num")
    protected EditText mCardNum;
    @ViewBinding(idStr = "vipcard_textview_msg")
    protected TextView mHint;
    @ViewBinding(click = "submit", idStr = "vipcard_button_submit")
    protected View mSubmit;

    @Override
    protected void onContinueCreate(Bundle savedInstance) {
        super.onContinueCreate(savedInstance);
        setTitle("我的会员卡");
        // No request is made when the screen opens, so the loading fragment is hidden straight
        // away.
        getLoadingFragment().hide();
    }

    /**
     * Swaps the input form for a single message line; after a successful activation the card field
     * and submit button are gone from this screen.
     */
    public void showMsgView(String message) {
        mCardNum.setVisibility(View.GONE);
        mSubmit.setVisibility(View.GONE);
        mHint.setVisibility(View.VISIBLE);
        mHint.setText(message);
    }

    public void submit(View v) {
        final String cardNum = mCardNum.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected before any request.
        if (TextUtils.isEmpty(cardNum)) {
            showToast("请输入和健康会员卡号");
            return;
        }
        // Request parameters are a flat key, value array.
        String[] params = new String[]{"card_num", cardNum};
        showDialog("正在提交", "SUBMITTING");
        new SimpleOperation("/api/vip/subscribe/card", VipCardPayResult.class,
                params, G7HttpMethod.POST, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                dismissDialog("SUBMITTING");
                // A missing result or payload goes to operationExecutedFailed with a null
                // exception, which shows the generic retry message.
                if (result != null && result.getData() != null) {
                    VipCardPayResult payResult = (VipCardPayResult) result.getData();
                    if (payResult.mSuccess) {
                        showMsgView("NO. " + cardNum);
                        updateVipStatus();
                        showToast("开通成功");
                        // Home is brought up with CLEAR_TOP first, and the follow-up screen is
                        // then opened on top of it.
                        NV.of(VipCardActivity.this,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP, "me.garsavio.GarsavioIntent.ACTION_HOME");
                        // The server may supply a page title and url; an empty url falls back to
                        // the VIP intro screen.
                        if (!TextUtils.isEmpty(payResult.url)) {
                            NV.o(VipCardActivity.this, CommonWebViewActivity40.class,
                                    "z6", payResult.title, "z5", payResult.url);
                        } else {
                            NV.o(VipCardActivity.this, MyVipIntroActivity.class);
                        }
                    } else {
                        showToast(payResult.mMsg);
                    }
                } else {
                    operationExecutedFailed(op, null);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                dismissDialog("SUBMITTING");
                if (e == null) {
                    showToast("出错了，请稍后重试");
                } else {
                    showToast(e.toString());
                }
            }
        }).sendOperation(getScheduler());
    }

    /**
     * Fetches current VIP info and copies status, type, bound phone and button text onto the
     * stored User. The callback is given the application as its context, and only success is
     * handled here.
     */
    protected void updateVipStatus() {
        new SimpleOperation("/api/vip/info/", MyVipInfo.class,
                new String[]{}, G7HttpMethod.GET,
                new EmptyWebOperationCallback(getApplication()) {
            @Override
            public void operationExecutedSuccess(WebOperation op,
                    WebOperation.WebOperationRequestResult result) {
                MyVipInfo vipInfo = (MyVipInfo) result.getData();
                User user = User.getUser(VipCardActivity.this);
                user.setVipStatus(vipInfo.getVipStatus());
                user.setVipType(vipInfo.getVipType());
                user.setBindPhone(vipInfo.getBindPhone());
                user.setVipButtonText(vipInfo.getVipTitle());
                vipInfo.getBindPhone();
            }
        }).sendOperation(getScheduler());
    }

    /**
     * JSON reply to the card subscription request: mMsg is shown when success is false, and title
     * and url decide the page opened after success.
     */
    public static class VipCardPayResult extends JSONableObject {
        @JSONDict(key = "success")
        public boolean mSuccess;
        @JSONDict(key = "error_msg")
        public String mMsg;
        @JSONDict(key = "title")
        public String title;
        @JSONDict(key = "url")
        public String url;
    }
}
