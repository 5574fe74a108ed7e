package me.garsavio.mediacenter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.base.dialog.NumberPickerDialog;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.Activities.UserCenter.MessageActivity;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.Modules.HealthPlan.HealthPlanTipsActivity;
import me.garsavio.matdoctor.Modules.MessageFlow.Data.MessageFlow;
import me.garsavio.matdoctor.Service.LocalTipPushService;
import me.garsavio.mediacenter.healthprogram.HealthProgramBabyWeightActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramListActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramSubscribeActivity;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightPushRankingActivity;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightDataManager;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightRankingActivity;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightRecordActivity;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightSubscribeActivity;
import standin.BackendServer;
import standin.ProgramsApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health programme jobs: list, subscribe, tips, records, ranking, unsubscribe, reminders. */
public class ProgramsTest extends AppTestCase {
    private static final String PHONE = "13800000201";
    private static final String USER = "@mat@" + PHONE;
    private static final long DAY = 24L * 3600 * 1000;

    // ---- Helpers ----

    /** A subscription kept by the stand-in, as the subscribe screens would leave it. */
    private static ProgramsApi.Subscription subscribed(int programId, String nickname, String initWeight) {
        ProgramsApi.Subscription s = new ProgramsApi.Subscription();
        s.user = USER;
        s.programId = programId;
        s.nickname = nickname;
        s.initWeight = initWeight;
        s.birthday = programId == 9 ? String.format("%tF", System.currentTimeMillis() - 40 * DAY) : "";
        server.programs.subscriptions.add(s);
        return s;
    }

    /** The programme list, opened from the user tab's tools row. */
    private static ActivityController<HealthProgramListActivity> openListFromUserTab() throws Exception {
        MainActivity2 main = home();
        main.tabIndexClicked(MainActivity2.TAB_INDEX_USER);
        idle();
        click(main, "usercenter_health_program_tv");
        Intent intent = waitForStart(HealthProgramListActivity.class);
        ActivityController<HealthProgramListActivity> c = Robolectric.buildActivity(HealthProgramListActivity.class, intent).setup();
        waitFor("the programmes", () -> rows(c.get()).size() > 0);
        return c;
    }

