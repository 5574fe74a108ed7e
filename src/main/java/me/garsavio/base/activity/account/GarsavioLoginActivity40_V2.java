/*
 * Hosts the username and password login screen reachable through its registered garsavio URL, and
 * wires its buttons to account, Sina, QQ and WeChat login, password recovery and registration.
 * Intent extras can pre-fill both fields. When the auto-login flag is set and both values are
 * non-empty, a login starts during creation. Focus on either field scrolls the bottom scroll view
 * toward that field. A successful result from registration is passed back to the caller and closes
 * this screen; other results go to the parent class.
 */
package me.garsavio.base.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_login_40_v2")
@URLRegister(url = "garsavio://account/login/v2/")
public class GarsavioLoginActivity40_V2 extends LoginActivity40_V2
{
    /**
     * Takes effect only together with a non-empty default username and password.
     */
    @IntentArgs(key = "k4")
    protected boolean mAutoLogin;

    @IntentArgs(key = "k2")
    protected String mDefUsername;

    @IntentArgs(key = "k3")
    protected String mDefPassword;

    /**
     * When true, the action bar's navigation button is not turned into the register link.
     */
    @IntentArgs(key = "j8")
    protected boolean mForgetPin = false;

    @ViewBinding(idStr = "login_scrollview_bottom")
    protected ScrollView mScrollView;
    @ViewBinding(idStr = "login_edittext_username")
    protected EditText mUsernameEdit;
    @ViewBinding(idStr = "login_edittext_password")
    protected EditText mPasswordEdit;
    @ViewBinding(idStr = "login_button_login")
    protected TextView mLoginButton;

    /**
     * Shared by both edit fields: on gaining focus it scrolls to the field's top offset within its
     * parent; a layout without the scroll view is skipped.
     */
    private View.OnFocusChangeListener mOnFocusChangedListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                int t = v.getTop();

                if (mScrollView != null)
                    mScrollView.smoothScrollTo(0, t);
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs after super.onResume(), so the empty title and hidden back button are the last
        // values applied on each resume.
        mActionBar.setTitle("");
        mActionBar.showBackBtn(false);
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState)
    {
        super.onContinueCreate(savedInstanceState);

        mUsernameEdit.setOnFocusChangeListener(mOnFocusChangedListener);
        mPasswordEdit.setOnFocusChangeListener(mOnFocusChangedListener);

        mLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotoLoginByGarsavio();
            }
        });

        ClickUtils.c(GarsavioLoginActivity40_V2.this, R.id.forget_pass, "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");

        // The third-party buttons are optional in the layout; each is wired only if findViewById
        // finds it, so layouts without them do not throw.
        View view = findViewById(R.id.login_button_sina_login);
        if (view != null)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gotoLoginBySina();
                }
            });
        }

        view = findViewById(R.id.login_button_qq_login);
        if (view != null)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gotoLoginByTencent();
                }
            });
        }

        view = findViewById(R.id.login_button_wechat_login);
        if (view != null)
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gotoLoginByWeChat(GarsavioLoginActivity40_V2.this);
                }
            });
        }

        // Auto-login needs the flag and both defaults. Otherwise the username field is made
        // focusable and given focus so the user can type, which also fires the scroll listener.
        if (mAutoLogin && !TextUtils.isEmpty(mDefUsername) && !TextUtils.isEmpty(mDefPassword))
            login(User.AccountType.GARSAVIO_ACCOUNT, mDefUsername, mDefPassword, 1);
        else
        {
            mUsernameEdit.setFocusable(true);
            mUsernameEdit.setFocusableInTouchMode(true);
            mUsernameEdit.requestFocus();
        }

        // The navigation button becomes a text-only Register link. The text color is set after
        // setTextAppearance because the appearance would otherwise replace it with its own color.
        if (!mForgetPin)
        {
            Button naviBtn = getCYSupportActionBar().getNaviButton();
            naviBtn.setText(getString(R.string.register));
            naviBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gotoRegister();
                }
            });
            naviBtn.setBackgroundDrawable(null);
            naviBtn.setTextAppearance(this, R.style.TextAppearance_Larger_Gray);
            naviBtn.setTextColor(getResources().getColor(R.color.text_green));
            naviBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void parseExtras()
    {
        // Copies the default credentials into the fields; empty extras leave the fields as the
        // layout has them.
        super.parseExtras();

        if (!TextUtils.isEmpty(mDefUsername))
            mUsernameEdit.setText(mDefUsername);

        if (!TextUtils.isEmpty(mDefPassword))
            mPasswordEdit.setText(mDefPassword);
    }

    protected void gotoRegister()
    {
        // Opens registration for a result with whatever is typed at that moment, passed under k2
        // and k3, the same keys this screen reads its own defaults from.
        NV.or(this, RequestCode.REQCODE_REGISTER, RegisterSelectionActivity.class, "k2",
                mUsernameEdit.getText().toString(), "k3", mPasswordEdit.getText().toString());
    }

    protected void gotoLoginByGarsavio()
    {
        // Reads both fields at click time, and passes the same autoReg value of 1 used by
        // auto-login.
        login(User.AccountType.GARSAVIO_ACCOUNT, mUsernameEdit.getText().toString(), mPasswordEdit.getText().toString(), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // returned successfully from the register page
        if (requestCode == RequestCode.REQCODE_REGISTER && resultCode == Activity.RESULT_OK)
        {
            // Returns RESULT_OK so the screen that opened login sees success after registration.
            setResult(Activity.RESULT_OK);
            finish();
        }
        else
        {
            // Other results, including a cancelled registration, go to the parent handler.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A second forget-password entry, bound through the annotation to a different view id than
     * forget_pass above; both open the same intent action.
     */
    @ClickResponder(idStr = "login_textview_findpass")
    protected void gotoForgetPass(View view)
    {
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_FORGET_PASS");
    }
}
