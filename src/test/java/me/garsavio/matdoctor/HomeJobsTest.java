package me.garsavio.matdoctor;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.api.StatusesAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicProblemsActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.OthersProblemDetailActivity;
import me.garsavio.askdoc.DoctorService.DocServiceHomeFragment;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.MineProblemDetailActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.SuggestionActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPublishActivity;
import me.garsavio.askdoc.DoctorService.vip.MatVipCenterActivity;
import me.garsavio.base.activity.TextInputActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.activity.account.ThirdPartyLoginActivity;
import me.garsavio.ehr.EHRCenterFamilyFrament;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.MatCommonWebviewActivity;
import me.garsavio.matdoctor.Activities.UserCenter.MessageActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingsActivity;
import me.garsavio.matdoctor.Db.MessageDatabaseHelper;
import me.garsavio.matdoctor.Fragment.Knowledge.SelfCheckHomeFragment;
import me.garsavio.matdoctor.Fragment.UserCenter.UserCenterHomeFragment;
import me.garsavio.matdoctor.Service.NewsPullService;
import me.garsavio.matdoctor.Service.RepliesPullService;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.model.data.usercenter.MessageInfo;
import me.garsavio.model.utils.SuperLink2Local;
import me.garsavio.widget.widget.RefreshableListView;
import standin.AskApi;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the home and what hangs off it (issue 14): tabs, user centre, messages, notifications, links, share. */
public class HomeJobsTest extends AppTestCase {

    // ---- 1. Service tab ----

    @Test
    public void theServiceTabShowsTheStandInsBannersAndATapOpensTheBannersPage() throws Exception {
        MainActivity2 main = home();
        ViewPager pager = (ViewPager) view(main, "doc_service_viewpager_banner");
        waitFor("the banners", () -> pager.getAdapter() != null);
        // the two banners of location 1, newest first, and the copies the endless scroll pads them with
        assertEquals(4, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() > 0);

        first.performClick();
        Intent page = nextStarted();
        assertEquals(MatCommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BackendServer.HOST + "/webapp/team/", page.getStringExtra("z5"));
        assertEquals("名医义诊", page.getStringExtra("z6"));
        open(page);
    }

