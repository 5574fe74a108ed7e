package me.garsavio.matdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

import me.garsavio.base.activity.account.ActivateActivity40;
import me.garsavio.base.activity.account.BindPhoneActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.activity.account.RegisterSelectionActivity_V2;
import me.garsavio.base.activity.account.ThirdPartyLoginActivity;
import me.garsavio.matdoctor.Activities.Account.FindPasswordActivity;
import me.garsavio.matdoctor.Activities.Account.ModifyPasswordActivity;
import me.garsavio.matdoctor.Activities.Account.RegisterActivity40;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.MatFastLoginActivity40;
import me.garsavio.matdoctor.Activities.UserCenter.ModCommentNicknameActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;
import me.garsavio.matdoctor.wxapi.WXEntryActivity;
import me.garsavio.model.app.GarsavioApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs: register (with a code or by one SMS), log in (password, SMS code, QQ, WeChat,
 * Weibo), bind a phone, change the password, stay logged in, log out, reset a forgotten password.
 */
public class AccountJobsTest extends AppTestCase {
    private static final String PHONE = "13800000001";

    /** Lets the app's delayed posts (polls, countdowns) run, as that much time passes. */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The last SMS the app sent through the host. */
    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void registerByOneSms() throws Exception {
        RegisterActivity40 register = open(new Intent("me.garsavio.GarsavioIntent.ACTION_REGISTER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        click(register, "register_button_messageRegister");
        assertEquals(server.accounts.smsServiceNumber(), lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().startsWith("reg://"));
        // The SMS reaches the service number from the user's phone.
        server.accounts.regSms.put(lastSms().getText().substring("reg://".length()), PHONE);

        pass(5);
        waitFor("the registration", () -> dialogTexts(register).contains("注册成功"));
        assertTrue(server.state.accounts.containsKey(PHONE));
        clickInDialog(register, "dialog_register_alert_btn");
        Intent toLogin = waitForStart(GarsavioLoginActivity40.class);
        assertEquals(PHONE, toLogin.getStringExtra("k2"));
        Robolectric.buildActivity(GarsavioLoginActivity40.class, toLogin).create();
        // The REST login's answer comes in before the main thread runs on, as on a busy phone.
        for (int i = 0; i < 100 && !holdsSession(PHONE); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(50);
        }
        idle();
        assertTrue("the app holds the login's REST session", holdsSession(PHONE));
        waitFor("the login with the issued password", () -> user().isLoggedIn());
        assertEquals(PHONE, server.state.tokens.get(user().getToken()));
    }

    @Test
    public void registerByOneSmsFromTheRegisterChoiceOfOtherVendors() throws Exception {
        // The register choice that vendors 2345, youku and oppo are redirected to.
        RegisterSelectionActivity_V2 choice = open(new Intent(RuntimeEnvironment.getApplication(),
                RegisterSelectionActivity_V2.class));
        click(choice, "activity_register_selection_v2_btn_sms");
        server.accounts.regSms.put(lastSms().getText().substring("reg://".length()), PHONE);

        pass(5);
        waitFor("the registration", () -> dialogTexts(choice).contains("注册成功"));
        clickInDialog(choice, "dialog_register_alert_btn");
        Intent toLogin = waitForStart(GarsavioLoginActivity40.class);
        assertEquals(PHONE, toLogin.getStringExtra("k2"));
        assertEquals(server.state.accounts.get(PHONE).password, toLogin.getStringExtra("k3"));
    }

    @Test
    public void anSmsTheServerNeverGotKeepsTheDialogWaiting() throws Exception {
        org.robolectric.android.controller.ActivityController<RegisterActivity40> screen = Robolectric.buildActivity(
                RegisterActivity40.class, new Intent("me.garsavio.GarsavioIntent.ACTION_REGISTER")
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        RegisterActivity40 register = screen.get();
        click(register, "register_button_messageRegister");
        // Three polls, five seconds apart, find nothing.
        waitFor("the waiting dialog", () -> {
            pass(1);
            return dialogTexts(register).contains("继续等待");
        });
        assertTrue(dialogTexts(register).contains("注册短信未收到"));
        assertTrue(server.state.accounts.isEmpty());

        RegisterActivity40 rotated = screen.recreate().get();
        idle();
        assertTrue(dialogTexts(rotated).containsAll(java.util.Arrays.asList("注册短信未收到", "继续等待")));
    }

    @Test
    public void aPhoneRegisteredBeforeIsOfferedLoginAndPasswordRecoveryAlsoAfterARotation() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        org.robolectric.android.controller.ActivityController<RegisterSelectionActivity_V2> screen = Robolectric
                .buildActivity(RegisterSelectionActivity_V2.class).setup();
        click(screen.get(), "activity_register_selection_v2_btn_sms");
        server.accounts.regSms.put(lastSms().getText().substring("reg://".length()), PHONE);
        pass(5);
        waitFor("the dialog", () -> dialogTexts(screen.get()).contains("该手机号已注册"));

        RegisterSelectionActivity_V2 rotated = screen.recreate().get();
        idle();
        assertTrue(dialogTexts(rotated).containsAll(java.util.Arrays.asList("该手机号已注册", "去登录")));
        long listening = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getName().endsWith("RegisterSelectionActivity_V2$SMSResultReceiver"))
                .count();
        assertEquals("only the shown screen hears the SMS reports", 1, listening);
        clickInDialog(rotated, "dialog_register_alert_btn_forgetpwd");
        assertEquals("me.garsavio.GarsavioIntent.ACTION_FORGET_PASS", nextStarted().getAction());
    }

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

    /** The quick-login screen as the login screen's 快速登录 link opens it, code asked for. */
    private static MatFastLoginActivity40 quickLoginWithCodeSent() throws Exception {
        GarsavioLoginActivity40 login = open(new Intent("me.garsavio.GarsavioIntent.ACTION_LOGIN")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        type(login, "login_edittext_username", PHONE);
        click(login, "fast_login_txt");
        MatFastLoginActivity40 fast = follow();
        click(fast, "activate_button_resend");
        waitFor("the SMS code", () -> server.state.smsCodes.containsKey(PHONE));
        return fast;
    }

    @Test
    public void quickLoginWithAnSmsCode() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        MatFastLoginActivity40 fast = quickLoginWithCodeSent();
        type(fast, "auth_code_edit", server.state.smsCodes.get(PHONE));
        click(fast, "login_button_login");
        waitFor("the login", () -> user().isLoggedIn());
        assertEquals(PHONE, server.state.tokens.get(user().getToken()));
    }

    @Test
    public void aWrongSmsCodeShowsTheServersMessage() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        MatFastLoginActivity40 fast = quickLoginWithCodeSent();
        type(fast, "auth_code_edit", "000000".equals(server.state.smsCodes.get(PHONE)) ? "111111" : "000000");
        click(fast, "login_button_login");
        waitFor("the refusal", () -> "验证码错误".equals(lastToast()));
        assertFalse(user().isLoggedIn());
    }

