package me.garsavio.matdoctor;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.api.StatusesAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicProblemsActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.AskDoctor.OthersProblemDetailActivity;
import me.garsavio.askdoc.DoctorService.DocServiceHomeFragment;
import me.garsavio.base.activity.TextInputActivity;
import me.garsavio.base.activity.account.ThirdPartyLoginActivity;
import me.garsavio.base.receiver.AlarmReceiver;
import me.garsavio.ehr.EHRCenterFamilyFrament;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.MatCommonWebviewActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingsActivity;
import me.garsavio.matdoctor.Fragment.Knowledge.SelfCheckHomeFragment;
import me.garsavio.matdoctor.Fragment.UserCenter.UserCenterHomeFragment;
import me.garsavio.matdoctor.Service.NewsPullService;
import me.garsavio.matdoctor.Service.RepliesPullService;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.model.utils.SuperLink2Local;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the home: notifications, deep links, sharing from the web page. */
public class HomeNotificationsLinksShareTest extends AppTestCase {

    // ---- 5. Notifications ----

    /** Runs the service the app asked to start last, as the host would. */
    static <T extends Service> T runStartedService(Class<T> cls) {
        Intent intent;
        Intent found = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                found = intent;
            }
        }
        assertNotNull(cls.getSimpleName() + " was not started", found);
        return Robolectric.buildService(cls, found).create().startCommand(0, 1).get();
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** Turns a push switch of the settings screen off, as the user does: tap it and confirm. */
    static void turnOffInSettings(String switchId) throws Exception {
        SettingsActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // the stored switches the screen fetches come in first, as they do before a user's tap
        waitFor("the stored switches", AppTestCase::requestsEnded);
        click(settings, switchId);
        clickInDialog(settings, "dialog_alert_textview_left");
        CheckedTextView box = (CheckedTextView) view(settings, switchId);
        waitFor("the switch off", () -> !box.isChecked());
    }

    @Test
    public void theReplyPullNotifiesADoctorsAnswerAndOpensTheQuestionHistory() throws Exception {
        String phone = "13800000145";
        loggedIn(phone);
        server.ask.questions.put("7003", HomeJobsTest.question("7003", phone));
        server.ask.answer("7003", "d1001", "王建国", "按时服药。");
        // the login started the reply pull
        runStartedService(RepliesPullService.class);
        waitFor("the notification", () -> notification(RepliesPullService.REPLY_NOTIFICATION_ID) != null);
        Notification n = notification(RepliesPullService.REPLY_NOTIFICATION_ID);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_new_reply), n.tickerText.toString());
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ProblemHistoryActivity600.class.getName(), target.getComponent().getClassName());
        open(target);
    }

    @Test
    public void theReplyPullsAlarmPollsAgainAndNotifiesALaterReply() throws Exception {
        String phone = "13800000147";
        loggedIn(phone);
        server.ask.questions.put("7005", HomeJobsTest.question("7005", phone));
        RepliesPullService first = runStartedService(RepliesPullService.class);
        waitFor("the first pull", () -> shadowOf(first).isStoppedBySelf());
        assertEquals(null, notification(RepliesPullService.REPLY_NOTIFICATION_ID));

        server.ask.answer("7005", "d1001", "王建国", "多喝水。");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (RepliesPullService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmReceiver.KEY_NAME))) {
                alarms.fireAlarm(alarm);
                break;
            }
        }
        idle();
        runStartedService(RepliesPullService.class);
        waitFor("the notification", () -> notification(RepliesPullService.REPLY_NOTIFICATION_ID) != null);
    }

    @Test
    public void withTheDoctorSwitchOffTheReplyPullNotifiesNothing() throws Exception {
        String phone = "13800000146";
        loggedIn(phone);
        turnOffInSettings("settings_checked_text_view_doctor_push");
        assertFalse(server.state.pushFlags.values().iterator().next()[0]);
        server.ask.questions.put("7004", HomeJobsTest.question("7004", phone));
        server.ask.answer("7004", "d1001", "王建国", "按时服药。");
        RepliesPullService service = runStartedService(RepliesPullService.class);
        waitFor("the pull", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(null, notification(RepliesPullService.REPLY_NOTIFICATION_ID));
    }

    static JSONObject tipPush() throws Exception {
        return new JSONObject().put("type", 16).put("body", new JSONObject().put("id", 3).put("title", "科学减重")
                .put("tip", new JSONObject().put("id", 31).put("title", "晚餐七分饱")));
    }

    /** The news pull's alarm goes off, as the host sends it, and the service it starts runs. */
    static NewsPullService newsPullAlarm() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.KEY_NAME, NewsPullService.class.getName()));
        idle();
        return runStartedService(NewsPullService.class);
    }

    @Test
    public void theNewsPullNotifiesAProgrammeTipThatOpensTheTip() throws Exception {
        server.home.alerts.add(tipPush());
        newsPullAlarm();
        waitFor("the notification", () -> notification(NewsPullService.MEDIA_NOTIFICATION_ID) != null);
        Notification n = notification(NewsPullService.MEDIA_NOTIFICATION_ID);
        assertTrue(n.tickerText.toString(), n.tickerText.toString().endsWith("晚餐七分饱"));
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HealthProgramTipActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("科学减重", target.getStringExtra("z6"));
    }

    @Test
    public void withTheTipSwitchOffTheNewsPullNotifiesNoTip() throws Exception {
        turnOffInSettings("settings_checked_text_view_tip_push");
        server.home.alerts.add(tipPush());
        NewsPullService service = newsPullAlarm();
        waitFor("the pull", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(null, notification(NewsPullService.MEDIA_NOTIFICATION_ID));
    }

    // ---- 6. Deep links ----

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void launchLinksOpenTheirTabs() throws Exception {
        String[] paths = {"service", "health", "check", "usercenter"};
        Class<?>[] tabs = {DocServiceHomeFragment.class, EHRCenterFamilyFrament.class,
                SelfCheckHomeFragment.class, UserCenterHomeFragment.class};
        for (int i = 0; i < paths.length; i++) {
            MainActivity2 main = open(link("garsavio://launch/" + paths[i]));
            idle();
            assertEquals(paths[i], tabs[i], HomeJobsTest.shownTab(main).getClass());
        }
    }

    @Test
    public void siteLinksOpenClinicProblemsAProblemAndADoctor() throws Exception {
        open(link(BackendServer.HOST + "/clinics/3/problems"));
        Intent clinic = nextStarted();
        assertEquals(ClinicProblemsActivity.class.getName(), clinic.getComponent().getClassName());
        assertEquals(3, clinic.getIntExtra("f2", 0));

        open(link(BackendServer.HOST + "/problem/7005"));
        Intent problem = nextStarted();
        assertEquals(OthersProblemDetailActivity.class.getName(), problem.getComponent().getClassName());
        assertEquals("7005", problem.getStringExtra("f1"));

        // a doctor's page link inside a web page goes through SuperLink2Local
        open(SuperLink2Local.getIntentFromURL(RuntimeEnvironment.getApplication(),
                BackendServer.HOST + "/webapp/doctor/d1003/empty/"));
        Intent doctor = nextStarted();
        assertEquals(ClinicDoctorHomeActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("d1003", doctor.getStringExtra("f4"));
    }

    @Test
    public void webLinksToTheAppsPagesLandOnTheirTabs() throws Exception {
        String[][] links = {
                {"/home", DocServiceHomeFragment.class.getName()},
                {"/usercenter", UserCenterHomeFragment.class.getName()},
                {"/knowledge/home", SelfCheckHomeFragment.class.getName()},
                {"/symptom_checker", SelfCheckHomeFragment.class.getName()},
                {"/hospital/home", DocServiceHomeFragment.class.getName()},
        };
        for (String[] l : links) {
            Intent local = SuperLink2Local.getIntentFromURL(RuntimeEnvironment.getApplication(), BackendServer.HOST + l[0]);
            MainActivity2 main = open(local);
            idle();
            assertEquals(l[0], l[1], HomeJobsTest.shownTab(main).getClass().getName());
        }
    }

    // ---- 7. Share from the web page ----

    static final String SHARE_PARAM = "{\"shareTitle\":\"邀请好友有礼\",\"shareContent\":\"推荐和健康，话费任你拿\","
            + "\"iconUrl\":\"" + BackendServer.HOST + "/media/banner/act1.png\",\"shareUrl\":\"" + BackendServer.HOST + "/webapp/invite/\"}";

    /** The page the user centre's invite row opens, navigating to one of its share links. */
    static MatCommonWebviewActivity pageShares(String target) throws Exception {
        return shares(open(invitePage()), target);
    }

    static Intent invitePage() {
        return new Intent(RuntimeEnvironment.getApplication(), MatCommonWebviewActivity.class)
                .putExtra("z5", BackendServer.HOST + "/webapp/invite/").putExtra("z6", "邀请好友有礼");
    }

    /** The page navigating to one of its share links. */
    static MatCommonWebviewActivity shares(MatCommonWebviewActivity page, String target) throws Exception {
        WebView web = (WebView) view(page, "webview");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "iot://mat/share/" + target + "?param=" + URLEncoder.encode(SHARE_PARAM, "UTF-8")));
        idle();
        return page;
    }

    @Test
    public void theQqAndWeChatSharesGetTheTitleTextAndLinkOfThePage() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        pageShares("qq");
        Bundle params = Tencent.lastShareParams;
        assertEquals("邀请好友有礼", params.getString("title"));
        assertEquals("推荐和健康，话费任你拿", params.getString("summary"));
        assertEquals(BackendServer.HOST + "/webapp/invite/", params.getString("targetUrl"));

        String[] targets = {"weixin", "weixin_cycle"};
        for (int scene = 0; scene < targets.length; scene++) {
            WXAPIFactory.lastRequest = null;
            pageShares(targets[scene]);
            waitFor("the WeChat request", () -> WXAPIFactory.lastRequest != null);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
            assertEquals(scene, req.scene);
            // a Moments post shows only its title, so the page's text goes there
            assertEquals(scene == 0 ? "邀请好友有礼" : "推荐和健康，话费任你拿", req.message.title);
            assertEquals("推荐和健康，话费任你拿", req.message.description);
            assertEquals(BackendServer.HOST + "/webapp/invite/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
    }

    @Test
    public void theWeiboShareSignsInLetsTheUserEditAndPostsTheText() throws Exception {
        org.robolectric.android.controller.ActivityController<MatCommonWebviewActivity> screen =
                Robolectric.buildActivity(MatCommonWebviewActivity.class, invitePage()).setup();
        shares(screen.get(), "sina_weibo");
        Intent signIn = nextStarted();
        ThirdPartyLoginActivity login = open(new Intent(signIn));
        waitFor("the sign-in", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return login.isFinishing();
        });
        MatCommonWebviewActivity page = screen.recreate().get();                 // the phone was turned meanwhile
        idle();
        shadowOf(page).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();

        Intent edit = waitForStart(TextInputActivity.class);
        assertEquals("推荐和健康，话费任你拿", edit.getStringExtra("hp12"));
        TextInputActivity input = open(new Intent(edit));
        type(input, "edit_text", "推荐和健康，话费任你拿！");
        click(input, "action_bar_button_navi");
        shadowOf(page).receiveResult(edit, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        waitFor("the post", () -> "推荐和健康，话费任你拿！".equals(StatusesAPI.lastStatus)
                && page.getString(R.string.share_success).equals(lastToast()));
    }

    /** The host's SMS service, which Robolectric leaves out (SmsManager.divideMessage asks it the subscription). */
    static void hostHasSms() {
        android.os.Binder binder = new android.os.Binder();
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, m, args) -> m.getName().equals("asBinder") ? binder
                        : m.getName().equals("getPreferredSubscription") ? 1
                        : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null);
        binder.attachInterface(sms, ISms.class.getName());
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    @Test
    public void theSmsShareSendsThePagesTextToTheNumberTheUserGives() throws Exception {
        hostHasSms();
        pageShares("sms");
        Dialog composer = ShadowDialog.getLatestDialog();
        assertTrue(composer.isShowing());
        ((TextView) composer.findViewById(R.id.invite_phone)).setText("13900000001");
        composer.findViewById(R.id.ok_btn).performClick();
        idle();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13900000001", sms.getDestinationAddress());
        assertEquals("推荐和健康，话费任你拿", String.join("", sms.getParts()));
    }
}
