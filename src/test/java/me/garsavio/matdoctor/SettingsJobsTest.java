package me.garsavio.matdoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import me.garsavio.base.activity.ConfirmPhotoActivity;
import me.garsavio.base.activity.imagecrop.ImageCropActivity;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.CheckPinActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.Activities.UserCenter.AboutUsActivity;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.TestSettingsActivity;
import me.garsavio.matdoctor.Activities.UserCenter.ModCommentNicknameActivity;
import me.garsavio.matdoctor.Activities.UserCenter.PinCodeActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingsActivity;
import me.garsavio.matdoctor.Modules.CoinModule.UserInfoActivity;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.datamanager.CommentNicknameManager;
import me.garsavio.model.datamanager.PinCodeManager;
import me.garsavio.model.service.AppDownloadService;
import standin.BackendServer;
import standin.Data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, settings, PIN lock, self-update and test-settings jobs. */
public class SettingsJobsTest extends AppTestCase {
    private static final String PHONE = "13800000002";

    // ---- helpers ----

    /** The photo dialog the screen shows: album, crop, confirm, as a user goes through them. */
    private static void pickAPhoto(FragmentActivity a) throws Exception {
        clickDialogText(a, "从相册中选取");
        Intent album = shadowOf(a).peekNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("me.jpg"))));
        idle();
        Intent toCrop = shadowOf(a).peekNextStartedActivityForResult().intent;
        ImageCropActivity crop = open(toCrop);
        click(crop, "image_crop_button_ok");
        shadowOf(a).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        Intent toConfirm = shadowOf(a).peekNextStartedActivityForResult().intent;
        ConfirmPhotoActivity confirm = open(toConfirm);
        click(confirm, "confirm");
        shadowOf(a).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        idle();
    }

    private static boolean isUpload(String url) {
        return url.startsWith(BackendServer.HOST + "/media/upload/")
                && server.state.media.containsKey(url.substring((BackendServer.HOST + "/media/").length()));
    }

    // ---- 6. profile ----

    @Test
    public void changeTheAvatarInTheSettings() throws Exception {
        loggedIn(PHONE);
        SettingHelpActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        click(settings, "setting_change_photo_ll");
        pickAPhoto(settings);
        waitFor("the new avatar", () -> isUpload(server.state.accounts.get(PHONE).photo));
        waitFor("the avatar kept", () -> server.state.accounts.get(PHONE).photo.equals(user().getImage()));
        assertEquals("头像修改成功", lastToast());

        // The next login gives it back.
        logIn(PHONE, "secret1");
        waitFor("the login", () -> server.state.accounts.get(PHONE).logins == 2);
        waitFor("the avatar from the login", () -> server.state.accounts.get(PHONE).photo.equals(user().getImage()));
    }

    @Test
    public void changeTheNameAndAvatarInThePersonalInfo() throws Exception {
        loggedIn(PHONE);
        UserInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        click(info, "mytask_ll_name");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) info.getSupportFragmentManager()
                .findFragmentByTag("set_name")).getDialog();
        EditText name = findEdit(dialog.getWindow().getDecorView());
        name.setText("王小明");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the name", () -> "王小明".equals(server.state.accounts.get(PHONE).nick));
        waitFor("the name shown", () -> "王小明".equals(((TextView) view(info, "mytask_tv_name")).getText().toString()));

        click(info, "mytask_ll_photo");
        pickAPhoto(info);
        waitFor("the new avatar", () -> isUpload(server.state.accounts.get(PHONE).photo));
        waitFor("the avatar kept", () -> server.state.accounts.get(PHONE).photo.equals(user().getImage()));
        assertEquals("王小明", server.state.accounts.get(PHONE).nick);
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void changeTheCommentNickname() throws Exception {
        loggedIn(PHONE);
        ModCommentNicknameActivity nick = open(new Intent(RuntimeEnvironment.getApplication(),
                ModCommentNicknameActivity.class));
        type(nick, "modnick_edittext_nick", "健康达人");
        click(nick, "modnick_button_save");
        waitFor("the nickname", () -> "健康达人".equals(server.state.accounts.get(PHONE).nick));
        waitFor("the screen closed", nick::isFinishing);
        assertEquals("健康达人", CommentNicknameManager.getInstance().getLocalData());

        // Reopened, it shows the nickname the server gave back.
        ModCommentNicknameActivity again = open(new Intent(RuntimeEnvironment.getApplication(),
                ModCommentNicknameActivity.class));
        assertEquals("健康达人", ((TextView) view(again, "modnick_edittext_nick")).getHint().toString());

        // A reply without the nickname leaves none stored, instead of failing in the callback.
        CommentNicknameManager.getInstance().setLocalData(null);
        assertEquals("", CommentNicknameManager.getInstance().getLocalData());
    }

    // ---- 7. settings ----

    private static SettingsActivity pushSettings() throws Exception {
        SettingHelpActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        click(settings, "setting_msg_inform_tv");
        return follow();
    }

    private static boolean checked(Activity a, String id) {
        return ((CheckedTextView) view(a, id)).isChecked();
    }

    @Test
    public void pushSwitchesAreStoredAndShownAgain() throws Exception {
        SettingsActivity settings = pushSettings();
        boolean[] stored = server.state.pushFlagsOf(DeviceUtils.getInstance(settings).getDeviceId());
        assertTrue(checked(settings, "settings_checked_text_view_doctor_push"));

        // Switching the doctor replies off asks first; keeping them leaves them on.
        click(settings, "settings_checked_text_view_doctor_push");
        assertTrue(dialogTexts(settings).contains("关闭后，医生回复您的问题时将无法及时通知您，确定要关闭吗？"));
        clickDialogText(settings, "继续接收");
        assertTrue(checked(settings, "settings_checked_text_view_doctor_push"));
        // The tips are switched off after the question, the news at once.
        click(settings, "settings_checked_text_view_tip_push");
        clickDialogText(settings, "关闭推送");
        waitFor("the tips off", () -> !stored[2] && !checked(settings, "settings_checked_text_view_tip_push"));
        click(settings, "settings_checked_text_view_news_push");
        waitFor("the news off", () -> !stored[1] && !checked(settings, "settings_checked_text_view_news_push"));
        assertTrue(stored[0]);

        SettingsActivity again = pushSettings();
        assertTrue(checked(again, "settings_checked_text_view_doctor_push"));
        assertFalse(checked(again, "settings_checked_text_view_news_push"));
        assertFalse(checked(again, "settings_checked_text_view_tip_push"));
    }

    @Test
    public void helpTeamAndStatementPages() throws Exception {
        SettingsActivity settings = pushSettings();
        String[][] pages = {{"settings_text_view_help", "/webapp/help/", "帮助"},
                {"settings_text_view_team", "/webapp/team/", "我们的团队"},
                {"settings_text_view_statement", "/webapp/statement/", "免责声明"}};
        CommonWebViewActivity40 web = null;
        for (String[] page : pages) {
            click(settings, page[0]);
            web = follow();
            assertEquals(page[2], web.getTitle().toString());
            assertEquals(BackendServer.HOST + page[1],
                    shadowOf(web.getWebViewFragment().getWebView()).getLastLoadedUrl());
        }
        // A mail link on a page is left to the web view: it has no path for an app screen.
        WebView view = web.getWebViewFragment().getWebView();
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@site.example"));
    }

    @Test
    public void aboutPageAndCustomerServiceCall() throws Exception {
        SettingHelpActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        click(settings, "setting_cus_service_tv");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        click(settings, "setting_about_us_tv");
        AboutUsActivity about = follow();
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("客服电话：400-000-0000"));
        assertEquals("file:///android_asset/mat/about.html",
                shadowOf((WebView) view(about, "activity_about_us_desc_wv")).getLastLoadedUrl());
        click(about, "activity_about_us_tel");
        assertEquals("tel:400-000-0000", nextStarted().getDataString());
    }

    // ---- 8. PIN lock ----

    /** The PIN lock is app-wide static state: every test starts, and leaves, without a PIN. */
    @Before
    @After
    public void noPin() throws Exception {
        Object[][] initial = {{"pinCode", null}, {"preference", null}, {"forceCheckPin", true},
                {"lastActivateTime", 0L}, {"lastDeactivateTime", 0L}, {"triggered", true}, {"returnToHome", false}};
        for (Object[] field : initial) {
            Field f = PinCodeManager.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(null, field[1]);
        }
    }

    /** Types a PIN into the four fields, one digit a field, as the keyboard does. */
    private static void enterPin(Activity a, String pin) {
        for (int i = 0; i < pin.length(); i++) {
            EditText digit = (EditText) view(a, "pincode_input_" + (i + 1));
            digit.requestFocus();
            digit.setText(pin.substring(i, i + 1));
            idle();
        }
    }

    /** The user leaves the app from its home screen, and comes back to a screen later. */
    private static Intent leaveAndReturn() throws Exception {
        Robolectric.buildActivity(MainActivity2.class, new Intent("me.garsavio.GarsavioIntent.ACTION_HOME")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().pause().stop().destroy();
        while (nextStarted() != null) {
            // forget what the home started
        }
        open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        return waitForStart(CheckPinActivity.class);
    }

    @Test
    public void setAPinThatIsAskedForOnReturn() throws Exception {
        loggedIn(PHONE);
        SettingsActivity settings = pushSettings();
        click(settings, "settings_text_view_local_password");
        PinCodeActivity setPin = follow();
        enterPin(setPin, "1234");
        enterPin(setPin, "1234");
        assertTrue(setPin.isFinishing());
        assertEquals("创建密码成功", lastToast());
        assertTrue(PinCodeManager.isPinCodeEnabled(setPin));

        CheckPinActivity check = open(leaveAndReturn());
        enterPin(check, "9999");
        assertFalse(check.isFinishing());
        assertEquals("密码错误，请重新输入", ((TextView) view(check, "pincode_tips")).getText().toString());
        enterPin(check, "123");
        // one DEL takes back one digit
        EditText third = (EditText) view(check, "pincode_input_3");
        third.setSelection(1);                                      // the cursor after the typed digit
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", third.getText().toString());
        assertEquals("2", ((EditText) view(check, "pincode_input_2")).getText().toString());
        enterPin(check, "1234");
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void aForgottenPinGoesToLoginAndIsClearedAfterIt() throws Exception {
        loggedIn(PHONE);
        PinCodeManager.setPinCode(RuntimeEnvironment.getApplication(), "1234");
        CheckPinActivity check = open(leaveAndReturn());
        click(check, "forget_pin");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent toLogin = shadowOf(check).peekNextStartedActivityForResult().intent;
        assertTrue(toLogin.getBooleanExtra("j8", false));
        GarsavioLoginActivity40 login = open(new Intent(toLogin));
        type(login, "login_edittext_username", PHONE);
        type(login, "login_edittext_password", "secret1");
        click(login, "login_button_login");
        waitFor("the login", login::isFinishing);
        assertTrue(PinCodeManager.isPinCodeEnabled(check));

        shadowOf(check).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertFalse(PinCodeManager.isPinCodeEnabled(check));
        assertTrue(check.isFinishing());
        Intent home = nextStarted();
        while (home != null && !"me.garsavio.GarsavioIntent.ACTION_HOME".equals(home.getAction())) {
            home = nextStarted();
        }
        assertEquals(MainActivity2.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(home, 0).activityInfo.name);
    }

    // ---- 9. self-update ----

    /** Lets the app's delayed posts run, as that much time passes. */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The home as the app opens it, after its start-up check for a new version has run. */
    private static MainActivity2 homeAfterItsUpdateCheck() throws Exception {
        MainActivity2 home = home();
        pass(1);
        waitFor("the update check", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("version", 0).getInt("versionID", 0) == 613);
        return home;
    }

    @Test
    public void updateToANewerVersion() throws Exception {
        server.accounts.update.put("versionID", 613).put("versionName", "6.1.3");
        homeAfterItsUpdateCheck();

        // Asked for in the settings.
        SettingHelpActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        click(settings, "setting_check_update_ll");
        assertTrue(dialogTexts(settings).contains("我们推出了6.1.3新版本，进行了多处更新优化，快升级体验吧。"));
        clickDialogText(settings, "马上升级");
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppDownloadService.ACTION_START, download.getAction());
        Robolectric.buildService(AppDownloadService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitFor("the installer", () -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(Data.file("media/app/matdoctor.apk"),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

        // Offered by itself on the home screen at the next start.
        MainActivity2 again = homeAfterItsUpdateCheck();
        waitFor("the update dialog on home", () -> dialogTexts(again).contains("升级提示"));
    }

    @Test
    public void noNewerVersionInTheSettings() throws Exception {
        SettingHelpActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingHelpActivity.class));
        click(settings, "setting_check_update_ll");
        waitFor("the check", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("version", 0).getInt("versionID", 0) == 612);
        click(settings, "setting_check_update_ll");
        assertTrue(dialogTexts(settings).contains("暂时没有更新"));
    }

    // ---- 10. test settings ----

    @Test
    public void chooseATestServerAndAskItForTheUsername() throws Exception {
        loggedIn(PHONE);
        TestSettingsActivity test = open(new Intent(RuntimeEnvironment.getApplication(), TestSettingsActivity.class));
        RadioGroup servers = (RadioGroup) view(test, "test_rg_server");
        String[] listed = test.getResources().getStringArray(R.array.servers);
        assertEquals(listed.length, servers.getChildCount());
        RadioButton last = (RadioButton) servers.getChildAt(listed.length - 1);
        assertEquals(listed[listed.length - 1], last.getText().toString());
        last.performClick();
        assertEquals(listed.length - 1, (int) (Integer) PreferenceUtils.get(test, "test_server", -1));
        // This build talks to the online hosts (server_type 0), which are the stand-in too.
        assertEquals(test.getString(R.string.online_host), NetworkConfig.getInstance(test).onlineHost());

        click(test, "show_username");
        waitFor("the username", () -> ("@mat@" + PHONE).equals(lastToast()));
    }
}