    /** The login screen after the app's start has fetched the launch request, as it does first. */
    private static GarsavioLoginActivity40 loginScreenAfterStart() throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("me.garsavio.GarsavioApp.ACTION_ALLOW_GPRS"));
        waitFor("the launch request", () -> GarsavioApp.getInstance().isVipEnabled());
        return open(new Intent("me.garsavio.GarsavioIntent.ACTION_LOGIN")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void signInWithQqThenBindAPhone() throws Exception {
        GarsavioLoginActivity40 login = loginScreenAfterStart();
        click(login, "login_button_qq_login");
        BindPhoneActivity bind = open(waitForStart(BindPhoneActivity.class));
        assertTrue(user().isLoggedIn());
        assertEquals("@qq@" + Tencent.TEST_OPEN_ID, user().getUsername());
        waitFor("the QQ profile", () -> UserInfo.TEST_NICKNAME.equals(
                server.state.accounts.get("@qq@" + Tencent.TEST_OPEN_ID).nick));

        type(bind, "bindphone_textedit_phone", PHONE);
        click(bind, "bindphone_button_submit");
        ActivateActivity40 activate = open(waitForStart(ActivateActivity40.class));
        waitFor("the SMS code", () -> server.state.smsCodes.containsKey(PHONE));
        type(activate, "activate_textedit_code", server.state.smsCodes.get(PHONE));
        click(activate, "activate_button_submit");
        waitFor("the binding", activate::isFinishing);
        assertEquals(PHONE, server.accounts.boundPhones.get("@qq@" + Tencent.TEST_OPEN_ID));
        assertTrue(user().isHasBindPhone());
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
    }

    @Test
    public void signInWithWeChat() throws Exception {
        GarsavioLoginActivity40 login = loginScreenAfterStart();
        click(login, "login_button_wechat_login");
        // The WeChat client answers through the app's WXEntryActivity.
        open(waitForStart(WXEntryActivity.class));
        waitForStart(BindPhoneActivity.class);
        assertTrue(user().isLoggedIn());
        // Signed in as the WeChat user the stand-in, playing WeChat, gave the app.
        assertTrue(user().getUsername().startsWith("@wx@wxunion"));
        assertTrue(server.state.accounts.containsKey(user().getUsername()));
    }

    @Test
    public void signInWithWeibo() throws Exception {
        GarsavioLoginActivity40 login = loginScreenAfterStart();
        click(login, "login_button_sina_login");
        open(waitForStart(ThirdPartyLoginActivity.class));
        pass(1);
        waitForStart(BindPhoneActivity.class);
        assertTrue(user().isLoggedIn());
        assertEquals("@sina@" + SsoHandler.TEST_UID, user().getUsername());
    }

    /** The change-password screen as the settings screen opens it, filled in. */
    private static ModifyPasswordActivity changePassword(String old, String now) throws Exception {
        SettingHelpActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        click(settings, "setting_change_pwd_tv");
        ModifyPasswordActivity modify = follow();
        type(modify, "modifypassword_edittext_psw", old);
        type(modify, "modifypassword_edittext_new_psw", now);
        type(modify, "modifypassword_edittext_confirm_psw", now);
        click(modify, "modifypassword_button_save");
        return modify;
    }

    @Test
    public void changeThePassword() throws Exception {
        loggedIn(PHONE);
        changePassword("secret1", "newpass2");
        waitFor("the new password", () -> "newpass2".equals(server.state.accounts.get(PHONE).password));
        Intent toLogin = waitForStart(GarsavioLoginActivity40.class);
        assertEquals("nologin", toLogin.getStringExtra("k5"));
        logIn(PHONE, "newpass2");
        waitFor("the login with the new password", () -> PHONE.equals(server.state.tokens.get(user().getToken())));
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        loggedIn(PHONE);
        changePassword("wrong12", "newpass2");
        assertEquals("原密码不正确", lastToast());
        assertEquals("secret1", server.state.accounts.get(PHONE).password);
    }

    @Test
    public void stayLoggedInAfterTheServerDroppedTheSession() throws Exception {
        loggedIn(PHONE);
        String oldToken = user().getToken();
        server.state.tokens.clear();
        server.state.sessions.clear();

        // The next request that needs the session is answered 302, and the app logs in again.
        ModCommentNicknameActivity nick = open(new Intent(RuntimeEnvironment.getApplication(),
                ModCommentNicknameActivity.class));
        type(nick, "modnick_edittext_nick", "小明");
        click(nick, "modnick_button_save");
        waitFor("the login again", () -> !server.state.sessions.isEmpty()
                && PHONE.equals(server.state.tokens.get(user().getToken())));
        assertFalse(oldToken.equals(user().getToken()));
        assertTrue(user().isLoggedIn());
        click(nick, "modnick_button_save");
        waitFor("the nickname with the new session", () -> "小明".equals(server.state.accounts.get(PHONE).nick));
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