    @Test
    public void theRecommendedDoctorsAreOfTheLocatedProvinceAndTheFamousOnesOfTheFamilysClinics() throws Exception {
        String phone = "13800000144";
        loggedIn(phone);
        long year = 365L * 24 * 3600 * 1000;
        // a child (儿科) and a member with dimension 2 (内科)
        server.healthRecords.addMember(phone, "儿子", System.currentTimeMillis() - 5 * year, "1", "");
        server.healthRecords.addMember(phone, "父亲", System.currentTimeMillis() - 60 * year, "1", "2");
        MainActivity2 main = home();
        ViewGroup nearby = (ViewGroup) view(main, "near_doctors_ll");
        ViewGroup famous = (ViewGroup) view(main, "recommentd_doctors_ll");
        waitFor("the nearby doctors", () -> nearby.isShown() && nearby.getChildCount() == 2);
        waitFor("the famous doctors", () -> famous.isShown() && famous.getChildCount() == 5);
        assertEquals("[王建国, 主任医师, 内科, 李秀英, 副主任医师, 妇科]", visibleTexts(nearby).toString());
        assertEquals("[王建国, 张明, 陈静, 孙丽华, 郑海]", names(famous).toString());
        assertEquals("北京市", main.getSharedPreferences("doctor_data_config", 0).getString("lastProvince", ""));

        nearby.getChildAt(1).performClick();
        Intent doctor = nextStarted();
        assertEquals(ClinicDoctorHomeActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("d1002", doctor.getStringExtra("f4"));
    }

    static List<String> names(ViewGroup rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.doctor_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void theShortcutGridOpensItsFiveServices() throws Exception {
        MainActivity2 main = home();
        String[][] shortcuts = {
                {"doc_service_layout_free_ask", StartAskActivity.class.getName()},
                {"doc_service_layout_volunteer", DoctorListActivity.class.getName()},
                {"doc_service_layout_emergency_call", EmergencyCallPublishActivity.class.getName()},
                {"doc_service_layout_add_reg", DoctorListActivity.class.getName()},
                {"doc_service_layout_smartstore", MatCommonWebviewActivity.class.getName()},
        };
        for (String[] s : shortcuts) {
            click(main, s[0]);
            Intent started = nextStarted();
            assertEquals(s[0], s[1], started.getComponent().getClassName());
        }
    }

    @Test
    public void aFirstLoadFailureShowsTheErrorAndItsRetryLoadsTheBanners() throws Exception {
        server.stop();
        MainActivity2 main = home();
        TextView error = (TextView) view(main, "doctor_service_textview_error_info");
        waitFor("the error view", () -> error.isShown());
        // the network is up, the server is not
        assertEquals(main.getString(R.string.network_connection_error), error.getText().toString());

        server = BackendServer.start();
        error.performClick();
        ViewPager pager = (ViewPager) view(main, "doc_service_viewpager_banner");
        waitFor("the banners", () -> pager.getAdapter() != null);
        assertTrue(!error.isShown());
    }

    // ---- 2. User tab ----

    private static MainActivity2 userTab() throws Exception {
        MainActivity2 main = home();
        main.tabIndexClicked(MainActivity2.TAB_INDEX_USER);
        idle();
        return main;
    }

    @Test
    public void loggedOutTheUserTabShowsTheLoginButton() throws Exception {
        MainActivity2 main = userTab();
        assertTrue(view(main, "usercenter_login_button_logout_btn").isShown());
        assertFalse(view(main, "usercenter_service_login_rl").isShown());
        click(main, "usercenter_login_button_logout_btn");
        assertEquals(GarsavioLoginActivity40.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedInTheUserTabShowsPhoneServicesPriceInviteCodeAndMessageBadge() throws Exception {
        String phone = "13800000141";
        loggedIn(phone);
        server.ask.questions.put("7001", question("7001", phone));
        server.ask.answer("7001", "d1001", "王建国", "多喝水，注意休息。");
        MainActivity2 main = userTab();
        TextView code = (TextView) view(main, "my_invite_code_tv");
        waitFor("the invite code", () -> server.home.inviteCodes.containsKey(phone)
                && code.getText().toString().equals("我的推荐码：" + server.home.inviteCodes.get(phone)));
        TextView price = (TextView) view(main, "usercenter_service_chargebymonth_price_tv");
        waitFor("the monthly price", () -> price.isShown());
        assertEquals("包月30.00元/月", price.getText().toString());
        TextView badge = (TextView) view(main, "usercenter_message_badge_tv");
        waitFor("the message badge", () -> badge.isShown() && badge.getText().toString().equals("1"));

        List<String> texts = visibleTexts(view(main, "usercenter_login_portrait_rl").getRootView());
        assertTrue(texts.toString(), texts.contains(phone));
        // billing is unpaid: no consultations left, no monthly package, and no days left shown
        assertTrue(texts.toString(), texts.contains("暂无可用次数"));
        assertTrue(texts.toString(), texts.contains("未包月"));
        assertTrue(texts.toString(), texts.contains("未开通包月服务"));
        assertFalse(view(main, "user_drawer_remaindays_tv").isShown());
    }

    @Test
    public void everyRowOfTheUserTabOpensItsScreen() throws Exception {
        loggedIn("13800000142");
        MainActivity2 main = userTab();
        String[][] rows = {
                {"usercenter_service_login_rl", ServiceHisTabActivity.class.getName()},
                {"usercenter_recharge_login_rl", MatVipCenterActivity.class.getName()},
                {"usercenter_message_login_rl", MessageActivity.class.getName()},
                {"usercenter_health_program_tv", HealthProgramListActivity.class.getName()},
                {"invite_register_rl", MatCommonWebviewActivity.class.getName()},
                {"usercenter_setting_tv_rl", SettingHelpActivity.class.getName()},
                {"usercenter_suggest_tv_rl", SuggestionActivity.class.getName()},
        };
        for (String[] r : rows) {
            click(main, r[0]);
            Intent started = nextStarted();
            assertEquals(r[0], r[1], started.getComponent().getClassName());
        }
    }

    /** A question the user asked, as the ask area stores it. */
    static AskApi.Question question(String id, String phone) throws Exception {
        AskApi.Question q = new AskApi.Question();
        q.id = id;
        q.user = phone;
        q.objectID = "";
        q.asks.add(new JSONObject().put("text", "最近总是头晕，怎么办？").put("imgs", new org.json.JSONArray())
                .put("archivesUrl", "").put("time", System.currentTimeMillis() - 3600000L));
        return q;
    }

    // ---- 3. ACTION_USERCENTER ----

    @Test
    public void actionUserCenterOpensTheUserTab() throws Exception {
        MainActivity2 main = open(new Intent("me.garsavio.GarsavioIntent.ACTION_USERCENTER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        idle();
        assertEquals(UserCenterHomeFragment.class, shownTab(main).getClass());
    }

    static Fragment shownTab(MainActivity2 main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.cy_tab_content);
    }

    // ---- 4. Message centre ----

    @Test
    public void theMessageCentreListsTheUsersMessagesByPagesAndATapOpensItsScreenAndMarksItRead() throws Exception {
        String phone = "13800000143";
        loggedIn(phone);
        server.ask.questions.put("7002", question("7002", phone));
        server.ask.answer("7002", "d1002", "李明", "建议复查血常规。");
        server.state.newOrder("@mat@" + phone, "inquiry", 100, true).paid = true;
        for (int i = 0; i < 20; i++) {
            server.home.comment(phone, "小张", "谢谢分享" + i);
            server.home.comments.get(i).time -= (i + 1) * 60000L;
        }
        server.home.comment("13900000000", "小王", "别人的消息");

        MainActivity2 main = userTab();
        click(main, "usercenter_message_login_rl");
        MessageActivity messages = open(waitForStart(MessageActivity.class));
        RefreshableListView list = (RefreshableListView) view(messages, "menu_message_refresh_rlv");
        waitFor("the first page", () -> list.isShown() && rows(list).size() == 20);
        assertEquals("您的电话咨询订单", rows(list).get(0).content.substring(0, 8));
        MessageDatabaseHelper db = new MessageDatabaseHelper(messages);
        assertEquals(22, db.getNewCount());

        // the footer loads the next page from the database
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        idle();
        assertEquals(22, rows(list).size());
        assertEquals("小张回复了您的评论：谢谢分享19", rows(list).get(21).content);

        int reply = -1;
        for (int i = 0; i < rows(list).size(); i++) {
            if (rows(list).get(i).content.equals("李明医生回复了您的问题：建议复查血常规。")) {
                reply = i;
            }
        }
        View row = list.getAdapter().getView(reply + list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.message_item_container_ll).performClick();
        idle();
        Intent detail = waitForStart(MineProblemDetailActivity.class);
        assertEquals("7002", detail.getStringExtra("f1"));
        assertEquals(21, db.getNewCount());
    }

    static List<MessageInfo> rows(RefreshableListView list) {
        List<MessageInfo> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.add((MessageInfo) list.getAdapter().getItem(i));
        }
        return out;
    }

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
        click(settings, switchId);
        clickInDialog(settings, "dialog_alert_textview_left");
        CheckedTextView box = (CheckedTextView) view(settings, switchId);
        waitFor("the switch off", () -> !box.isChecked());
    }

    static void clickInDialog(FragmentActivity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View v = ((DialogFragment) f).getDialog().getWindow().getDecorView().findViewById(id);
                if (v != null) {
                    v.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog view " + idName);
    }

    @Test
    public void theReplyPullNotifiesADoctorsAnswerAndOpensTheQuestionHistory() throws Exception {
        String phone = "13800000145";
        loggedIn(phone);
        server.ask.questions.put("7003", question("7003", phone));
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
    public void withTheDoctorSwitchOffTheReplyPullNotifiesNothing() throws Exception {
        String phone = "13800000146";
        loggedIn(phone);
        turnOffInSettings("settings_checked_text_view_doctor_push");
        assertFalse(server.state.pushFlags.values().iterator().next()[0]);
        server.ask.questions.put("7004", question("7004", phone));
        server.ask.answer("7004", "d1001", "王建国", "按时服药。");
        RepliesPullService service = runStartedService(RepliesPullService.class);
        waitFor("the pull", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(null, notification(RepliesPullService.REPLY_NOTIFICATION_ID));
    }

    static JSONObject tipPush() throws Exception {
        return new JSONObject().put("type", 16).put("body", new JSONObject().put("id", 3).put("title", "科学减重")
                .put("tip", new JSONObject().put("id", 31).put("title", "晚餐七分饱")));
    }

    @Test
    public void theNewsPullNotifiesAProgrammeTipThatOpensTheTip() throws Exception {
        server.home.alerts.add(tipPush());
        NewsPullService service = Robolectric.buildService(NewsPullService.class).create().startCommand(0, 1).get();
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
        NewsPullService service = Robolectric.buildService(NewsPullService.class).create().startCommand(0, 1).get();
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
            assertEquals(paths[i], tabs[i], shownTab(main).getClass());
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
            assertEquals(l[0], l[1], shownTab(main).getClass().getName());
        }
    }

    // ---- 7. Share from the web page ----

    static final String SHARE_PARAM = "{\"shareTitle\":\"邀请好友有礼\",\"shareContent\":\"推荐和健康，话费任你拿\","
            + "\"iconUrl\":\"" + BackendServer.HOST + "/media/banner/act1.png\",\"shareUrl\":\"" + BackendServer.HOST + "/webapp/invite/\"}";

    /** The page the user centre's invite row opens, navigating to one of its share links. */
    static MatCommonWebviewActivity pageShares(String target) throws Exception {
        MatCommonWebviewActivity page = open(new Intent(RuntimeEnvironment.getApplication(), MatCommonWebviewActivity.class)
                .putExtra("z5", BackendServer.HOST + "/webapp/invite/").putExtra("z6", "邀请好友有礼"));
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
            pageShares(targets[scene]);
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
        MatCommonWebviewActivity page = pageShares("sina_weibo");
        Intent signIn = nextStarted();
        ThirdPartyLoginActivity login = open(signIn);
        waitFor("the sign-in", () -> login.isFinishing());
        shadowOf(page).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();

        Intent edit = waitForStart(TextInputActivity.class);
        assertEquals("推荐和健康，话费任你拿", edit.getStringExtra("hp12"));
        TextInputActivity input = open(edit);
        type(input, "edit_text", "推荐和健康，话费任你拿！");
        click(input, "action_bar_button_navi");
        shadowOf(page).receiveResult(edit, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        waitFor("the post", () -> "推荐和健康，话费任你拿！".equals(StatusesAPI.lastStatus)
                && page.getString(R.string.share_success).equals(lastToast()));
    }

    @Test
    public void theSmsShareSendsThePagesTextToTheNumberTheUserGives() throws Exception {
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
