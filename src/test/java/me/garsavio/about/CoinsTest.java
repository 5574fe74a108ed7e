package me.garsavio.about;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import me.garsavio.about.DownloadApps.GoldModuleDownloadAppsActivity;
import me.garsavio.about.Invite.Invite2MakeGoldActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.matdoctor.Activities.UserCenter.SettingsActivity;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.Modules.CoinModule.TaskListActivity;
import me.garsavio.matdoctor.Modules.CoinModule.UserCenterActivity;
import me.garsavio.matdoctor.Modules.CoinModule.UserInfoActivity;
import me.garsavio.matdoctor.Modules.CoinModule.UserPrivilegeActivity;
import me.garsavio.matdoctor.Modules.MessageFlow.Data.MessageFlow;
import me.garsavio.matdoctor.Modules.ReplyBoard.ReplyBoardListFragment;
import me.garsavio.matdoctor.Modules.ReplyBoard.ReplyBoardTabActivity;
import me.garsavio.matdoctor.Modules.ReplyBoard.SendReplyActivity;
import me.garsavio.matdoctor.wxapi.WXEntryActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.model.coins.LevelUpActivity;
import me.garsavio.model.service.AppDownloadService;
import standin.BackendServer;
import standin.CoinsApi;
import standin.ProgramsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The coin jobs: coin centre, tasks, apps for coins, invites, reply board. */
public class CoinsTest extends AppTestCase {
    private static final String PHONE = "13800000211";
    private static final String USER = "@mat@" + PHONE;

    // ---- Helpers ----

    private static String text(Activity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    /** The next activity the app starts, whichever it is. */
    private static Intent waitForAnyStart() throws Exception {
        Intent[] found = {null};
        waitFor("an activity to start", () -> (found[0] = nextStarted()) != null);
        return found[0];
    }

    /** The coin centre, as the user-centre drawer opens it. */
    private static UserCenterActivity coinCentre() throws Exception {
        UserCenterActivity centre = open(new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class));
        waitFor("the coins", () -> text(centre, "mytask_tv_level").startsWith("Lv"));
        return centre;
    }

    // ---- 1. Coin centre, user info, privileges ----

    @Test
    public void theCoinCentreShowsLevelCoinsRulesAndPrivileges() throws Exception {
        loggedIn(PHONE);
        CoinsApi.Wallet w = server.coins.wallet(USER);
        w.golds = 120;
        w.experience = 150;
        UserCenterActivity centre = coinCentre();
        assertEquals("Lv2", text(centre, "mytask_tv_level"));
        assertEquals("120", text(centre, "mytask_tv_coin_num"));

        click(centre, "action_bar_button_img_navi");
        Intent rules = waitForStart(CommonWebViewActivity40.class);
        assertEquals(BackendServer.HOST + "/webapp/gold_system_rule", rules.getStringExtra("z5"));

        assertEquals(View.VISIBLE, view(centre, "mytask_v_badge").getVisibility());
        click(centre, "mytask_v_market");
        assertEquals(View.GONE, view(centre, "mytask_v_badge").getVisibility());
        waitForStart(CommonWebViewActivity40.class);

        click(centre, "mytask_rl_profile");
        UserInfoActivity info = open(waitForStart(UserInfoActivity.class));
        assertEquals(user().getDisplayName(), text(info, "mytask_tv_name"));

        click(centre, "mytask_ll_privilege");
        UserPrivilegeActivity privileges = open(waitForStart(UserPrivilegeActivity.class));
        waitFor("the privileges", () -> "Lv2".equals(text(privileges, "mytask_tv_level")));
        assertEquals("成长值 150", text(privileges, "mytask_tv_growth"));
        assertEquals("离升级还需要150成长值", text(privileges, "mytask_tv_distance"));
        assertEquals("150/300", text(privileges, "mytask_tv_fraction"));
        assertTrue(visibleTexts(privileges.getWindow().getDecorView()).contains("每月一次免费图文提问"));
    }

    // ---- 2. Tasks ----

    @Test
    public void theTaskRowsShowTheirStateAndOpenTheirScreens() throws Exception {
        loggedIn(PHONE);
        server.coins.wallet(USER).finished.add("BIND_PHONE");
        UserCenterActivity centre = coinCentre();
        click(centre, "mytask_v_tasks");
        TaskListActivity tasks = open(waitForStart(TaskListActivity.class));
        waitFor("the tasks", () -> row(tasks, "完善健康档案") != null);

        View bound = row(tasks, "绑定手机号");
        assertEquals(View.VISIBLE, in(bound, "todaytask_iv_finished").getVisibility());
        assertEquals("+10", ((TextView) in(row(tasks, "订阅一个健康计划"), "todaytask_tv_coin_num")).getText().toString());

        row(tasks, "订阅一个健康计划").performClick();
        waitForStart(HealthProgramListActivity.class);
        row(tasks, "下载应用领金币").performClick();
        waitForStart(GoldModuleDownloadAppsActivity.class);
        row(tasks, "邀请好友").performClick();
        Intent invite = waitForStart(Invite2MakeGoldActivity.class);
        assertFalse(invite.getBooleanExtra("arg_3", true));
    }

