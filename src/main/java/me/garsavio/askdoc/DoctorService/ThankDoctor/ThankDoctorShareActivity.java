/*
 * Shows a thank-you screen for a doctor, whose id and name arrive as intent extras, and lets the
 * user share it. When the enable_share boolean resource is true, onContinueCreate starts a
 * blocking GET whose JSON is parsed into ShareInfo and stored in mShareInfo by ShareInfoCallBack.
 * The submit button builds a share dialog from that object, so it does nothing until the request
 * has succeeded. A failed request leaves mShareInfo null, and the button stays inert.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.sns.GarsavioShareDialog;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

@ContentView(idStr = "activity_thank_doc_share")
public class ThankDoctorShareActivity extends CYSupportNetworkActivity{
    /**
     * Tag under which the share dialog is shown. onSubmitClick looks it up again so that a second
     * tap replaces the dialog instead of stacking another one.
     */
    private static String SHARE_DIALOG_TAG = "ThankDoctorShareDialog";
    
    @IntentArgs(key = "f4")
    private String mDoctorId;
    
    @IntentArgs(key = "f5")
    private String mDoctorName;
    
    @ViewBinding(idStr = "thank_doc_tv_share_detail")
    private TextView mShareDetail;
    
    private ShareInfo mShareInfo;
    
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        this.setTitle(getString(R.string.thank_doctor_activity_title));
        // The doctor name is formatted into the string resource, and the result is parsed as HTML
        // so markup in the resource renders as styling.
        mShareDetail.setText(Html.fromHtml(getString(R.string.thank_doctor_share_detail, mDoctorName)));
        // With sharing turned off by resource, no request is sent and mShareInfo stays null, so
        // tapping submit never opens the dialog.
        if (getResources().getBoolean(R.bool.enable_share)) {
            loadShareInfo();
        }
    }
    
    private void loadShareInfo() {
        WebOperation operation = new WebGetOperation(new ShareInfoCallBack()) {
                                    @Override
                                    public String buildUrlQuery() {
                                        return String.format("/api/v5/reward_doctor/%s/reward_info", mDoctorId);
                                    }

                                    @Override
                                    protected JSONableObject prepareResultObject() {
                                        return new ShareInfo();
                                    }
        };            
        // The request is run through the activity's scheduler as a blocking operation. Its result
        // arrives in ShareInfoCallBack, not here.
        this.getScheduler().sendBlockOperation(this, operation);
    }
    
    @ClickResponder(idStr = "thank_doctor_button_submit")
    private void onSubmitClick(View view) {
        // Any dialog already showing under the tag is dismissed first, so repeated taps leave at
        // most one share dialog.
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(SHARE_DIALOG_TAG);
        if (fragment != null) {
            this.dismissDialog(SHARE_DIALOG_TAG);
        }
        
        if (mShareInfo != null) {
            showDialog(getShareDialog(), SHARE_DIALOG_TAG);
        }
    }
    
    private GarsavioShareDialog getShareDialog() {
        // The anonymous subclass restyles the dialog after the base styling runs, giving it a
        // white background and black title text.
        GarsavioShareDialog dialog = new GarsavioShareDialog() {
            @Override
            protected void setCustomStyle(View customView) {
                super.setCustomStyle(customView);
                customView.findViewById(R.id.dialog_dau_layout).setBackgroundResource(R.color.text_white);
                ((TextView)customView.findViewById(R.id.dialog_dau_title)).setTextColor(getResources().getColor(R.color.text_black));
            }
        };
        
        // Platforms are filled only when the response carried a share_info object. Without one,
        // the dialog is still returned but holds no share data.
        if (mShareDetail != null && mShareInfo.infoDetail != null) {
            ShareInfo.InfoDetail shareInfo = mShareInfo.infoDetail;
            dialog.setData(this);
            dialog.setWeixinPlatform(shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImageUrl, shareInfo.shareUrl);
            dialog.setFriendsPlatform(shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImageUrl, shareInfo.shareUrl);
            // The Weibo variant receives no title: its arguments are the description, image, link
            // and a null fourth value.
            dialog.setWeiboPlatform(shareInfo.shareDesc, shareInfo.shareImageUrl, shareInfo.shareUrl, null);
            dialog.setQZonePlatform(shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImageUrl, shareInfo.shareUrl, "");
        }
        
        return dialog;
    }
    
    private class ShareInfoCallBack implements WebOperation.WebOperationCallback {
        @Override
        public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
            // Runs only on success. The parsed ShareInfo becomes the object that onSubmitClick
            // checks for.
            mShareInfo = (ShareInfo)result.getData();
        }

        /**
         * Failures are ignored and leave mShareInfo as it was (null after the first load), so the
         * submit button shows nothing.
         */
        @Override
        public void operationExecutedFailed(WebOperation op, Exception error) {
            
        }
        
    }
    
    /**
     * Maps the response shape {share_info: {url, title, desc, image}} onto the nested objects.
     */
    public static class ShareInfo extends JSONableObject{
        @JSONDict(key = "share_info")
        public InfoDetail infoDetail;
        
        public static class InfoDetail extends JSONableObject{
            @JSONDict(key = "url")
            public String shareUrl;
            
            @JSONDict(key = "title")
            public String shareTitle;
            
            @JSONDict(key = "desc")
            public String shareDesc;
            
            @JSONDict(key = "image")
            public String shareImageUrl;
        }
    }
}
