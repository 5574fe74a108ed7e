/*
 * Login screen that signs a user in with a phone number and an SMS verification code, building on
 * LoginActivity40_V2. onContinueCreate wires the login, password-link, forgot-password, optional
 * sina login and register controls. onResendCode and sendCode request a code through MatOperation
 * and, on success, start a 60-second countdown that hides the resend button. gotoLoginByGarsavio
 * submits the number and code to loginFast. onLoginSucceeded then opens the z5 URL if one was
 * given, records a first login, finishes GarsavioLoginActivity40's instance and launches the next
 * URL when no MainActivity2 instance exists.
 */
package me.garsavio.matdoctor.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.activity.account.LoginActivity40_V2;
import me.garsavio.base.activity.account.RegisterSelectionActivity_V2;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.LoginOperation;
import me.garsavio.model.network.weboperations.MatLoginOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.utils.FirstLoginUtility;
import me.garsavio.model.utils.ToolsUtility;

@ContentView(idStr = "activity_login_fast_40")
public class MatFastLoginActivity40 extends LoginActivity40_V2 {

    /**
     * parseExtras copies this into the username field when it is non-empty.
     */
    @IntentArgs(key = "k2")
    protected String mDefUsername;

    /**
     * When true, no register button is added to the action bar.
     */
    @IntentArgs(key = "j8")
    protected boolean mForgetPin = false;
    
    @IntentArgs(key = "k3")
    protected String mDefPassword;

    @IntentArgs(key = "k5")
    protected String mLoginFlag;
    
    @ViewBinding(idStr = "login_button_login")
    protected TextView mLoginButton;
    @ViewBinding(idStr = "login_pw_txt")
    protected TextView login_pw_txt;
    
    @ViewBinding(idStr = "activate_button_countdown")
    protected TextView mCountDownView;
    
    @ViewBinding(idStr = "login_edittext_username")
    protected EditText mUsernameEdit;

    @ViewBinding(idStr = "auth_code_edit")
    protected EditText auth_code_edit;
    
    @ViewBinding(idStr = "activate_button_resend")
    protected View mResendButton;
    
    /**
     * If this is non-empty after login, the home screen and then a CommonWebViewActivity40 for
     * this URL are opened.
     */
    @IntentArgs(key = "z5")
    protected String mUrl = "";

    @Override
    protected boolean checkPrerequisite(){
        // The registration pre-check must pass before the parent's prerequisite check runs; if it
        // fails, false is returned without consulting the parent.
        return RegisterSelectionActivity_V2.preCheckPrerequisiteForActivity(this)?super.checkPrerequisite():false;
    }

