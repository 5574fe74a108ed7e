package me.garsavio.askdoc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.android.voicedemo.BaiduVoiceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.garsavio.askdoc.DoctorService.AddReg.AddRegListFragment;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegPayActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.DoctorPhoneAskPayActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.PhoneHistoryFragment;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryFragment;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicProblemsActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.FeedbackActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.MineProblemDetailActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.OthersProblemDetailActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.PatientProfileEditActivity40;
import me.garsavio.askdoc.DoctorService.AskDoctor.PatientProfileInfoActivity40;
import me.garsavio.askdoc.DoctorService.AskDoctor.SelectPatientInfoDialog;
import me.garsavio.askdoc.DoctorService.AskDoctor.SuggestionActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ProblemAssessActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ProblemLimitActivity;
import me.garsavio.askdoc.DoctorService.ServicePay.ClinicTextAskPayActivity;
import me.garsavio.askdoc.DoctorService.ThankDoctor.ThankDoctorActivity;
import me.garsavio.askdoc.DoctorService.ThankDoctor.ThankDoctorShareActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.askdoc.DoctorService.vip.MatPayGoodsActivity;
import me.garsavio.base.activity.ConfirmPhotoActivity;
import me.garsavio.payment.activity.PayViaWapActivity;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.data.UserProblem;
import me.garsavio.widget.widget.RefreshableListView;
import standin.AskApi;
import standin.BackendServer;
import standin.HealthRecordsApi;
import standin.ServicesApi;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ask-doctor jobs: ask, read and follow up, rate, thank, history, question limit, clinic Q&A, profiles, feedback. */
public class AskDoctorTest extends AppTestCase {
    private static final String PHONE = "13800000015";
    private static final String ASK = "MSG_ADD_QUESTION_REQ";

    /** A family member of the user, as the health records keep it. */
    private static HealthRecordsApi.Member member(int id, String name) {
        HealthRecordsApi.Member m = new HealthRecordsApi.Member();
        m.objectID = id;
        m.owner = PHONE;
        m.objectName = name;
        m.sex = "0";
        m.birthday = System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000;
        m.dimensionList = "1,2";
        server.healthRecords.members.put(id, m);
        return m;
    }

    /** The free-ask shortcut of the service tab opens the ask screen. */
    private static StartAskActivity openAsk() throws Exception {
        MainActivity2 main = home();
        click(main, "doc_service_layout_free_ask");
        StartAskActivity ask = open(waitForStart(StartAskActivity.class));
        waitFor("the persons", () -> ask.mPatientProfileInfoList != null);
        return ask;
    }

    private static void submit(StartAskActivity ask) {
        ask.getCYSupportActionBar().getNaviButton().performClick();
        idle();
    }

