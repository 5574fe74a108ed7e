/*
 * Shows the VIP introduction screen and sends the user on to payment. On each resume it hides the
 * header and both pay buttons, then picks the title and button text from the user's login and VIP
 * state. For a logged-in user it either reuses the cached VipIntro or fetches it from the
 * payment-info endpoint, and updateVipInfo then inflates the benefit header once and reveals the
 * pay button. Tapping pay starts VipPayActivity for a result, carrying the VipIntro, the phone
 * flag read from the launch URI and the view-from value. A RESULT_OK reply goes through
 * vipAccountOpened to finishAndJump.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.data.usercenter.VipIntro;
import me.garsavio.model.datamanager.PatientProfileManager;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_vip_intro")
@URLRegister(url = "garsavio://mediacenter/vip_intro/")
public class VipIntroActivity extends CYSupportNetworkActivity implements VipPayFragment44.VipAccountCallback, GarsavioLoadingFragment.GarsavioLoadingViewCallback {
    protected static final String DIALOG_SUBMITING = "submitting";
    /**
     * Defaults to true, so finishing goes to the home screen unless an intent argument sets it to
     * false.
     */
    @IntentArgs(key = "goto_usercenter")
    private boolean mGotoUsercenter = true;
    /**
     * Zero unless the intent supplies a value; payVip reads it through getViewFrom, which
     * subclasses can override.
     */
    @IntentArgs(key = "hw26")
    protected int mViewFrom = 0;
    @ViewBinding(idStr = "vip_intro_layout_content")
    private LinearLayout mContentLayout;
    /**
     * Stays null until updateVipInfo first runs and inflates it.
     */
    private View mHeaderView;
    @ViewBinding(idStr = "vip_intro_btn_pay")
    private Button mPayBtn;
    @ViewBinding(idStr = "vip_intro_btn_unlogin_pay")
    private View mUnloginPayBtn;
    @ViewBinding(idStr = "vip_intro_layout_unlogined_header")
    private View mUnloginedHeaderView;
    /**
     * Defaults to true; parseExtrasFromUri may flip it from the launch URI, and payVip forwards it
     * to the pay screen.
     */
    private boolean mUsePhone = true;
    @ViewBinding(idStr = "vip_intro_privilege")
    private TextView mPrivilegeTextView;

    protected int mPrice;
    /**
     * Cached payment info; when it is non-null, onResume reuses it instead of calling the network
     * again.
     */
    protected VipIntro mVipIntro = null;
    protected String mOrderId;

    @Override
    protected void onResume() {
        super.onResume();
        // Everything starts hidden so each resume rebuilds visibility from the current login
        // state; the pay button reappears only when updateVipInfo runs.
        this.mUnloginedHeaderView.setVisibility(View.GONE);
        this.mUnloginPayBtn.setVisibility(View.GONE);
        this.mPayBtn.setVisibility(View.GONE);
        User user = User.getUser(this);
        // Logged-out users see only the logged-out header and the register button, and no fetch is
        // made for them.
        if (user.isLoggedIn()) {
            if (user.isNotVip()) {
                setTitle(R.string.usercenter_vip_intro_upgrade_title);
                this.mPayBtn.setText(R.string.usercenter_create_vip);
            } else {
                setTitle(R.string.usercenter_vip_intro_prerogative_title);
                this.mPayBtn.setText(R.string.usercenter_renew_vip);
            }
            if (this.mVipIntro != null) {
                updateVipInfo(this.mVipIntro);
            } else {
                fetchAndUpdateVipIntro();
            }
        } else {
            this.mUnloginedHeaderView.setVisibility(View.VISIBLE);
            this.mUnloginPayBtn.setVisibility(View.VISIBLE);
        }
        // Runs after both branches, so the privilege text is set to the non-VIP wording on every
        // resume.
        this.mPrivilegeTextView.setText(getString(R.string.vip_intro_privileges_not_vip));
    }

    /**
     * Sets the privilege text inside the inflated benefit header to match the user's current VIP
     * state; finishAndJump calls it after a purchase, and logged-out users are left unchanged.
     */
    private void updateVipIntro() {
        User user = User.getUser(this);
        if (user.isLoggedIn()) {
            if (user.isNotVip()) {
                ((TextView) this.mHeaderView.findViewById(R.id.vip_intro_privilege)).setText(getString(R.string.vip_intro_privileges_not_vip));
            } else {
                ((TextView) this.mHeaderView.findViewById(R.id.vip_intro_privilege)).setText(getString(R.string.vip_intro_privileges));
            }
        }
    }

    protected void fetchAndUpdateVipIntro() {
        // A parameterless GET parsed into VipIntro: on success the result is cached and the header
        // shown; on failure the callback's default handling runs and the stack trace is printed.
        SimpleOperation operation = new SimpleOperation("/api/vip/payment_info/", VipIntro.class, new String[0], G7HttpMethod.GET, new EmptyWebOperationCallback(getApplication()) {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                VipIntroActivity.this.mVipIntro = (VipIntro) data.getData();
                VipIntroActivity.this.updateVipInfo(VipIntroActivity.this.mVipIntro);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                super.operationExecutedFailed(operation, exception);
                exception.printStackTrace();
            }
        });
        // Sent as a blocking operation with the submitting message; onRetryClicked sends the same
        // request again.
        getScheduler().sendBlockOperation(this, operation, getString(R.string.submitting));
    }

    protected void updateVipInfo(VipIntro vipIntro) {
        // The null check keeps repeated resumes from inserting a second header, and index 0 places
        // it above the existing content.
        if (this.mHeaderView == null) {
            this.mHeaderView = getLayoutInflater().inflate(R.layout.view_vip_benefit, null);
            this.mContentLayout.addView(this.mHeaderView, 0);
        }
        this.mVipIntro = vipIntro;
        this.mPayBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetryClicked() {
        fetchAndUpdateVipIntro();
    }

    @Override
    public void vipAccountOpened() {
        // The 20 ms delay moves setting the result and finishing to a later turn of the main
        // thread instead of running them inside the current callback.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                VipIntroActivity.this.setResult(RESULT_OK);
                VipIntroActivity.this.finishAndJump();
            }
        }, 20L);
    }

    protected String getPayFlurryName() {
        return "BuyVipInUCenter";
    }

    /**
     * Returns 1 when isVipAlipay is true and 2 otherwise; the problem subclass shifts both values
     * up by one.
     */
    protected int getPayFlurryEntryNum() {
        return User.getUser(this).isVipAlipay() ? 1 : 2;
    }

    protected int getViewFrom() {
        return this.mViewFrom;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This class consumes only the VIP pay request code: a non-OK result is dropped silently,
        // and any other request code goes to the base class.
        if (requestCode == RequestCode.REQCODE_VIP_PAY) {
            if (resultCode == RESULT_OK) {
                vipAccountOpened();
                return;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @ClickResponder(idStr = "vip_intro_btn_pay")
    public void payVip(View view) {
        // Starts VipPayActivity for REQCODE_VIP_PAY with the cached VipIntro, the phone flag and
        // the view-from value.
        NV.or(this, RequestCode.REQCODE_VIP_PAY, VipPayActivity.class, "vip1", this.mVipIntro, "vip_use_phone", Boolean.valueOf(this.mUsePhone), "z4", Integer.valueOf(getViewFrom()));
    }

    @ClickResponder(idStr = "vip_intro_btn_unlogin_pay")
    private void onUnloginPayBtnClicked(View view) {
        // Logged-out users are sent to the registration action instead of to payment.
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_REGISTER");
    }

    @Override
    protected void parseExtras() {
        super.parseExtras();
        // Runs after the base parsing, so the URI's last segment decides the phone flag.
        parseExtrasFromUri();
    }

    private void parseExtrasFromUri() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String lastPathSeg = uri.getLastPathSegment();
            // Example: a launch URI ending in not_use_phone sets the flag to false; any other last
            // segment leaves it at its current value, which defaults to true.
            if (lastPathSeg.equals("use_phone")) {
                this.mUsePhone = true;
            } else if (lastPathSeg.equals("not_use_phone")) {
                this.mUsePhone = false;
            }
        }
    }

    protected void finishAndJump() {
        updateVipIntro();
        ArrayList<PatientProfileInfo> localData = PatientProfileManager.getInstance().getLocalData();
        // The home jump is skipped only when goto_usercenter is false, and finish() runs either way.
        if (this.mGotoUsercenter) {
            // CLEAR_TOP with the home action returns to the home screen and passes show_left_menu
            // as true.
            NV.of(this, Intent.FLAG_ACTIVITY_CLEAR_TOP, "me.garsavio.GarsavioIntent.ACTION_HOME", "show_left_menu", Boolean.valueOf(true));
        }
        finish();
    }

    @ClickResponder(idStr = "vip_intro_use_card_btn")
    protected void onClickUseVipCard(View view) {
        // Opens the VIP card screen and passes the register-with-card label as its argument.
        NV.o(this, VipCardActivity.class, "c000", getString(R.string.register_selection_reg_vipcard));
    }
}