    @Test
    public void finishingATaskAddsItsCoinsAndALevelUpShows() throws Exception {
        loggedIn(PHONE);
        CoinsApi.Wallet w = server.coins.wallet(USER);
        w.golds = 5;
        w.experience = 90;
        EHRDataManager ehr = EHRDataManager.getInstance(RuntimeEnvironment.getApplication());
        ehr.getDatabaseHelper().addRecord(new BasicProfileRecord(ehr.getCurrentEhrID(), System.currentTimeMillis()));
        UserCenterActivity centre = coinCentre();
        click(centre, "mytask_v_tasks");
        TaskListActivity tasks = open(waitForStart(TaskListActivity.class));
        waitFor("the tasks", () -> row(tasks, "完善健康档案") != null);

        row(tasks, "完善健康档案").performClick();
        LevelUpActivity levelUp = open(waitForStart(LevelUpActivity.class));
        assertEquals(55, w.golds);
        assertEquals("Lv2", text(levelUp, "level_up_tv_level"));
        assertEquals("金币兑换享9.5折", text(levelUp, "level_up_tv_privilege"));
        waitFor("the task to show finished",
                () -> in(row(tasks, "完善健康档案"), "todaytask_iv_finished").getVisibility() == View.VISIBLE);
    }

    // ---- 3. Apps for coins ----