    /** Lets the delayed work of the main thread run (the detail screen sends 20 ms after a post). */
    private static void later() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Clicks the view showing a text in the activity's dialogs, or else in the popup or the activity. */
    private static void clickText(FragmentActivity a, String text) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && clickIn(((DialogFragment) f).getDialog().getWindow().getDecorView(), text)) {
                idle();
                return;
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && clickIn(popup.getContentView(), text)) {
            idle();
            return;
        }
        assertTrue("no " + text + " to click", clickIn(a.getWindow().getDecorView(), text));
        idle();
    }

    private static boolean clickIn(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.hasOnClickListeners() || c instanceof android.widget.CompoundButton) {
                    c.performClick();
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickIn(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }


    /** A question the user asked earlier about a member, as the stand-in keeps it. */
    private static AskApi.Question asked(String id, int objectID, String text) throws Exception {
        AskApi.Question q = new AskApi.Question();
        q.id = id;
        q.user = PHONE;
        q.objectID = String.valueOf(objectID);
        q.asks.add(new JSONObject().put("text", text).put("imgs", new org.json.JSONArray())
                .put("time", System.currentTimeMillis() - 3600000));
        server.ask.questions.put(id, q);
        return q;
    }

    /**
     * Every row a list shows, its header and footer rows included: the adapter the ListView itself
     * holds (a RefreshableListView's getAdapter() holds just its items).
     */
    private static ListAdapter shownRows(ListView list) {
        try {
            java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mAdapter");
            f.setAccessible(true);
            return (ListAdapter) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of every row a list shows, headers and footers included, in order. */
    private static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter rows = shownRows(list);
        for (int p = 0; p < rows.getCount(); p++) {
            out.addAll(visibleTexts(rows.getView(p, null, list)));
        }
        return out;
    }

    /** Whether a row of a thread still shows the spinner of a post being sent. */
    private static boolean sending(ListView list) {
        int id = list.getResources().getIdentifier("problem_item_pb_loading", "id", list.getContext().getPackageName());
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View spinner = list.getAdapter().getView(p, null, list).findViewById(id);
            if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** The first list on screen. */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a list holds an item that satisfies the test. */
    private static boolean hasRow(ListView list, java.util.function.Predicate<Object> which) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
            if (which.test(list.getItemAtPosition(p))) {
                return true;
            }
        }
        return false;
    }

    /** Taps the list row whose item satisfies the test (a RefreshableListView's positions count its header rows). */
    private static void tapRow(ListView list, java.util.function.Predicate<Object> which) {
        int headers = list instanceof RefreshableListView ? list.getHeaderViewsCount() : 0;
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (which.test(list.getItemAtPosition(p))) {
                list.performItemClick(list.getAdapter().getView(p, null, list), p + headers, list.getItemIdAtPosition(p));
                idle();
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    private static ListView historyList(FragmentActivity a) {
        return ((ProblemHistoryFragment) a.getSupportFragmentManager().findFragmentById(
                a.getResources().getIdentifier("problem_history_fragment", "id", a.getPackageName()))).getListView();
    }

    /** My questions, as the user centre's history opens them, then the row of one question. */
    private static MineProblemDetailActivity openQuestion(String id) throws Exception {
        ProblemHistoryActivity600 history = open(new Intent("me.garsavio.GarsavioIntent.PROBLEM_HISTORY")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ListView list = historyList(history);
        java.util.function.Predicate<Object> row = o -> o instanceof UserProblem && id.equals(((UserProblem) o).getProblemId());
        waitFor("the history", () -> hasRow(list, row));
        tapRow(list, row);
        MineProblemDetailActivity detail = follow();
        waitFor("the thread", () -> rowTexts(threadList(detail)).size() > 0);
        // the asking person comes in after the thread; a follow-up needs it
        waitFor("the person", () -> view(detail, "input_bottom_bar_cb_showHealthDataToDoctor").getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The posts of a problem screen, as its list shows them. */
    private static ListView threadList(Activity a) throws Exception {
        Class<?> c = a.getClass();
        while (c.getSuperclass() != null && !c.getSimpleName().equals("RefreshableNLoadMoreListActivity40")) {
            c = c.getSuperclass();
        }
        java.lang.reflect.Field f = c.getDeclaredField("mCommonListView");
        f.setAccessible(true);
        return ((me.garsavio.base.view.CommonRefreshableListView) f.get(a)).getListView();
    }

    @Test
    public void askingIsRefusedWithoutAPersonWithShortTextAndWithoutTheService() throws Exception {
        loggedIn(PHONE);
        StartAskActivity fromReward = open(new Intent(RuntimeEnvironment.getApplication(), StartAskActivity.class)
                .putExtra("hp12", "手上起了很多小红点，很痒"));                        // as the reward detail sends its text
        assertEquals("手上起了很多小红点，很痒", ((TextView) view(fromReward, "start_ask_edit_content")).getText().toString());
        fromReward.finish();
        StartAskActivity ask = openAsk();
        type(ask, "start_ask_edit_content", "孩子发烧三天了，一直不退怎么办");
        submit(ask);
        assertEquals("请先选择为谁提问", lastToast());

        member(7001, "妈妈");
        ask.finish();
        StartAskActivity again = openAsk();
        click(again, "start_ask_tv_target_user");
        clickText(again, "妈妈");
        assertEquals("为妈妈提问", ((TextView) view(again, "start_ask_tv_target_user")).getText().toString());
        type(again, "start_ask_edit_content", "头疼");
        submit(again);
        assertEquals("问题描述太短了，请至少输入10个字", lastToast());

        type(again, "start_ask_edit_content", "孩子发烧三天了，一直不退怎么办");
        submit(again);
        waitFor("the service check", () -> dialogTexts(again).contains("购买服务"));
        clickText(again, "前去购买");
        Intent buy = nextStarted();
        assertEquals(MatPayGoodsActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(server.ask.questions.isEmpty());
    }

    @Test
    public void aQuestionWithPhotoVoiceAndHealthDataIsStoredAndOpens() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        server.ask.grant(PHONE, ASK);
        StartAskActivity ask = openAsk();
        click(ask, "start_ask_tv_target_user");
        clickText(ask, "妈妈");

        type(ask, "start_ask_edit_content", "最近手臂起了红疹，很痒，");
                click(ask, "start_ask_rb_voice");
        idle();
        String text = ((TextView) view(ask, "start_ask_edit_content")).getText().toString();
        assertTrue(text, text.contains(BaiduVoiceUtils.TEST_RESULT));

        click(ask, "start_ask_rb_picture");
        clickText(ask, "从相册中选取");
        Intent pick = shadowOf(ask).peekNextStartedActivityForResult().intent;
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("rash.jpg"))));
        idle();
        Intent confirm = shadowOf(ask).peekNextStartedActivityForResult().intent;
        assertEquals(ConfirmPhotoActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(ask).receiveResult(confirm, Activity.RESULT_OK, confirm);
        idle();

        ((android.widget.CheckBox) view(ask, "start_ask_cb_showHealthDataToDoctor")).setChecked(true);
        submit(ask);
        waitFor("the question", () -> !server.ask.questions.isEmpty());
        List<String> opened = new ArrayList<>();
        Intent[] toPage = new Intent[1];
        waitFor("the question's page", () -> {
            for (Intent i; (i = nextStarted()) != null; ) {
                opened.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
                toPage[0] = opened.get(opened.size() - 1).equals(MineProblemDetailActivity.class.getName()) ? i : toPage[0];
            }
            return opened.contains(MineProblemDetailActivity.class.getName());
        });
        assertTrue(opened.toString(), opened.contains("me.garsavio.GarsavioIntent.ACTION_USERCENTER")
                && opened.contains("me.garsavio.GarsavioIntent.PROBLEM_HISTORY"));

        AskApi.Question q = server.ask.questions.values().iterator().next();
        JSONObject first = q.asks.get(0);
        assertEquals(text, first.getString("text"));
        assertEquals(1, first.getJSONArray("imgs").length());
        assertTrue(first.getJSONArray("imgs").getJSONObject(0).getString("url").startsWith(server.HOST + "/media/upload/"));
        assertEquals("7001", q.objectID);
        assertEquals("0", q.isShowHealthData);
        assertEquals(q.id, toPage[0].getStringExtra("f1"));
        MineProblemDetailActivity page = open(toPage[0]);
        waitFor("the question on its page", () -> rowTexts(threadList(page)).contains(text));
    }

    @Test
    public void aThreadShowsFollowUpsAndTheDoctorsAnswerOnceGiven() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        asked("5101", 7001, "孩子发烧三天了，一直不退怎么办");
        MineProblemDetailActivity detail = openQuestion("5101");
        assertTrue(rowTexts(threadList(detail)).contains("孩子发烧三天了，一直不退怎么办"));

        type(detail, "input_bottom_bar_et_input", "今天早上量了38度5");
        click(detail, "input_bottom_bar_button_send");
        later();
        AskApi.Question q = server.ask.questions.get("5101");
        waitFor("the follow-up", () -> q.asks.size() == 2);
        assertEquals("今天早上量了38度5", q.asks.get(1).getString("text"));
        waitFor("the reload", () -> rowTexts(threadList(detail)).contains("今天早上量了38度5") && !sending(threadList(detail)));

        click(detail, "input_bottom_bar_rb_picture");
        clickText(detail, "从相册中选取");
        Intent pick = shadowOf(detail).peekNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("rash.jpg"))));
        Intent confirm = shadowOf(detail).peekNextStartedActivityForResult().intent;
        assertEquals(ConfirmPhotoActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(detail).receiveResult(confirm, Activity.RESULT_OK, confirm);
        later();
        waitFor("the photo", () -> q.asks.size() == 3);
        String url = q.asks.get(2).getJSONArray("imgs").getJSONObject(0).getString("url");
        assertTrue(url, url.startsWith(BackendServer.HOST + "/media/upload/"));

        waitFor("the photo's commit to return", () -> !sending(threadList(detail)));
        synchronized (q) {                                                        // the stand-in answers the first only after the second is written
            type(detail, "input_bottom_bar_et_input", "吃了退烧药");
            click(detail, "input_bottom_bar_button_send");
            later();
            type(detail, "input_bottom_bar_et_input", "现在37度8");
            click(detail, "input_bottom_bar_button_send");
            later();
        }
        waitFor("both follow-ups", () -> {
            later();                                                              // the second goes out 20 ms after the first returns
            return q.asks.size() == 5;
        });
        later();
        assertEquals(5, q.asks.size());
        assertEquals(Arrays.asList("吃了退烧药", "现在37度8"), Arrays.asList(q.asks.get(3).getString("text"), q.asks.get(4).getString("text")));
        assertEquals(0, q.answers.size());

        server.ask.answer("5101", "2001", "王医生", "多喝水，物理降温，超过39度请就医");
        detail.finish();
        MineProblemDetailActivity again = openQuestion("5101");
        waitFor("the answer", () -> rowTexts(threadList(again)).contains("多喝水，物理降温，超过39度请就医"));
    }

    @Test
    public void aRatingWithTagsIsStoredAndAGoodOneOffersTheThanks() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        asked("5102", 7001, "孩子发烧三天了，一直不退怎么办");
        server.ask.answer("5102", "d1001", "王建国", "多喝水，物理降温，超过39度请就医");
        server.ask.questions.get("5102").status = 3;
        MineProblemDetailActivity detail = openQuestion("5102");
        waitFor("the rating button", () -> detail.getCYSupportActionBar().getNaviButton().getVisibility() == View.VISIBLE);
        assertEquals("评价", detail.getCYSupportActionBar().getNaviButton().getText().toString());
        detail.getCYSupportActionBar().getNaviButton().performClick();
        Intent toAssess = waitForStart(ProblemAssessActivity.class);
        assertEquals("王建国", toAssess.getStringExtra("f5"));
        ProblemAssessActivity assess = open(toAssess);
        waitFor("the tags", () -> dialogTexts(assess).isEmpty());

        click(assess, "problem_asess_rbtn_good");
        assertTrue(visibleTexts(view(assess, "problem_asess_layout_assess_detail")).contains("耐心细致"));
        clickText(assess, "耐心细致");
        type(assess, "problem_asess_edittext_content", "谢谢医生");
        assess.getCYSupportActionBar().getNaviButton().performClick();
        waitFor("the thanks offer", () -> dialogTexts(assess).contains("评价成功，要不要送医生一份心意？"));

        AskApi.Question q = server.ask.questions.get("5102");
        assertEquals("good", q.assessment.getString("level"));
        assertEquals("patient", q.assessment.getJSONArray("tag_keys").getString(0));
        assertEquals("谢谢医生", q.assessment.getString("remark"));
        assertEquals(4, q.status);
        assertTrue(visibleTexts(view(assess, "problemcomment_layout_follow")).contains("王建国"));
        click(assess, "problemcomment_btn_follow");
        waitFor("the follow", () -> server.doctors.follows.containsKey("@mat@" + PHONE)
                && server.doctors.follows.get("@mat@" + PHONE).contains("d1001"));

        clickText(assess, "去感谢");
        Intent thank = waitForStart(ThankDoctorActivity.class);
        assertEquals("d1001", thank.getStringExtra("f4"));
        assertEquals("5102", thank.getStringExtra("f1"));
    }

    private static final String PAYMENT_RESULT = "me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT";

    /** What the pay page reports once the user leaves it: paid or not. */
    private static void reportPayment(String orderId, boolean paid) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(PAYMENT_RESULT)
                .putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", paid)
                .putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID", orderId));
        idle();
    }

    @Test
    public void thankingADoctorStaysUnpaidUntilPaidThenOffersTheShare() throws Exception {
        loggedIn(PHONE);
        State.Order earlier = server.state.newOrder("@mat@13900000001", "reward_doctor", 20, false);
        earlier.details.put("doctor_id", "d1001");
        earlier.details.put("reward_words", "谢谢王医生的耐心解答");
        earlier.paid = true;

        FragmentActivity thank = open(new Intent(RuntimeEnvironment.getApplication(), ThankDoctorActivity.class)
                .putExtra("f4", "d1001").putExtra("f1", "5102"));
        ListView thanks = listIn(thank.getWindow().getDecorView());
        // the doctor's name comes with the doctor, apart from the thanks
        waitFor("the thanks", () -> rowTexts(thanks).contains("谢谢王医生的耐心解答") && rowTexts(thanks).contains("王建国医生收到的感谢"));
        List<String> seen = rowTexts(thanks);
        assertTrue(seen.toString(), seen.contains("一面锦旗\n20元"));

        clickText(thank, "一份大礼\n50元");
        type(thank, "thank_doctor_tv_message", "感谢王医生");
        click(thank, "thank_doctor_button_submit");
        Intent toPay = shadowOf(thank).peekNextStartedActivityForResult().intent;
        assertEquals(50, toPay.getIntExtra("g9", 0));
        FragmentActivity pay = open(toPay);
        waitFor("the payment info", () -> view(pay, "payment_button_pay").isShown());
        click(pay, "payment_button_pay");
        waitFor("the order", () -> server.state.orders.size() == 2);
        State.Order order = null;
        for (State.Order o : server.state.orders.values()) {
            order = o == earlier ? order : o;
        }
        assertEquals("reward_doctor", order.kind);
        assertEquals(50, order.cost);
        assertEquals("d1001", order.details.get("doctor_id"));
        assertEquals("感谢王医生", order.details.get("reward_words"));

        assertFalse(order.paid);
        waitForStart(PayViaWapActivity.class);
        assertFalse(pay.isFinishing());

        order.paid = true;
        State.Order paid = order;
        org.robolectric.shadows.ShadowToast.reset();
        reportPayment(paid.id, true);
        waitFor("the pay page to close", pay::isFinishing);
        assertEquals("支付成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(thank).receiveResult(toPay, Activity.RESULT_OK, null);
        Intent share = waitForStart(ThankDoctorShareActivity.class);
        ThankDoctorShareActivity shared = open(share);
        assertTrue(visibleTexts(shared.getWindow().getDecorView()).contains("您已成功感谢王建国医生，分享给朋友吧"));
    }

    /** The list of the tab fragment of a class in a tab screen. */
    private static ListView tabList(FragmentActivity a, Class<?> fragment) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == fragment) {
                return listIn(f.getView());
            }
        }
        throw new AssertionError("no tab " + fragment.getSimpleName());
    }

    @Test
    public void theServiceHistoryListsQuestionsRegistrationsAndPhoneOrdersAndDeletesAQuestion() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        asked("5101", 7001, "孩子发烧三天了，一直不退怎么办");
        asked("5102", 7001, "最近总是失眠，晚上睡不着");
        server.ask.answer("5102", "d1001", "王建国", "睡前不要看手机");
        State.Order phone = server.state.newOrder("@mat@" + PHONE, "inquiry", 100, true);
        phone.details.put("doctor_id", "d1001");
        phone.details.put("inquiry_time", "2026-12-20 10:00:00");
        phone.details.put("tel_no", PHONE);
        ServicesApi.AddReg reg = new ServicesApi.AddReg();
        reg.id = "6001";
        reg.user = "@mat@" + PHONE;
        reg.doctorId = "d1001";
        reg.text = "想挂王主任的专家号";
        reg.time = "2026-12-22";
        reg.cellphone = PHONE;
        reg.created = "2026-12-16";
        reg.status = "i";
        server.services.addRegs.put(reg.id, reg);

        ServiceHisTabActivity history = open(new Intent(RuntimeEnvironment.getApplication(), ServiceHisTabActivity.class)
                .putExtra("f0", "a"));
        ListView asks = tabList(history, ProblemHistoryFragment.class);
        waitFor("my questions", () -> rowTexts(asks).contains("最近总是失眠，晚上睡不着"));
        assertTrue(rowTexts(asks).contains("孩子发烧三天了，一直不退怎么办"));

        for (int p = 0; p < asks.getAdapter().getCount(); p++) {
            Object item = asks.getItemAtPosition(p);
            if (item instanceof UserProblem && "5101".equals(((UserProblem) item).getProblemId())) {
                asks.getOnItemLongClickListener().onItemLongClick(asks, null, p + asks.getHeaderViewsCount(), asks.getItemIdAtPosition(p));
            }
        }
        idle();
        // The delete question stands in the middle, as the list asks of the dialog.
        assertEquals(Gravity.CENTER, ShadowDialog.getLatestDialog().getWindow().getAttributes().gravity);
        clickText(history, "删除");
        waitFor("the deletion", () -> !server.ask.questions.containsKey("5101"));
        waitFor("the row to go", () -> !rowTexts(asks).contains("孩子发烧三天了，一直不退怎么办"));

        click(history, "service_his_tab_reserve");
        ListView regs = tabList(history, AddRegListFragment.class);
        waitFor("my registrations", () -> rowTexts(regs).toString().contains("王建国"));
        tapRow(regs, o -> o != null && !(o instanceof View));
        assertEquals(AddRegPayActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(history, "service_his_tab_phone");
        ListView phones = tabList(history, PhoneHistoryFragment.class);
        waitFor("my phone orders", () -> rowTexts(phones).toString().contains("王建国"));
        tapRow(phones, o -> o != null && !(o instanceof View));
        Intent resume = nextStarted();
        assertEquals(DoctorPhoneAskPayActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(phone.id, resume.getStringExtra("h14"));

        ProblemHistoryTabActivity tabs = open(new Intent(RuntimeEnvironment.getApplication(), ProblemHistoryTabActivity.class));
        waitFor("the badge", () -> view(tabs, "history_tab_text_badge").getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) view(tabs, "history_tab_text_badge")).getText().toString());
    }

    /** The limit page a queued question's history row opens. */
    private static ProblemLimitActivity openQueued(String id) throws Exception {
        ProblemHistoryActivity600 history = open(new Intent("me.garsavio.GarsavioIntent.PROBLEM_HISTORY")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ListView list = historyList(history);
        java.util.function.Predicate<Object> row = o -> o instanceof UserProblem && id.equals(((UserProblem) o).getProblemId());
        waitFor("the history", () -> hasRow(list, row));
        tapRow(list, row);
        ProblemLimitActivity limit = follow();
        waitFor("the limit info", () -> ((TextView) view(limit, "problem_limit_tv_header")).length() > 0);
        return limit;
    }

    @Test
    public void aQueuedQuestionOpensTheLimitPageOfItsCase() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        asked("5101", 7001, "孩子发烧三天了，一直不退怎么办").status = 9;
        asked("5102", 7001, "最近总是失眠，晚上睡不着").status = 10;
        server.state.prices.put("problem", 6);

        ProblemLimitActivity payCase = openQueued("5101");
        List<String> seen = visibleTexts(payCase.getWindow().getDecorView());
        assertTrue(seen.toString(), seen.contains("您有2个问题正在排队，开通会员或付费提问可立即获得解答"));
        assertTrue(seen.contains("付费提问"));
        assertFalse(seen.contains("开通会员"));
        click(payCase, "problem_limit_btn_pay_problem");
        Intent pay = nextStarted();
        assertEquals(ClinicTextAskPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("5101", pay.getStringExtra("hp19"));
        payCase.finish();

        ProblemLimitActivity vipCase = openQueued("5102");
        seen = visibleTexts(vipCase.getWindow().getDecorView());
        assertTrue(seen.contains("开通会员"));
        assertFalse(seen.contains("付费提问"));
        server.state.prices.put("vip:1", 20);
        click(vipCase, "problem_limit_btn_buy_vip");
        Intent vip = waitForStart(MatPayGoodsActivity.class);
        assertEquals(1, vip.getIntExtra("z4", 0));
        assertFalse(user().isVip());
    }

    /**
     * Ends a list's smooth scroll as the platform does once it has settled (under Robolectric a
     * smooth scroll reports its start but never settles).
     */
    private static void scrollEnded(ListView list) throws Exception {
        java.lang.reflect.Method report = android.widget.AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        report.invoke(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
    }

    /** Clicks the list row (or footer) showing a text. */
    private static void tapRowWithText(ListView list, String text) {
        ListAdapter rows = shownRows(list);
        for (int p = 0; p < rows.getCount(); p++) {
            View row = rows.getView(p, null, list);
            if (visibleTexts(row).contains(text)) {
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, p, rows.getItemId(p));
                }
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    @Test
    public void aClinicsQuestionsByTagTheirDetailTheSurveyAndAskingInTheClinic() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        server.ask.grant(PHONE, ASK);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())      // as the welcome screen does
                .sendBroadcast(new Intent("me.garsavio.GarsavioApp.ACTION_ALLOW_GPRS"));
        waitFor("the daily request", () -> DailyRequestManager.getInstance().getClinicList().get(1).getTagKeywordsList().size() > 0);
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("garsavio://launch/clinics/2/problems")));
        ClinicProblemsActivity clinic = follow();
        List<String> tabs = visibleTexts(view(clinic, "clinic_problems_layout_tabs"));
        assertEquals(java.util.Arrays.asList("最新", "发烧", "咳嗽"), tabs);
        ListView list = listIn(clinic.getWindow().getDecorView());
        waitFor("the clinic's questions", () -> rowTexts(list).contains("宝宝咳嗽一周了，晚上咳得厉害，有痰，怎么办？"));
        assertTrue(rowTexts(list).contains("孩子两岁，发烧38度5，精神还可以，需要马上去医院吗？"));
        assertFalse(rowTexts(list).toString().contains("血压150/95"));

        clickText(clinic, "发烧");
        waitFor("the tag's questions", () -> {
            scrollEnded(list);                                                    // the list scrolls back to the top first
            return !rowTexts(list).contains("宝宝咳嗽一周了，晚上咳得厉害，有痰，怎么办？");
        });
        tapRowWithText(list, "孩子两岁，发烧38度5，精神还可以，需要马上去医院吗？");
        OthersProblemDetailActivity other = follow();
        ListView thread = threadList(other);
        waitFor("the answer", () -> rowTexts(thread).contains("精神好可以先物理降温，多喝水；超过39度或精神差、抽搐请及时就医。"));

        tapRowWithText(thread, "满意度调查");
        Intent toSurvey = shadowOf(other).peekNextStartedActivityForResult().intent;
        assertEquals("ask_answer", toSurvey.getStringExtra("k1"));
        SuggestionActivity survey = open(toSurvey);
        type(survey, "suggestion_edittext_content", "回答很专业，希望多一些儿科医生");
        click(survey, "suggestion_button_submit");
        waitFor("the suggestion", survey::isFinishing);
        assertEquals("回答很专业，希望多一些儿科医生", server.ask.suggestions.get(0).getString("feedbackContent"));
        assertEquals(PHONE, server.ask.suggestions.get(0).getString("phoneNo"));
        shadowOf(other).receiveResult(toSurvey, shadowOf(survey).getResultCode(), null);
        assertFalse(rowTexts(thread).contains("满意度调查"));

        click(clinic, "clinic_problems_button_ask");
        StartAskActivity ask = open(waitForStart(StartAskActivity.class));
        waitFor("the persons", () -> ask.mPatientProfileInfoList != null);
        click(ask, "start_ask_tv_target_user");
        clickText(ask, "妈妈");
        type(ask, "start_ask_edit_content", "孩子发烧两天了，吃了退烧药又烧起来");
        submit(ask);
        waitFor("the question", () -> !server.ask.questions.isEmpty());
        JSONObject content = server.ask.questions.values().iterator().next().asks.get(0);
        assertEquals("2", content.getString("clinicNo"));
        assertEquals("儿科", content.getString("clinicName"));
    }

    @Test
    public void feedbackShowsTheThreadWithTheServicesReplyAndSendsAMessage() throws Exception {
        String device = me.garsavio.cyutil.os.DeviceUtils.getInstance(RuntimeEnvironment.getApplication()).getDeviceId();
        server.ask.replyFeedback(device, "您好，请问遇到了什么问题？");
        FeedbackActivity feedback = open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("h0", 1));
        ListView thread = threadList(feedback);
        waitFor("the thread", () -> rowTexts(thread).contains("您好，请问遇到了什么问题？"));

        type(feedback, "input_bottom_bar_et_input", "提问后一直没有医生回复");
        click(feedback, "input_bottom_bar_button_send");
        later();
        waitFor("the message", () -> server.ask.feedbacks.get(device).batches.size() == 2);
        waitFor("the message on screen", () -> rowTexts(thread).contains("提问后一直没有医生回复"));

        AskApi.Problem sent = server.ask.feedbacks.get(device);
        waitFor("the message's commit to return", () -> !sending(thread));
        synchronized (sent) {                                                     // the stand-in takes the first only after the second is written
            type(feedback, "input_bottom_bar_et_input", "还是没有回复");
            click(feedback, "input_bottom_bar_button_send");
            later();
            type(feedback, "input_bottom_bar_et_input", "麻烦看一下");
            click(feedback, "input_bottom_bar_button_send");
            later();
        }
        waitFor("both messages", () -> {
            later();                                                              // the second goes out 20 ms after the first returns
            return sent.batches.size() == 4;
        });
        later();
        assertEquals(4, sent.batches.size());
        int times = 0;
        for (JSONObject batch : sent.batches) {
            times += batch.getString("content").contains("还是没有回复") ? 1 : 0;
        }
        assertEquals("each message is sent once", 1, times);
    }

    @Test
    public void aPaidThreadTakesAProfileCreatedInTheChooserThenProfilesAreEditedAndDeleted() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        AskApi.Problem paid = new AskApi.Problem();
        paid.id = "9001";
        paid.user = "@mat@" + PHONE;
        paid.clinicNo = 3;
        paid.title = "最近血压偏高，头晕";
        paid.add("p", new org.json.JSONArray().put(new JSONObject().put("type", "text").put("text", "最近血压偏高，头晕")));
        server.ask.problems.put(paid.id, paid);
        openAsk().finish();                                                       // the persons, as an earlier ask left them

        MineProblemDetailActivity detail = open(new Intent("me.garsavio.GarsavioIntent.ACTION_VIEW_MY_PROBLEM")   // as a paid order's row does
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("f1", "9001").putExtra("h0", 1));
        ListView thread = threadList(detail);
        waitFor("the paid thread", () -> rowTexts(thread).contains("最近血压偏高，头晕"));
        waitFor("the profile row", () -> view(detail, "myproblem_layout_patient_profile").isShown());

        click(detail, "myproblem_layout_patient_profile");
        android.app.Dialog chooser = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            chooser = d instanceof SelectPatientInfoDialog ? d : chooser;
        }
        assertNotNull("the persons to choose from", chooser);
        // Robolectric prepares a managed dialog before creating it, where Android creates it first;
        // prepared again once created, it shows its rows as on a device.
        detail.onPrepareDialog(823, chooser);
        ListView persons = (ListView) chooser.findViewById(detail.getResources().getIdentifier("list_view", "id", detail.getPackageName()));
        assertTrue(rowTexts(persons).toString(), rowTexts(persons).get(0).startsWith("妈妈, 女"));
        tapRowWithText(persons, "+ 添加新的就诊人");
        Intent toEdit = shadowOf(detail).peekNextStartedActivityForResult().intent;
        PatientProfileEditActivity40 create = open(toEdit);
        waitFor("the form", () -> dialogTexts(create).isEmpty() && ((TextView) view(create, "patient_profile_tv_age")).length() > 0);
        type(create, "patient_profile_et_name", "爷爷");
        create.getCYSupportActionBar().getNaviButton().performClick();
        waitFor("the new profile", create::isFinishing);
        HealthRecordsApi.Member grandpa = null;
        for (HealthRecordsApi.Member m : server.healthRecords.members.values()) {
            grandpa = m.objectName.equals("爷爷") ? m : grandpa;
        }
        assertEquals("1", grandpa.sex);
        shadowOf(detail).receiveResult(toEdit, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(visibleTexts(view(detail, "myproblem_layout_patient_profile")).contains("爷爷,  男,  25"));
        click(detail, "myproblem_button_patient_profile_ok");
        later();
        waitFor("the profile post", () -> paid.batches.size() == 2);
        assertTrue(paid.batches.get(1).getString("content").contains("男,  25"));

        click(detail, "input_bottom_bar_rb_voice");
        View record = view(detail, "input_bottom_bar_button_record");
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        java.lang.reflect.Field file = record.getClass().getDeclaredField("mFileName");
        file.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((String) file.get(record))) {
            out.write(new byte[2048]);                                            // what the microphone recorded
        }
        long spoken = System.currentTimeMillis() + 2500;                          // the recorder times by the wall clock
        waitFor("the user to speak", () -> System.currentTimeMillis() > spoken);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 6000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        later();
        waitFor("the voice post (" + lastToast() + ")", () -> paid.batches.size() == 3);
        JSONObject voice = new org.json.JSONArray(paid.batches.get(2).getString("content")).getJSONObject(0);
        assertEquals("audio", voice.getString("type"));
        assertTrue(voice.getString("file").startsWith(BackendServer.HOST + "/media/upload/"));

        PatientProfileInfoActivity40 profiles = open(new Intent(RuntimeEnvironment.getApplication(), PatientProfileInfoActivity40.class));
        waitFor("the profiles", () -> visibleTexts(view(profiles, "patientprofile_linearlayout_content")).contains("爷爷"));
        clickText(profiles, "爷爷");
        Intent toChange = shadowOf(profiles).peekNextStartedActivityForResult().intent;
        PatientProfileEditActivity40 change = open(toChange);
        waitFor("the filled form", () -> "爷爷".equals(((TextView) view(change, "patient_profile_tv_arrow")).getText().toString()));
        assertTrue(((android.widget.RadioButton) view(change, "patient_profile_rb_male")).isChecked());
        click(change, "patient_profile_rb_female");
        change.getCYSupportActionBar().getNaviButton().performClick();
        waitFor("the change", change::isFinishing);
        assertEquals("0", grandpa.sex);
        java.util.Calendar born = java.util.Calendar.getInstance();
        born.setTimeInMillis(grandpa.birthday);
        born.add(java.util.Calendar.YEAR, 25);
        assertFalse("25 whole years kept", born.after(java.util.Calendar.getInstance()));

        ViewGroup rows = (ViewGroup) view(profiles, "patientprofile_linearlayout_content");
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (visibleTexts(rows.getChildAt(i)).contains("妈妈")) {
                rows.getChildAt(i).performLongClick();
            }
        }
        idle();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> !server.healthRecords.members.containsKey(7001));
        waitFor("the row to go", () -> !visibleTexts(rows).contains("妈妈"));
    }

    /** The number of times a text shows in a list. */
    private static int times(ListView list, String text) {
        int n = 0;
        for (String t : rowTexts(list)) {
            n += t.equals(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void anUnsentFollowUpIsKeptAndClearedOnceResent() throws Exception {
        loggedIn(PHONE);
        member(7001, "妈妈");
        AskApi.Question q = asked("5101", 7001, "孩子发烧三天了，一直不退怎么办");
        MineProblemDetailActivity detail = openQuestion("5101");
        q.status = 5;                                                             // closed meanwhile: follow-ups are refused
        type(detail, "input_bottom_bar_et_input", "今天早上量了38度5");
        click(detail, "input_bottom_bar_button_send");
        later();
        android.content.SharedPreferences unsent = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MineProblemDetailActivity361_unpost_problems", 0);
        waitFor("the refused post to be kept", () -> unsent.getString("5101", "").contains("今天早上量了38度5"));
        detail.finish();

        q.status = 1;
        MineProblemDetailActivity again = openQuestion("5101");
        ListView thread = threadList(again);
        waitFor("the kept post", () -> rowTexts(thread).contains("今天早上量了38度5"));
        for (int p = 0; p < thread.getAdapter().getCount(); p++) {
            View row = thread.getAdapter().getView(p, null, thread);
            if (visibleTexts(row).contains("今天早上量了38度5")) {
                View warning = row.findViewById(again.getResources().getIdentifier("problem_item_iv_warning", "id", again.getPackageName()));
                assertEquals(View.VISIBLE, warning.getVisibility());
                thread.getOnItemLongClickListener().onItemLongClick(thread, row, p + thread.getHeaderViewsCount(), p);   // a long press on it
                break;
            }
        }
        idle();
        clickText(again, "重新发送");
        later();
        waitFor("the resent post", () -> q.asks.size() == 2);
        assertEquals("今天早上量了38度5", q.asks.get(1).getString("text"));
        again.finish();

        MineProblemDetailActivity last = openQuestion("5101");
        ListView lastThread = threadList(last);
        waitFor("the thread", () -> times(lastThread, "今天早上量了38度5") > 0);
        later();
        assertEquals("shown once, from the server", 1, times(lastThread, "今天早上量了38度5"));
        assertEquals("[]", unsent.getString("5101", "[]"));
    }
}
