package me.garsavio.matdoctor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.MineProblemDetailActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.SuggestionActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPublishActivity;
import me.garsavio.askdoc.DoctorService.vip.MatVipCenterActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.MatCommonWebviewActivity;
import me.garsavio.matdoctor.Activities.UserCenter.MessageActivity;
import me.garsavio.matdoctor.Activities.UserCenter.SettingHelpActivity;
import me.garsavio.matdoctor.Db.MessageDatabaseHelper;
import me.garsavio.matdoctor.Fragment.UserCenter.UserCenterHomeFragment;
import me.garsavio.matdoctor.Modules.CYAct.CYActDialogFragment;
import me.garsavio.matdoctor.Modules.CYAct.CYActWapActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;
import me.garsavio.model.data.usercenter.MessageInfo;
import me.garsavio.model.datamanager.LaunchRequestManager;
import me.garsavio.widget.widget.RefreshableListView;
import standin.AskApi;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the home: the service tab, the user tab, ACTION_USERCENTER, the message centre. */
public class HomeJobsTest extends AppTestCase {


    // ---- 1. Service tab ----

    @Test
    public void theServiceTabShowsTheStandInsBannersAndATapOpensTheBannersPage() throws Exception {
        MainActivity2 main = home();
        ViewPager pager = (ViewPager) view(main, "doc_service_viewpager_banner");
        waitFor("the banners", () -> pager.getAdapter() != null);
        // the two banners of location 1, highest id first, and the copies the endless scroll pads them with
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
    public void withoutANetworkTheFirstLoadFailureSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        MainActivity2 main = home();
        TextView error = (TextView) view(main, "doctor_service_textview_error_info");
        waitFor("the error view", () -> error.isShown());
        assertEquals(main.getString(R.string.network_not_connection), error.getText().toString());
        assertFalse(error.isClickable());
        server = BackendServer.start();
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
        // an earlier launch loaded the banners; this launch's first load fails
        RuntimeEnvironment.getApplication().getSharedPreferences("doc_service_home", 0).edit()
                .putLong("doc_service_home_load_time", System.currentTimeMillis() - 86400000L).commit();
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
            if (r[0].equals("invite_register_rl")) {
                assertTrue("the token travels over https", started.getStringExtra("z5").startsWith("https://"));
            }
        }
    }

    @Test
    public void theHomesActivityDialogIsShownAgainAfterARotationAndOpensItsPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.support.v4.content.LocalBroadcastManager.getInstance(app)       // as the welcome screen does
                .sendBroadcast(new Intent("me.garsavio.GarsavioApp.ACTION_ALLOW_GPRS"));
        waitFor("the launch data", () -> LaunchRequestManager.getInstance(app).getLocalData() != null
                && LaunchRequestManager.getInstance(app).getLocalData().getGarsavioAct() != null);
        org.robolectric.android.controller.ActivityController<MainActivity2> home = org.robolectric.Robolectric
                .buildActivity(MainActivity2.class, new Intent("me.garsavio.GarsavioIntent.ACTION_HOME")
                        .setPackage(app.getPackageName())).setup();
        waitFor("the activity dialog", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return actDialog(home.get()) != null;
        });
        MainActivity2 rotated = home.recreate().get();
        idle();
        CYActDialogFragment dialog = actDialog(rotated);
        assertTrue("one dialog, restored", dialog != null && dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.showact_iv).performClick();
        Intent page = waitForStart(CYActWapActivity.class);
        assertEquals("/webapp/help/", page.getStringExtra("z5"));
    }

    private static CYActDialogFragment actDialog(MainActivity2 main) {
        CYActDialogFragment found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CYActDialogFragment) {
                assertTrue("a second activity dialog", found == null);
                found = (CYActDialogFragment) f;
            }
        }
        return found;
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
        for (int i = 0; i < 3; i++) {
            // three answers to one question make one message
            server.ask.answer("7002", "d1002", "李明", "建议复查血常规。");
        }
        server.state.newOrder("@mat@" + phone, "inquiry", 100, true).paid = true;
        for (int i = 0; i < 20; i++) {
            server.home.comment(phone, "小张", "谢谢分享" + i);
            server.home.comments.get(i).time -= (i + 1) * 60000L;
        }
        server.home.comment("13900000000", "小王", "别人的消息");

        MainActivity2 main = userTab();
        // the tab's own sync stores the messages first; the centre opened while it runs would have its sync refused
        TextView badge = (TextView) view(main, "usercenter_message_badge_tv");
        waitFor("the message badge", () -> badge.isShown() && badge.getText().toString().equals("22"));
        click(main, "usercenter_message_login_rl");
        MessageActivity messages = open(waitForStart(MessageActivity.class));
        RefreshableListView list = (RefreshableListView) view(messages, "menu_message_refresh_rlv");
        waitFor("the first page", () -> list.isShown() && rows(list).size() == 20);
        // newest first: the paid order and the doctor's answer (of the same moment), then the comments
        List<String> newest = new ArrayList<>();
        for (MessageInfo m : rows(list).subList(0, 3)) {
            newest.add(m.type);
        }
        assertTrue(newest.toString(), newest.subList(0, 2).containsAll(Arrays.asList("tel", "graph")));
        assertEquals("comment", newest.get(2));
        MessageDatabaseHelper db = new MessageDatabaseHelper(messages);
        assertEquals(22, db.getNewCount());

        // the footer loads the next page from the database
        ((ViewGroup) footer(list)).getChildAt(0).performClick();
        idle();
        assertEquals(22, rows(list).size());
        assertEquals("小张回复了您的评论：谢谢分享19", rows(list).get(21).content);

        int reply = -1;
        for (int i = 0; i < rows(list).size(); i++) {
            if (rows(list).get(i).content.equals("李明医生回复了您的问题：建议复查血常规。")) {
                reply = i;
            }
        }
        View row = list.getAdapter().getView(reply, null, list);
        row.findViewById(R.id.message_item_container_ll).performClick();
        idle();
        Intent detail = waitForStart(MineProblemDetailActivity.class);
        assertEquals("7002", detail.getStringExtra("f1"));
        assertEquals(21, db.getNewCount());

        // the menu marks every message read, then clears them all
        messages.getCYSupportActionBar().getNaviButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_right_popup_all_read_tv).performClick();
        idle();
        assertEquals(0, db.getNewCount());
        messages.getCYSupportActionBar().getNaviButton().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_right_popup_all_clear_tv).performClick();
        idle();
        assertTrue(db.getItems(100).isEmpty());
        assertTrue(view(messages, "menu_message_empty_tv").isShown());
    }

    static List<MessageInfo> rows(RefreshableListView list) {
        List<MessageInfo> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add((MessageInfo) list.getAdapter().getItem(i));
        }
        return out;
    }

    /** The list's last row, its load-more footer (its getAdapter() holds just the items, so read the ListView's own). */
    static View footer(RefreshableListView list) throws Exception {
        Field adapter = AbsListView.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        ListAdapter rows = (ListAdapter) adapter.get(list);
        return rows.getView(rows.getCount() - 1, null, list);
    }
}
