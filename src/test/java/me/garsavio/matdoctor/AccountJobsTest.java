package me.garsavio.matdoctor;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import me.garsavio.base.activity.account.ActivateActivity40;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.matdoctor.Activities.Account.FindPasswordActivity;
import me.garsavio.matdoctor.Activities.Account.RegisterActivity40;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: register, log in, log out, reset a forgotten password. */
public class AccountJobsTest extends AppTestCase {
    private static final String PHONE = "13800000001";

    @Test
    public void registerWithPhonePasswordAndSmsCode() throws Exception {
        RegisterActivity40 register = open(new Intent("me.garsavio.GarsavioIntent.ACTION_REGISTER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        type(register, "register_edittext_username", PHONE);
        type(register, "register_edittext_password", "secret1");
        ((CheckBox) view(register, "register_checkbox_terms")).setChecked(true);
        click(register, "register_button_register");

        Intent toActivate = waitForStart(ActivateActivity40.class);
        ActivateActivity40 activate = open(toActivate);
        waitFor("the SMS code", () -> server.state.smsCodes.containsKey(PHONE));
        type(activate, "activate_textedit_code", server.state.smsCodes.get(PHONE));
        click(activate, "activate_button_submit");
        waitFor("the account", () -> server.state.accounts.containsKey(PHONE));
        waitFor("the activation to end", activate::isFinishing);

        assertEquals("secret1", server.state.accounts.get(PHONE).password);
        shadowOf(register).receiveResult(toActivate, Activity.RESULT_OK, null);
        Intent toLogin = nextStarted();
        assertEquals(GarsavioLoginActivity40.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(PHONE, toLogin.getStringExtra("k2"));
        assertTrue(toLogin.getBooleanExtra("k4", false));
    }

    @Test
    public void registeringATakenPhoneShowsTheServersMessage() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        RegisterActivity40 register = open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity40.class));
        type(register, "register_edittext_username", PHONE);
        type(register, "register_edittext_password", "secret1");
        ((CheckBox) view(register, "register_checkbox_terms")).setChecked(true);
        click(register, "register_button_register");
        waitFor("the refusal", () -> dialogTexts(register).contains("手机号码已注册"));
        assertTrue(dialogTexts(register).contains("注册失败"));
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        logIn(PHONE, "secret1");
        waitFor("the login", () -> user().isLoggedIn());
        assertEquals(PHONE, server.state.tokens.get(user().getToken()));
        assertFalse("the REST session", server.state.sessions.isEmpty());
        Intent home = nextStarted();
        assertEquals(MainActivity2.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(home, 0).activityInfo.name);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        logIn(PHONE, "wrong12");
        waitFor("the refusal", () -> lastToast() != null);
        assertEquals("手机号码或密码错误", lastToast());
        assertFalse(user().isLoggedIn());
    }

    @Test
    public void logOut() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        logIn(PHONE, "secret1");
        waitFor("the login", () -> user().isLoggedIn());
        String token = user().getToken();

        SettingHelpActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        click(settings, "setting_logout_tv");
        waitFor("the logout", () -> !user().isLoggedIn());
        assertFalse("the server dropped the token", server.state.tokens.containsKey(token));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        FindPasswordActivity find = open(new Intent("me.garsavio.GarsavioIntent.ACTION_FORGET_PASS")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        type(find, "findpass_edittext_phone", PHONE);
        type(find, "findpass_edittext_password", "newpass1");
        click(find, "findpass_button_submit");

        ActivateActivity40 activate = open(waitForStart(ActivateActivity40.class));
        waitFor("the SMS code", () -> server.state.smsCodes.containsKey(PHONE));
        type(activate, "activate_textedit_code", server.state.smsCodes.get(PHONE));
        click(activate, "activate_button_submit");
        waitFor("the new password", () -> "newpass1".equals(server.state.accounts.get(PHONE).password));
        logIn(PHONE, "newpass1");
        waitFor("the login with the new password", () -> user().isLoggedIn());
    }
}