    /**
     * After login, this target is opened as a view intent restricted to this package, but only
     * when no MainActivity2 instance exists.
     */
    public String getNextURL() {
        return "garsavio://launch/service";	
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // set actionbar title
        mActionBar.setTitle("");
        mActionBar.showBackBtn(false);
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState){
        super.onContinueCreate(savedInstanceState);
        
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	gotoLoginByGarsavio();
            }
        });
        
        login_pw_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The password-login text closes this screen rather than opening another one.
				finish();
			}
		});

        ClickUtils.c(this, R.id.forget_pass, "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");
        
        // The sina login button is optional in the layout, so its listener is set only when the
        // view exists.
        View sinalogin_btn = findViewById(R.id.login_button_sina_login);
        if(sinalogin_btn != null) {
        	sinalogin_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	gotoLoginBySina();
                }
            });
        }
        if (!mForgetPin){
            // show register button
            getCYSupportActionBar().setRightNaviView(R.layout.cell_quick_register_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish is called before gotoRegister; the register intent is still started
                    // from this activity's context and carries the typed username under k2.
                    finish();
                    gotoRegister();
                    UsageInfoUploadService.recordUsageInfo(MatFastLoginActivity40.this, "register", "");
                }
            });
        }

        // set container height.
        mContainer.setMinimumHeight(
                DeviceUtils.getInstance(this).getScreenHeight()
                - getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                - ToolsUtility.dpToPx(this, 30.0f));
    }

    @Override
    protected void parseExtras() {
        super.parseExtras();
        // An empty or missing k2 extra leaves whatever the field already holds.
        if(!TextUtils.isEmpty(mDefUsername)){
        	mUsernameEdit.setText(mDefUsername);
        }
    }

    @ViewBinding(idStr="login_layout_container")
    protected RelativeLayout mContainer;

    /**********
     * 登录相关
     **********/
    private static final String DIALOG_SUBMIT = "s";
    @Override
    protected void onLoginSucceeded(MatLoginOperation.MatLoginResult result, LoginOperation.LoginResult cyresult) {
    	super.onLoginSucceeded(result, cyresult);
    	// Both activities are started in this order, so the web page opens on top of the home
    	// screen.
    	if(!TextUtils.isEmpty(mUrl)) {
    		NV.o(this, "me.garsavio.GarsavioIntent.ACTION_HOME");
    		NV.o(this, CommonWebViewActivity40.class, "z5", mUrl);
    	}
    	// isFirstLogin is boxed, so the null check prevents unboxing a missing value; only the
    	// value 0 records the first-login flag.
    	if(result != null && result.isFirstLogin != null && result.isFirstLogin == 0) {
    		
    		FirstLoginUtility.insertLoginFlag(this, true);
    		
    	}
        
    	// If the other login screen's static instance is still set, it is finished as well.
    	if(GarsavioLoginActivity40.gActivity != null){
    		GarsavioLoginActivity40.gActivity.finish();
    	}
    	
    	// Only when no MainActivity2 instance exists is getNextURL opened as a view intent limited
    	// to this app's package.
    	if(MainActivity2.instance == null) {
    		Intent it = new Intent();
            Uri uri = Uri.parse(getNextURL());
            it.setData(uri);
            it.setPackage(this.getPackageName());
            this.startActivity(it);
    	}
    }
    
    protected void gotoRegister()
    {
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_REGISTER", "k2", mUsernameEdit.getText().toString());
    }
    
    protected void gotoLoginByGarsavio()
    {
    	int login_flag = 6;
    	// The fixed login flag 6 is passed to loginFast together with the number and code fields
    	// exactly as typed.
    	loginFast(login_flag, mUsernameEdit.getText().toString(), auth_code_edit.getText().toString(), 1, true);
    }
    
    /////////////////////////////////forget pass
    @ClickResponder(idStr="login_textview_findpass")    
    protected void gotoForgetPass(View v){
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");
    }
    //////////////////////////////////resend code
    @ClickResponder(idStr="activate_button_resend")
    protected void onResendCode(View v) {
    	 String username = mUsernameEdit.getText().toString();
         // Only emptiness is checked here; sendCode then checks the number format.
         if (TextUtils.isEmpty(username)) {
             showToast(R.string.register_username_hint);
         } else {
             sendCode();
         }
    }
    
    @Override
    protected void onLoginFailed(Exception exception) {
    	super.onLoginFailed(exception);
    	boolean isMatException = exception instanceof MatOperation.MatOperationException;
    }

    /******************
     * Request 
     ******************/
    protected void sendCode() {
        final String username = mUsernameEdit.getText().toString();
        // An invalid number stops here, before any request is made.
        if (!AccountUtils.isCellphoneValid(username)) {
            showToast(R.string.register_username_err);
            return;
        }

        // Sends the named request with the phoneNo pair through the activity's scheduler; success
        // starts the countdown, and failure shows the exception message or a default text when
        // there is no exception.
        new MatOperation(getApplicationContext(), "MSG_GET_SMS_VCODE_REQ", new String[]{"phoneNo",username}, false, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                showCountDown();
                showToast(R.string.bindphone_fetch_activate_code_succ);
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exp) {
                showToast(exp != null?exp.getMessage():getString(R.string.bindphone_fetch_activate_code_failed));
            }
        }).sendOperation(getScheduler());
    }

    /********************
     * 验证码相关
     ********************/
    private static final int MAX_COUNTDOWN = 60;
    /**
     * Seconds left on the resend countdown.
     */
    private int mCountSecs;
    /**
     * Incremented each time a countdown starts; queued ticks compare against it so that only the
     * newest countdown keeps running.
     */
    private int mCountGeneration;
    protected void showCountDown() {
        // Bumping the generation first invalidates any tick still queued from an earlier
        // countdown, so a second successful request restarts at 60 instead of running two timers.
        mCountGeneration++;
        mResendButton.setVisibility(View.GONE);
        mCountDownView.setVisibility(View.VISIBLE);
        mCountSecs = MAX_COUNTDOWN;
        // Shows the starting value at once, for example 60秒, before the first one-second tick.
        mCountDownView.setText(String.format("%d秒", mCountSecs));
        countDown();
    }

    private void countDown() {
        // Each tick captures the generation current when it was scheduled, and it reposts itself
        // while seconds remain.
        final int generation = mCountGeneration;
        getSafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != mCountGeneration) {
                    return;
                }
                mCountSecs--;
                mCountDownView.setText(String.format("%d秒", mCountSecs));
                // After 60 ticks, about 60 seconds, the count reaches 0: the countdown hides and
                // the resend button returns; otherwise the next tick is scheduled.
                if (mCountSecs == 0) {
                    mCountDownView.setVisibility(View.GONE);
                    mResendButton.setVisibility(View.VISIBLE);
                } else {
                    countDown();
                }
            }
        }, 1000);
    }

}
