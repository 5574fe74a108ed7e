/*
 * Shows a health program intro, with a header loaded from "/api/v4/health_program/<id>/intro" and
 * web content from a URL built from the same plan id. The z0, d5 and g8 extras supply the id,
 * title and image URL, and onNewIntent re-reads them and reloads. A successful load fills the
 * header and adds a subscribe button that goes to a subscribe screen chosen by preview type. When
 * that screen returns RESULT_OK, the activity finishes with RESULT_OK and hands the same arguments
 * to HealthPlanTipsActivity.
 */
package me.garsavio.matdoctor.Modules.HealthPlan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.IntentArgsParser;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.Modules.HealthPlan.Data.HealthPlanPreview;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.HealthProgramSubscribeActivity;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightSubscribeActivity;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "fragment_plan_preview")
@URLRegister(url = "garsavio://healthprogram/preview/")
public class HealthPlanPreviewActivity extends CommonWebViewActivity40 {
    
    @IntentArgs(key = "z0")
    protected String mPlanId;
    @IntentArgs(key = "d5")
    protected String mTitle;
    @IntentArgs(key = "g8")
    protected String mImageUrl;

    @ViewBinding(idStr = "planpreview_imageview_icon")
    private WebImageView mTitleIcon;
    @ViewBinding(idStr = "planpreview_textview_title")
    private TextView mTitleTextView;
    @ViewBinding(idStr = "planpreview_textview_author")
    private TextView mAuthorTextView;
    @ViewBinding(idStr = "planpreview_textview_hospital")
    private TextView mHospitalTextView;
    @ViewBinding(idStr = "planpreview_textview_users")
    private TextView mUsersTextView;
    
    /**
     * Set only by setupPreview, so it stays null until the first successful load. The subscribe
     * click handler reads its plan id.
     */
    protected HealthPlanPreview mPreview;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        
        this.loadPreview();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The reused activity gets new extras here, so mPlanId and the other fields are updated
        // before the preview is reloaded.
        IntentArgsParser.parseIntent(this, intent.getExtras());
        this.loadPreview();
    }

    @Override
    protected String buildWapUrl() {
        // For plan id 42 this gives host + "/webapp/health_program/42/v5/index/" with device info
        // appended. The result is stored in mUrl as well as returned.
        this.mUrl = NetworkConfig.getInstance(this.getApplicationContext()).onlineHost()
                + "/webapp/health_program/"
                + this.mPlanId
                + "/v5/index/";
        this.mUrl = this.appendDeviceInfoToUrl(this.mUrl);
        return this.mUrl;
    }
    
    private void loadPreview() {
        SimpleOperation operation = new SimpleOperation("/api/v4/health_program/"
                + this.mPlanId
                + "/intro", HealthPlanPreview.class, new WebOperation.WebOperationCallback() {
            
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                HealthPlanPreviewActivity.this.setupPreview((HealthPlanPreview)result.getData());
                // setupPreview runs first because it stores mPreview, which the button's click
                // handler uses.
                HealthPlanPreviewActivity.this.setSubscribeBtn((HealthPlanPreview)result.getData());
            }
            @Override
            public void operationExecutedFailed(WebOperation operation,
                    Exception exception) {
                HealthPlanPreviewActivity.this.showToast(HealthPlanPreviewActivity.this.getString(R.string.default_network_error));
            }
        });
        this.getScheduler().sendOperation(operation);
    }
    
    protected void setupPreview(HealthPlanPreview preview)
    {
        this.setTitle(preview.getTitle());
        // The image URL from the intent is shown right away, then replaced at the end of this
        // method by the preview's own image.
        if (!TextUtils.isEmpty(mImageUrl)) {
            mTitleIcon.setImageURL(mImageUrl, this);
        }
        mPreview = preview;
        mTitleTextView.setText(preview.getTitle());
        mAuthorTextView.setText(preview.getAuthor().getName());
        mUsersTextView.setText(preview.getMessage());
        mHospitalTextView.setText(preview.getAuthor().getDescription());
        // The default resource is set before the preview URL is loaded, so the icon has a
        // placeholder while it loads.
        mTitleIcon.setDefaultResourceId(R.drawable.icon_default_tools);
        mTitleIcon.setImageURL(preview.getImageUrl(), getApplicationContext());
    }
    
    protected void setSubscribeBtn(final HealthPlanPreview preview) {
        // The button is added only after a successful load, so its handler always has a preview.
        getCYSupportActionBar().showNaviBtn(true);
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan,this.getString(R.string.subscribe),new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only "yuer" and "jianfei" are handled, and any other type leaves the click with
                // no effect.
                if(preview.getType().equals("yuer")){
                    // The request code passed here is the one onActivityResult checks before
                    // finishing.
                    NV.or(HealthPlanPreviewActivity.this, 
                            RequestCode.REQCODE_HEALTH_PROBLEM_SUB,
                            HealthProgramSubscribeActivity.class,
                            "z0", mPreview.getPlanId());
                }else if(preview.getType().equals("jianfei")){
                    NV.or(HealthPlanPreviewActivity.this, 
                            RequestCode.REQCODE_HEALTH_PROBLEM_SUB,
                            LoseWeightSubscribeActivity.class,
                            "z0", mPreview.getPlanId());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Both a RESULT_OK and the subscription request code are required, so other results leave
        // the activity open.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.REQCODE_HEALTH_PROBLEM_SUB) {
            // Passing RESULT_OK on lets the screen that started this one see that the subscription
            // succeeded.
            this.setResult(Activity.RESULT_OK);
            this.finish();
            // The call receives HealthPlanTipsActivity with the same g8, d5 and z0 values, plus
            // first_enter set to true.
            NV.o(this, HealthPlanTipsActivity.class, 
                    "g8", mImageUrl, "d5", mTitle, "z0", mPlanId, "first_enter", true);
        }
    }
}