    /** Answers the app's confirm dialog with its first (0) or second (1) button. */
    private static void answerDialog(Activity a, int button) {
        me.garsavio.widget.dialog.AlertDialogFragment dialog = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a)
                .getSupportFragmentManager().getFragments()) {
            if (f instanceof me.garsavio.widget.dialog.AlertDialogFragment) {
                dialog = (me.garsavio.widget.dialog.AlertDialogFragment) f;
            }
        }
        assertNotNull("no confirm dialog", dialog);
        View v = dialog.getView();
        in(v, button == 0 ? "dialog_alert_textview_right" : "dialog_alert_textview_left").performClick();
        idle();
    }

    /** Another subscriber of the lose-weight programme with a record. */
    private static void otherJoined(String nickname, String initWeight, String lastWeight) {
        ProgramsApi.Subscription s = new ProgramsApi.Subscription();
        s.user = "@mat@other-" + nickname;
        s.programId = 10;
        s.nickname = nickname;
        s.initWeight = initWeight;
        s.records.put(1, lastWeight);
        server.programs.subscriptions.add(s);
    }

    /** The tip page of the user's subscription, opened from its row in the programme list. */
    private static HealthProgramTipActivity openTipFromList(String title) throws Exception {
        HealthProgramListActivity list = openListFromUserTab().get();
        row(list, title).performClick();
        return open(waitForStart(HealthProgramTipActivity.class));
    }

    private static String loaded(HealthProgramTipActivity tip) {
        return shadowOf(tip.getWebViewFragment().getWebView()).getLastLoadedUrl();
    }

    /** The page as the tip screen's web view gets it. */
    private static String fetch(String url) throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static void comment(HealthProgramTipActivity tip, String link, String text) throws Exception {
        String before = loaded(tip);
        assertTrue(tip.handleURL(link));
        type(tip, "tip_edit_text_comment", text);
        click(tip, "tip_button_send");
        waitFor("the comment to show", () -> !loaded(tip).equals(before));
    }

    /** Runs the reminder service the app started, as the host would. */
    private static void runReminderService() throws Exception {
        Intent[] found = new Intent[1];
        waitFor("the reminder service to start", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(LocalTipPushService.class.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        Robolectric.buildService(LocalTipPushService.class, found[0]).create().startCommand(0, 1);
    }

    // ---- 1. Programme list ----

    @Test
    public void theUserTabOpensTheProgrammeListWithTheSubscriptionsMarked() throws Exception {
        loggedIn(PHONE);
        subscribed(10, "小胖", "72.0");
        HealthProgramListActivity list = openListFromUserTab().get();

        View mine = row(list, "21天减肥计划");
        assertNotNull(mine);
        assertTrue(visibleTexts(mine).contains("第1天"));
        assertNull("a subscribed programme offers no subscribe button", in(mine, "cell_recommend_button_subscribe"));
        View other = row(list, "宝宝养育计划");
        assertNotNull(other);
        assertTrue(visibleTexts(other).contains("订阅"));
    }

    // ---- 2. Subscribing ----

    @Test
    public void subscribingToBabyCareKeepsTheBirthdayAndTheListShowsIt() throws Exception {
        loggedIn(PHONE);
        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver heard = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(heard,
                new IntentFilter("plan_subscribed"));
        ActivityController<HealthProgramListActivity> list = openListFromUserTab();

        in(row(list.get(), "宝宝养育计划"), "cell_recommend_button_subscribe").performClick();
        Intent intent = waitForStart(HealthProgramSubscribeActivity.class);
        assertEquals(9, intent.getIntExtra("z0", 0));
        HealthProgramSubscribeActivity subscribe = open(intent);
        click(subscribe, "subscribe_relative_layout_birthday");
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DATE, -40);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        view(subscribe, "subscribe_radio_button_girl").performClick();
        type(subscribe, "subscribe_edit_text_nickname", "朵朵");
        click(subscribe, "subscribe_button_subscribe");
        waitFor("the subscription", subscribe::isFinishing);

        ProgramsApi.Subscription s = server.programs.subscription(USER, 9);
        assertEquals(String.format("%tF", birthday), s.birthday);
        assertEquals("f", s.sex);
        assertEquals("朵朵", s.nickname);
        assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
        assertTrue(broadcasts.contains("plan_subscribed"));

        list.pause().resume();
        waitFor("the list to show the subscription", () -> row(list.get(), "宝宝出生第41天") != null);
        assertTrue(visibleTexts(row(list.get(), "宝宝出生第41天")).contains("满月后可以每天给宝宝做抚触，记得按时体检。"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(heard);
    }

    @Test
    public void joiningLoseWeightKeepsTheStartingWeightAndNickname() throws Exception {
        loggedIn(PHONE);
        ActivityController<HealthProgramListActivity> list = openListFromUserTab();
        in(row(list.get(), "21天减肥计划"), "cell_recommend_button_subscribe").performClick();
        LoseWeightSubscribeActivity join = open(waitForStart(LoseWeightSubscribeActivity.class));

        click(join, "loseweightsubscribe_tv_weight");
        me.garsavio.base.dialog.NumberPickerDialog picker = (me.garsavio.base.dialog.NumberPickerDialog) ShadowDialog.getLatestDialog();
        picker.onOk("072.5");
        type(join, "loseweightsubscribe_et_nickname", "小胖");
        click(join, "loseweightsubscribe_btn_save");
        answerDialog(join, 0);
        waitFor("the subscription", join::isFinishing);

        ProgramsApi.Subscription s = server.programs.subscription(USER, 10);
        assertEquals("072.5", s.initWeight);
        assertEquals("小胖", s.nickname);
        assertEquals("订阅成功", lastToast());
        list.pause().resume();
        waitFor("the list to show the subscription", () -> row(list.get(), "第1天") != null);
    }

    @Test
    public void aStartingPhotoThatFailsToUploadEndsTheWaitWithTheFailure() throws Exception {
        loggedIn(PHONE);
        android.app.Application app = RuntimeEnvironment.getApplication();
        LoseWeightDataManager.setPhotoPath(app, new java.io.File(app.getCacheDir(), "gone.jpg").getPath());
        LoseWeightSubscribeActivity join = open(new Intent(app, LoseWeightSubscribeActivity.class).putExtra("z0", 10));
        click(join, "loseweightsubscribe_tv_weight");
        ((NumberPickerDialog) ShadowDialog.getLatestDialog()).onOk("072.5");
        type(join, "loseweightsubscribe_et_nickname", "小胖");
        click(join, "loseweightsubscribe_btn_save");
        answerDialog(join, 0);

        waitFor("the failure", () -> "订阅失败".equals(lastToast()));
        idle();
        assertNull("the wait is over", join.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
        assertFalse(join.isFinishing());
        assertTrue(server.programs.subscriptions.isEmpty());
    }

    @Test
    public void loseWeightWithoutAStartingWeightIsRefusedByTheScreen() throws Exception {
        loggedIn(PHONE);
        LoseWeightSubscribeActivity join = open(new Intent(RuntimeEnvironment.getApplication(),
                LoseWeightSubscribeActivity.class).putExtra("z0", 10));
        type(join, "loseweightsubscribe_et_nickname", "小胖");
        click(join, "loseweightsubscribe_btn_save");

        assertEquals(join.getString(me.garsavio.matdoctor.R.string.loseweight_subscribe_need_weight), lastToast());
        assertFalse(join.isFinishing());
        assertTrue(server.programs.subscriptions.isEmpty());
    }

    // ---- 3. Tips, comments, related info ----

    @Test
    public void theShareChoicesSurviveARotationOfTheTipPage() throws Exception {
        loggedIn(PHONE);
        subscribed(10, "小胖", "72.0");
        row(openListFromUserTab().get(), "21天减肥计划").performClick();
        ActivityController<HealthProgramTipActivity> tip = Robolectric.buildActivity(HealthProgramTipActivity.class,
                waitForStart(HealthProgramTipActivity.class)).setup();
        assertTrue(tip.get().handleURL(BackendServer.HOST + "/webapp/health_program/10/share_program/"));
        waitFor("the share choices", () -> shareDialog(tip.get()) != null);
        HealthProgramTipActivity rotated = tip.recreate().get();
        idle();
        assertNotNull("the share dialog is restored", shareDialog(rotated));
    }

    private static SNSDialogFragment shareDialog(HealthProgramTipActivity tip) {
        for (android.support.v4.app.Fragment f : tip.getSupportFragmentManager().getFragments()) {
            if (f instanceof SNSDialogFragment) {
                return (SNSDialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void theTipPageShowsTodaysTipTakesCommentsAndRepliesAndShares() throws Exception {
        loggedIn(PHONE);
        subscribed(10, "小胖", "72.0").subscribedAt -= 2 * DAY;
        otherJoined("小美", "60.0", "59.5");
        HealthProgramTipActivity tip = openTipFromList("21天减肥计划");
        String url = BackendServer.HOST + "/webapp/health_program/10/tip/1003/";
        assertEquals(url, loaded(tip));
        assertTrue(fetch(url).contains("第3天：每天走一万步"));

        comment(tip, url + "comment/", "今天走了一万两千步");
        ProgramsApi.Comment mine = server.programs.comments.get(0);
        assertEquals("今天走了一万两千步", mine.content);
        assertEquals(1003, mine.tipId);
        assertTrue(loaded(tip).startsWith("javascript:insert_health_program_comment_body(" + mine.id + ", '"
                + java.net.URLEncoder.encode("今天走了一万两千步") + "', '" + java.net.URLEncoder.encode("小胖") + "'"));
        assertEquals("", ((android.widget.TextView) view(tip, "tip_edit_text_comment")).getText().toString());

        comment(tip, url + "comment/" + mine.id + "/reply/", "加油");
        assertEquals(mine.id, server.programs.comments.get(1).replyTo);
        String page = fetch(url);
        assertTrue(page.contains("小胖：今天走了一万两千步"));
        assertTrue(page.contains("小胖 回复 小胖：加油"));

        assertTrue(tip.handleURL(BackendServer.HOST + "/webapp/health_program/10/share_program/"));
        waitFor("the share choices", () -> shareDialog(tip) != null);
    }

    @Test
    public void aReplyToAnotherUsersCommentReachesThatUsersMessageCentre() throws Exception {
        ProgramsApi.Comment theirs = new ProgramsApi.Comment();
        theirs.id = 4001;
        theirs.programId = 10;
        theirs.tipId = 1003;
        theirs.user = "@mat@13800000150";
        theirs.commentator = "小美";
        theirs.content = "晚饭只吃了沙拉";
        server.programs.comments.add(theirs);
        loggedIn(PHONE);
        subscribed(10, "小胖", "72.0").subscribedAt -= 2 * DAY;
        HealthProgramTipActivity tip = openTipFromList("21天减肥计划");
        comment(tip, BackendServer.HOST + "/webapp/health_program/10/tip/1003/comment/4001/reply/", "一起加油");

        loggedIn("13800000150");
        MessageActivity messages = open(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        waitFor("the reply in the message centre", () -> visibleTexts(messages.getWindow().getDecorView())
                .contains("小胖回复了您的评论：一起加油"));
    }

    // ---- 4. Records ----

    @Test
    public void aBabyWeightRecordIsSavedAndTheTipPageShowsIt() throws Exception {
        loggedIn(PHONE);
        ProgramsApi.Subscription s = subscribed(9, "朵朵", "");
        HealthProgramTipActivity tip = openTipFromList("宝宝养育计划");
        assertTrue(tip.handleURL(BackendServer.HOST + "/webapp/health_program/9/tip/903/record/"));
        Intent intent = waitForStart(HealthProgramBabyWeightActivity.class);
        assertEquals(133, shadowOf(tip).getNextStartedActivityForResult().requestCode);

        HealthProgramBabyWeightActivity record = open(intent);
        click(record, "baby_weight_relative_layout_weight");
        ((NumberPickerDialog) ShadowDialog.getLatestDialog()).onOk("04.6");
        waitFor("the record", record::isFinishing);
        assertEquals("4.6", s.records.get(40));

        shadowOf(tip).receiveResult(intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertEquals("javascript:refresh_health_program_today_record(41, '3.4', '5.7', '4.6');", loaded(tip));
    }

    // ---- 4, 5. Lose-weight record and ranking ----

    @Test
    public void aWeightRecordReturnsToTheTipPageAndTheRankingComesFromTheRecords() throws Exception {
        loggedIn(PHONE);
        ProgramsApi.Subscription me = subscribed(10, "小胖", "72.0");
        me.subscribedAt -= 7 * DAY;
        otherJoined("小美", "60.0", "59.0");
        otherJoined("大壮", "90.0", "89.5");
        HealthProgramTipActivity tip = openTipFromList("21天减肥计划");
        assertTrue(tip.handleURL(BackendServer.HOST + "/webapp/health_program/10/tip/1004/record/"));
        Intent intent = waitForStart(LoseWeightRecordActivity.class);
        LoseWeightRecordActivity record = open(intent);
        click(record, "loseweightrecord_tv_weight");
        ((NumberPickerDialog) ShadowDialog.getLatestDialog()).onOk("070.0");
        waitFor("the record", record::isFinishing);
        assertEquals("70.0", me.records.get(7));
        shadowOf(tip).receiveResult(intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertEquals("javascript:refresh_health_program_weight_record('70.0', '比初始体重减少了2.0公斤')", loaded(tip));

        LoseWeightRankingActivity ranking = open(waitForStart(LoseWeightRankingActivity.class));
        waitFor("the ranking", () -> row(ranking, "大壮") != null);
        assertEquals(java.util.Arrays.asList("1", "小胖", "-2.0公斤"), visibleTexts(row(ranking, "小胖")));
        assertEquals(java.util.Arrays.asList("2", "小美", "-1.0公斤"), visibleTexts(row(ranking, "小美")));
        assertEquals(java.util.Arrays.asList("3", "大壮", "-0.5公斤"), visibleTexts(row(ranking, "大壮")));
    }

    @Test
    public void theFinalRankingOffersOnceMoreWhichEndsTheRoundForANewOne() throws Exception {
        loggedIn(PHONE);
        ProgramsApi.Subscription me = subscribed(10, "小胖", "72.0");
        me.subscribedAt -= 20 * DAY;
        me.records.put(20, "68.0");
        HealthProgramTipActivity tip = openTipFromList("21天减肥计划");
        assertTrue(tip.handleURL(BackendServer.HOST + "/webapp/health_program/10/tip/1006/rank_list/"));
        LoseWeightRankingActivity ranking = open(waitForStart(LoseWeightRankingActivity.class));
        waitFor("the final ranking", () -> view(ranking, "action_bar_button_navi").getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(ranking.getWindow().getDecorView()).contains("-4.0公斤"));

        click(ranking, "action_bar_button_navi");
        answerDialog(ranking, 1);
        LoseWeightSubscribeActivity join = open(waitForStart(LoseWeightSubscribeActivity.class));
        assertNull("the finished round is ended", server.programs.subscription(USER, 10));
        click(join, "loseweightsubscribe_tv_weight");
        ((NumberPickerDialog) ShadowDialog.getLatestDialog()).onOk("068.0");
        type(join, "loseweightsubscribe_et_nickname", "小胖");
        click(join, "loseweightsubscribe_btn_save");
        answerDialog(join, 0);
        waitFor("the new round", join::isFinishing);
        ProgramsApi.Subscription again = server.programs.subscription(USER, 10);
        assertEquals("068.0", again.initWeight);
        assertTrue(again.records.isEmpty());
    }

    @Test
    public void thePushedRankingRecordsNowAndGoesOnToTheTip() throws Exception {
        loggedIn(PHONE);
        ProgramsApi.Subscription me = subscribed(10, "小胖", "72.0");
        me.subscribedAt -= 2 * DAY;
        otherJoined("小美", "60.0", "59.0");
        SV.startService(RuntimeEnvironment.getApplication(), "local_tip");
        runReminderService();
        waitFor("the pushed tips", () -> HealthPlanLocalPushManager.getInstance().getPlanTip(1003) != null);
        Intent pushed = HealthPlanLocalPushManager.getInstance().getPlanTip(1003).getIntent(RuntimeEnvironment.getApplication());
        LoseWeightPushRankingActivity ranking = open(pushed);
        waitFor("the ranking", () -> row(ranking, "小美") != null);
        assertEquals(java.util.Arrays.asList("1", "小美", "-1.0公斤"), visibleTexts(row(ranking, "小美")));
        assertEquals(java.util.Arrays.asList("2", "小胖", "+0.0公斤"), visibleTexts(row(ranking, "小胖")));

        click(ranking, "loseweightranking_btn_record");
        Intent intent = waitForStart(LoseWeightRecordActivity.class);
        LoseWeightRecordActivity record = open(intent);
        click(record, "loseweightrecord_tv_weight");
        ((NumberPickerDialog) ShadowDialog.getLatestDialog()).onOk("070.5");
        waitFor("the record", record::isFinishing);
        assertEquals("70.5", me.records.get(2));
        assertNull("it returns at once", nextStarted());
        shadowOf(ranking).receiveResult(intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        HealthProgramTipActivity tip = open(waitForStart(HealthProgramTipActivity.class));
        assertTrue(ranking.isFinishing());
        assertEquals(BackendServer.HOST + "/webapp/health_program/10/tip/1003/", loaded(tip));
    }

    // ---- 6. Unsubscribe ----

    @Test
    public void unsubscribingFromTheTipListTakesTheProgrammeOffTheList() throws Exception {
        loggedIn(PHONE);
        subscribed(9, "朵朵", "");
        MessageFlow message = (MessageFlow) new MessageFlow().fromJSONString(
                "{\"type\":\"HEALTH_PROGRAM\",\"name\":\"宝宝养育计划\",\"content\":{\"id\":9,\"is_subscribe\":true}}");
        HealthPlanTipsActivity tips = open(message.getIntent(RuntimeEnvironment.getApplication()));
        assertEquals(BackendServer.HOST + "/webapp/health_program/9/history/",
                shadowOf(tips.getWebViewFragment().getWebView()).getLastLoadedUrl());

        click(tips, "action_bar_button_navi");
        answerDialog(tips, 0);
        Intent back = waitForStart(HealthProgramListActivity.class);
        assertNull(server.programs.subscription(USER, 9));
        HealthProgramListActivity list = open(back);
        waitFor("the list", () -> row(list, "宝宝养育计划") != null);
        assertNotNull(in(row(list, "宝宝养育计划"), "cell_recommend_button_subscribe"));
    }

    // ---- 7. Local reminders ----

    @Test
    public void theReminderDataIsHandedToItsListenerFetchedAndThenUnchanged() throws Exception {
        loggedIn(PHONE);
        subscribed(9, "朵朵", "");
        android.app.Application app = RuntimeEnvironment.getApplication();
        List<Object> fetched = new ArrayList<>();
        HealthPlanLocalPushManager.getInstance().getRemoteData(app, (data, e) -> fetched.add(data));
        waitFor("the fetched data", () -> fetched.size() == 1);
        assertFalse(((List<?>) fetched.get(0)).isEmpty());
        List<Object> unchanged = new ArrayList<>();
        HealthPlanLocalPushManager.getInstance().getRemoteData(app, (data, e) -> unchanged.add(data));
        assertEquals("the stored data, at once", ((List<?>) fetched.get(0)).size(), ((List<?>) unchanged.get(0)).size());
    }

    @Test
    public void theNextTipIsScheduledAndItsReminderOpensTheTip() throws Exception {
        loggedIn(PHONE);
        ProgramsApi.Subscription s = subscribed(9, "朵朵", "");
        android.app.Application app = RuntimeEnvironment.getApplication();
        SV.startService(app, "local_tip");
        runReminderService();
        waitFor("the tips to come", () -> HealthPlanLocalPushManager.getInstance().getPlanTip(904) != null);
        runReminderService();

        android.app.AlarmManager alarms = app.getSystemService(android.app.AlarmManager.class);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no reminder scheduled", alarm);
        assertEquals(s.subscribedAt / 1000 * 1000 + 50 * DAY, alarm.getTriggerAtMs(), 3600 * 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        app.sendBroadcast(fired);
        idle();
        runReminderService();                       // the reminder starts the service again for the next tip

        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("三个月的宝宝会抬头了吗？", String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        HealthProgramTipActivity tip = open(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(BackendServer.HOST + "/webapp/health_program/9/tip/904/", loaded(tip));
    }
}