    @Test
    public void anAppForCoinsIsDownloadedInstalledOpenedAndItsCoinsTaken() throws Exception {
        loggedIn(PHONE);
        String pkg = "com.example.pedometer";
        android.app.Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = open(new Intent(app, SettingsActivity.class));
        click(settings, "action_bar_button_navi");
        org.robolectric.android.controller.ActivityController<GoldModuleDownloadAppsActivity> c =
                org.robolectric.Robolectric.buildActivity(GoldModuleDownloadAppsActivity.class,
                        waitForStart(GoldModuleDownloadAppsActivity.class)).setup();
        Activity apps = c.get();
        ViewGroup list = (ViewGroup) view(apps, "download_app_linearlayout_apps");
        waitFor("the apps", () -> list.findViewWithTag(pkg) != null);
        assertTrue(visibleTexts(list.findViewWithTag(pkg)).contains("健康计步"));

        in(list.findViewWithTag(pkg), "download_app_textview_download").performClick();
        Intent download = null;
        Intent i;
        while ((i = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) {
            download = i;
        }
        assertEquals(AppDownloadService.class.getName(), download.getComponent().getClassName());
        org.robolectric.Robolectric.buildService(AppDownloadService.class, download).create()
                .startCommand(0, 1);
        Intent install = waitForAnyStart();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(pkg + ".apk"));
        assertEquals(java.nio.file.Files.size(java.nio.file.Paths.get(install.getData().getPath())),
                java.nio.file.Files.size(java.nio.file.Paths.get("stubs/server/data/media/coins/pedometer.apk")));

        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + pkg)));
        idle();
        assertEquals("打开", ((TextView) in(list.findViewWithTag(pkg), "download_app_textview_download")).getText().toString());

        in(list.findViewWithTag(pkg), "download_app_textview_download").performClick();
        assertEquals(main, waitForAnyStart().getComponent());
        c.pause().stop();
        // The user comes back a minute after opening the app (the screen keeps when it was opened).
        android.content.SharedPreferences opened = app.getSharedPreferences("GoldModuleDownloadAppsFragment", 0);
        String key = "me.garsavio.Common.Modules.CoinModule.DownloadApps.GoldModuleDownloadAppsFragment.LASTTIME";
        opened.edit().putLong(key, opened.getLong(key, 0) - 61 * 1000).commit();
        c.restart().resume();
        ViewGroup taken = (ViewGroup) view(apps, "download_app_linearlayout_history_apps");
        waitFor("the coins to be taken", () -> taken.findViewWithTag(pkg) != null);
        assertTrue(server.coins.wallet(USER).appsTaken.contains(pkg));
        assertEquals(30, server.coins.wallet(USER).golds);
    }

    // ---- 4. Invite friends ----

    @Test
    public void invitesBySmsAndWeChatEarnCoinsOnlyFromTheirOwnResults() throws Exception {
        loggedIn(PHONE);
        CoinsApi.Wallet w = server.coins.wallet(USER);
        Invite2MakeGoldActivity invite = open(new Intent(RuntimeEnvironment.getApplication(), Invite2MakeGoldActivity.class)
                .putExtra("arg_3", false).putExtra("arg_4", false));
        android.support.v4.content.LocalBroadcastManager.getInstance(invite).sendBroadcast(new Intent("share_succeed"));
        idle();
        assertEquals("another screen's share earns nothing", 0, w.golds);
        assertEquals(View.GONE, view(invite, "invite_gold_text_return_wx").getVisibility());

        click(invite, "invite_gold_textview_sms_share");
        org.robolectric.shadows.ShadowActivity.IntentForResult[] sms = {null};
        waitFor("the SMS composer", () -> (sms[0] = org.robolectric.Shadows.shadowOf(invite)
                .getNextStartedActivityForResult()) != null && sms[0].intent.hasExtra("sms_body"));
        String card = w.cards.get("sms");
        assertTrue(sms[0].intent.getStringExtra("sms_body").contains(card));
        org.robolectric.Shadows.shadowOf(invite).receiveResult(sms[0].intent, Activity.RESULT_CANCELED, null);
        waitFor("the SMS invite's coins", () -> w.golds == 20);
        assertEquals(View.VISIBLE, view(invite, "invite_gold_text_return_sms").getVisibility());

        click(invite, "invite_gold_textview_weixin_share");
        open(waitForStart(WXEntryActivity.class));
        waitFor("the WeChat invite's coins", () -> w.golds == 60);
        assertEquals(View.VISIBLE, view(invite, "invite_gold_text_return_wx").getVisibility());
        assertTrue(w.finished.contains("INVITE_VIP:sms") && w.finished.contains("INVITE_VIP:weixin"));
    }

    // ---- 5. Reply board ----

    private static ProgramsApi.Comment comment(int id, String user, String name, String content, int replyTo) {
        ProgramsApi.Comment c = new ProgramsApi.Comment();
        c.id = id;
        c.programId = 10;
        c.tipId = 1003;
        c.user = user;
        c.commentator = name;
        c.content = content;
        c.replyTo = replyTo;
        server.programs.comments.add(c);
        return c;
    }

    /** The list of the board's received (0) or sent (1) page. */
    private static View page(ReplyBoardTabActivity board, int index) {
        int i = 0;
        for (android.support.v4.app.Fragment f : board.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReplyBoardListFragment && i++ == index) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void theReplyBoardShowsReceivedAndSentCommentsOpensTheTipAndReplies() throws Exception {
        loggedIn(PHONE);
        comment(9001, USER, "小胖", "今天走了一万两千步", 0);
        comment(9002, "@mat@13800000299", "小美", "真厉害", 9001);
        MessageFlow message = (MessageFlow) new MessageFlow().fromJSONString("{\"type\":\"COMMENT\",\"new_comment_num\":1}");
        ReplyBoardTabActivity board = open(message.getIntent(RuntimeEnvironment.getApplication()));
        assertEquals("1", text(board, "history_tab_text_badge"));
        waitFor("the received comments", () -> row(page(board, 0), "真厉害") != null);
        View received = row(page(board, 0), "真厉害");
        assertTrue(visibleTexts(received).containsAll(java.util.Arrays.asList("小美", "今天走了一万两千步")));

        ListView list = find(page(board, 0), ListView.class);
        list.performItemClick(received, list.getPositionForView(received), 0);
        Intent tip = waitForStart(HealthProgramTipActivity.class);
        assertEquals(1003, tip.getIntExtra("hp6", 0));
        assertEquals(BackendServer.HOST + "/webapp/health_program/10/tip/1003/", tip.getStringExtra("z5"));

        in(received, "replies_button_reply").performClick();
        SendReplyActivity reply = open(waitForStart(SendReplyActivity.class));
        type(reply, "reply_edit_content", "谢谢鼓励");
        click(reply, "action_bar_button_navi");
        waitFor("the reply", reply::isFinishing);
        ProgramsApi.Comment sent = server.programs.comments.get(2);
        assertEquals(9002, sent.replyTo);
        assertEquals("谢谢鼓励", sent.content);

        click(board, "history_tab_phone");
        waitFor("the sent comments", () -> row(page(board, 1), "今天走了一万两千步") != null);
        ReplyBoardTabActivity again = open(message.getIntent(RuntimeEnvironment.getApplication()));
        click(again, "history_tab_phone");
        waitFor("the reply among the sent comments", () -> row(page(again, 1), "谢谢鼓励") != null);
        assertTrue(visibleTexts(row(page(again, 1), "谢谢鼓励")).contains("真厉害"));
    }
}
