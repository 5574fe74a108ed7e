package me.garsavio.askdoc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.garsavio.askdoc.DoctorService.AddReg.AddRegDocHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorAskActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorDetailActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorRemarkActivity47;
import me.garsavio.askdoc.DoctorService.AskDoctor.Experts.SearchPage.SearchDialogFragment;
import me.garsavio.askdoc.DoctorService.ThankDoctor.ThankDoctorActivity;
import me.garsavio.askdoc.DoctorService.Topic.TopicListActivity;
import me.garsavio.askdoc.DoctorService.Topic.TopicRepliesActivity;
import me.garsavio.matdoctor.Modules.ReplyBoard.SendReplyActivity;
import me.garsavio.askdoc.DoctorService.DocServiceBannerInfo;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorSearchActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocMsgListActivity;
import me.garsavio.matdoctor.Activities.UserCenter.MyPersonalDoctorActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListFragment;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.R;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.data.ClinicDataManager;
import me.garsavio.model.datamanager.DataManager;
import me.garsavio.knowledge.ClinicsListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The job "find doctors", from the service tab's entries. */
public class FindDoctorsTest extends AppTestCase {

    @Test
    public void theServiceTabOpensTheDoctorListWithItsListFragment() throws Exception {
        loggedIn("13800000010");
        MainActivity2 main = home();
        click(main, "doc_service_layout_add_reg");
        DoctorListActivity list = open(waitForStart(DoctorListActivity.class));
        idle();
        DoctorListFragment fragment = (DoctorListFragment) list.getSupportFragmentManager()
                .findFragmentByTag(DoctorListFragment.class.getName());
        assertNotNull(fragment);
        assertTrue(fragment.isAdded());
    }

    @Test
    public void theFindDoctorListNarrowsByClinicAndSortsByRating() throws Exception {
        DoctorListActivity list = open(banner(DocServiceBannerInfo.TYPE_GRAPH));
        waitForRows(list, 12);
        clickFilter(list, "filter_layout_clinic", "内科");
        waitForRows(list, 3);
        assertEquals(Arrays.asList("王建国", "陈静", "郑海"), names(list));
        clickFilter(list, "filter_layout_sort", "评价最高");
        waitFor("the sorted list", () -> names(list).equals(Arrays.asList("郑海", "王建国", "陈静")));
    }

    @Test
    public void theAddRegListNarrowsByProvinceAndARowOpensTheDoctorsRegistration() throws Exception {
        loggedIn("13800000010");
        click(home(), "doc_service_layout_add_reg");
        DoctorListActivity list = open(waitForStart(DoctorListActivity.class));
        waitForRows(list, 8);
        clickFilter(list, "filter_layout_province", "浙江");
        waitFor("the Zhejiang doctors", () -> names(list).equals(Arrays.asList("陈静")));
        assertEquals("浙江", text(list, "filter_tv_province"));
        clickRow(list, 0);
        Intent started = waitForStart(AddRegDocHomeActivity.class);
        assertEquals("d1004", started.getStringExtra("f4"));
    }

    @Test
    public void theExpertiseWindowListsTheDoctorsGoodAtTheChosenExpertise() throws Exception {
        appStarted();
        DoctorListActivity list = open(banner(DocServiceBannerInfo.TYPE_GRAPH));
        waitForRows(list, 12);
        click(list, "filter_layout_goot_at");
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pick(list, (ListView) window.findViewById(id(list, "docservice_lv_kind_1")), "内科");
        pick(list, (ListView) window.findViewById(id(list, "docservice_lv_kind_2")), "高血压");
        waitFor("the doctors good at 高血压",
                () -> names(list).equals(Arrays.asList("王建国", "陈静", "赵伟", "郑海")));
        assertEquals("高血压", text(list, "filter_tv_good_at"));
    }

    @Test
    public void aSearchShowsTheMatchingDoctorsAndOneWithoutMatchTheEmptyState() throws Exception {
        DoctorListActivity list = open(banner(DocServiceBannerInfo.TYPE_GRAPH));
        waitForRows(list, 12);
        DoctorSearchActivity found = search(list, "糖尿病");
        waitFor("the matches", () -> names(found).equals(Arrays.asList("王建国", "陈静", "吴芳")));
        DoctorSearchActivity none = search(list, "牙周炎");
        waitFor("the empty state", () -> visibleTexts(view(none, "refreshable_listview_layout_loading"))
                .contains(none.getString(R.string.no_content)));
        assertTrue(names(none).isEmpty());
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        for (int i = 0; i < 15; i++) {
            server.doctors.doctors.add(server.doctors.doctor("d1009").put("id", "e" + i).put("name", "医生" + i));
        }
        DoctorListActivity list = open(banner(DocServiceBannerInfo.TYPE_GRAPH));
        waitForRows(list, 20);
        loadMore(list);
        waitForRows(list, 27);
        assertEquals("医生14", names(list).get(26));
    }

    @Test
    public void theVolunteerAndPrivateDoctorListsShowTheirOffers() throws Exception {
        loggedIn("13800000010");
        click(home(), "doc_service_layout_volunteer");
        DoctorListActivity volunteer = open(waitForStart(DoctorListActivity.class));
        waitFor("the volunteer doctors", () -> names(volunteer).equals(Arrays.asList("张明", "黄丽", "孙丽华", "马晓燕")));
        assertTrue(visibleTexts(row(volunteer, 0)).containsAll(Arrays.asList("15元", "原价：30元", "还剩3个机会")));
        assertTrue(visibleTexts(row(volunteer, 1)).contains("卖光了"));
        DoctorListActivity family = open(banner(DocServiceBannerInfo.TYPE_FAMILY_DOC));
        waitFor("the private doctors", () -> names(family).size() == 6);
        assertTrue(visibleTexts(row(family, 0)).contains("150元/周"));
    }


    // ---- The doctor page (J10) ----

    @Test
    public void theDoctorPageFromAListRowShowsTheDoctorAndFollowsAndUnfollows() throws Exception {
        withSession("13800000011");
        DoctorListActivity list = open(banner(DocServiceBannerInfo.TYPE_GRAPH));
        waitForRows(list, 12);
        clickRow(list, 0);
        ClinicDoctorHomeActivity page = open(waitForStart(ClinicDoctorHomeActivity.class));
        List<String> shown = Arrays.asList("王建国", "北京协和医院", "粉丝1260",
                "冬季是高血压的高发季节，大家平时是怎么控制血压的？", "24人参与讨论", "问题: 血压160/100，头晕，需要马上吃药吗？");
        waitFor("the doctor and his topic", () -> visibleTexts(page.getWindow().getDecorView()).containsAll(shown));
        click(page, "doctor_home_button_follow");
        waitFor("the follow", () -> server.doctors.followsDoctor("@mat@13800000011", "d1001"));
        waitFor("the unfollow button", () -> text(page, "doctor_home_button_follow").equals(page.getString(R.string.doctor_home_unfollow)));
        assertEquals("粉丝1261", text(page, "doctor_home_textview_fans"));
        click(page, "doctor_home_button_follow");
        waitFor("the unfollow", () -> !server.doctors.followsDoctor("@mat@13800000011", "d1001"));
        waitFor("the follow button", () -> text(page, "doctor_home_button_follow").equals(page.getString(R.string.doctor_follow_add)));
    }

    @Test
    public void aDeepLinkOpensTheDoctorWithCredentialsAndReviews() throws Exception {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("garsavio://launch/doctor/d1001")));
        ClinicDoctorHomeActivity page = open(waitForStart(ClinicDoctorHomeActivity.class));
        waitFor("the doctor", () -> text(page, "doctor_home_textview_name").equals("王建国"));
        click(page, "doctor_home_textview_detail");
        ClinicDoctorDetailActivity credentials = open(waitForStart(ClinicDoctorDetailActivity.class));
        waitFor("the credentials", () -> visibleTexts(view(credentials, "doctor_detail_layout_extra_info"))
                .containsAll(Arrays.asList("执业证书", "已认证", "北京协和医院（三甲）")));
        waitFor("the reviews entry", () -> view(page, "doctor_home_layout_problem").getVisibility() == View.VISIBLE);
        click(page, "doctor_home_layout_problem");
        ClinicDoctorRemarkActivity47 reviews = open(waitForStart(ClinicDoctorRemarkActivity47.class));
        assertEquals("王建国医生推荐指数", reviews.getTitle().toString());
        waitFor("the reviews", () -> listTexts(reviews).containsAll(Arrays.asList(
                "98%", "问题: 血压160/100，头晕，需要马上吃药吗？", "问题: 糖尿病患者能吃水果吗？", "满意", "很满意")));
    }

    @Test
    public void theDoctorPagesButtonsLeadToAskPhoneRegistrationAndThanks() throws Exception {
        ClinicDoctorHomeActivity page = open(new Intent(RuntimeEnvironment.getApplication(), ClinicDoctorHomeActivity.class)
                .putExtra("f4", "d1001"));
        waitFor("the doctor", () -> text(page, "doctor_home_textview_name").equals("王建国"));
        assertEquals(Arrays.asList("f4=d1001", "z4=true"), extras(clicked(page, "doctor_home_linearlayout_text_ask",
                ClinicDoctorAskActivity.class), "f4", "z4"));
        assertEquals(Arrays.asList("f4=d1001", "z4=false"), extras(clicked(page, "doctor_home_linearlayout_phone_ask",
                ClinicDoctorAskActivity.class), "f4", "z4"));
        assertEquals(Arrays.asList("f4=d1001"), extras(clicked(page, "doctor_home_layout_add_reg",
                AddRegDocHomeActivity.class), "f4"));
        assertEquals(Arrays.asList("f4=d1001"), extras(clicked(page, "doctor_home_textview_thanks",
                ThankDoctorActivity.class), "f4"));
        click(page, "doctor_home_button_follow");
        assertEquals("me.garsavio.GarsavioIntent.ACTION_LOGIN", nextStarted().getAction());
    }

    @Test
    public void aServiceTheDoctorDoesNotOfferIsRefusedWithAToast() throws Exception {
        ClinicDoctorHomeActivity page = open(new Intent(RuntimeEnvironment.getApplication(), ClinicDoctorHomeActivity.class)
                .putExtra("f4", "d1005"));
        waitFor("the doctor", () -> text(page, "doctor_home_textview_name").equals("刘洋"));
        assertEquals("", text(page, "doctor_home_textview_phone_price"));
        click(page, "doctor_home_linearlayout_phone_ask");
        assertEquals("刘洋医生暂时未提供电话咨询服务", lastToast());
        assertNull(nextStarted());
    }

    @Test
    public void aHomeRecommendationOpensTheDoctorPage() throws Exception {
        MainActivity2 main = home();
        ViewGroup famous = (ViewGroup) view(main, "recommentd_doctors_ll");
        waitFor("the recommended doctors", () -> famous.getChildCount() > 0);
        View first = famous.getChildAt(0);
        String name = ((TextView) first.findViewById(id(main, "doctor_name"))).getText().toString();
        first.performClick();
        ClinicDoctorHomeActivity page = open(waitForStart(ClinicDoctorHomeActivity.class));
        waitFor("the doctor", () -> text(page, "doctor_home_textview_name").equals(name));
    }


    // ---- Topics (J16) ----

    @Test
    public void aDoctorsTopicShowsItsRepliesPageByPageAndTakesSupportAndAReply() throws Exception {
        withSession("13800000012");
        ClinicDoctorHomeActivity page = open(new Intent(RuntimeEnvironment.getApplication(), ClinicDoctorHomeActivity.class)
                .putExtra("f4", "d1001"));
        waitFor("the doctor's topic and name", () -> view(page, "doctor_home_layout_topic").getVisibility() == View.VISIBLE
                && "王建国".equals(((TextView) view(page, "doctor_home_textview_name")).getText().toString()));
        click(page, "doctor_home_layout_topic");
        TopicListActivity topics = open(waitForStart(TopicListActivity.class));
        assertEquals("王建国医生话题讨论", topics.getTitle().toString());
        waitFor("the topics", () -> listTexts(topics).containsAll(Arrays.asList(
                "冬季是高血压的高发季节，大家平时是怎么控制血压的？", "糖尿病患者的早餐应该怎么吃？欢迎分享你的经验。")));
        clickRow(topics, 0);
        TopicRepliesActivity replies = open(waitForStart(TopicRepliesActivity.class));
        waitFor("the first page", () -> listTexts(replies).contains("王建国医生"));
        assertFalse(listTexts(replies).contains("每天坚持散步半小时，血压稳定多了。（1）"));
        loadMore(replies);
        waitFor("the second page", () -> listTexts(replies).contains("每天坚持散步半小时，血压稳定多了。（1）"));

        View header = row(replies, 0);
        assertEquals("36", ((TextView) header.findViewById(id(replies, "topic_tv_support_detail"))).getText().toString());
        header.findViewById(id(replies, "topic_layout_support")).performClick();
        waitFor("the support", () -> "37".equals(((TextView) header.findViewById(id(replies, "topic_tv_support_detail")))
                .getText().toString()));
        assertTrue(server.doctors.supports.get("501").contains("@mat@13800000012"));

        type(replies, "topic_edittext_reply", "我每天也量血压。");
        click(replies, "topic_button_reply");
        waitFor("the new reply", () -> listTexts(replies).contains("我每天也量血压。"));
        assertEquals("13800000012", last(server.doctors.comments).getString("nickname"));
    }

    @Test
    public void aReplyToAReplyQuotesItAndTheReplyBoardPostsToATopic() throws Exception {
        withSession("13800000013");
        TopicRepliesActivity replies = open(new Intent(RuntimeEnvironment.getApplication(), TopicRepliesActivity.class)
                .putExtra("topic_id", "503").putExtra("topic_content", "孩子反复咳嗽，家长最需要注意什么？"));
        waitFor("the replies", () -> listTexts(replies).contains("注意观察孩子夜间是否咳嗽加重。"));
        row(replies, 1).findViewById(id(replies, "topic_replies_button_reply")).performClick();
        type(replies, "topic_edittext_reply", "晚上睡前少喝水有用吗？");
        click(replies, "topic_button_reply");
        waitFor("the quoted reply", () -> listTexts(replies).contains("晚上睡前少喝水有用吗？"));
        assertEquals("注意观察孩子夜间是否咳嗽加重。", last(server.doctors.comments).getString("refer"));
        // the next comment quotes nothing
        type(replies, "topic_edittext_reply", "谢谢大家");
        click(replies, "topic_button_reply");
        waitFor("the plain comment", () -> listTexts(replies).contains("谢谢大家"));
        assertEquals("", last(server.doctors.comments).getString("refer"));

        SendReplyActivity send = open(new Intent(RuntimeEnvironment.getApplication(), SendReplyActivity.class)
                .putExtra("z4", "topic").putExtra("main_id1", 503).putExtra("main_id2", -1).putExtra("reply_id", -1));
        type(send, "reply_edit_content", "谢谢医生的建议。");
        send.getCYSupportActionBar().getNaviButton().performClick();
        waitFor("the posted reply", () -> send.isFinishing());
        assertEquals("谢谢医生的建议。", last(server.doctors.comments).getString("content"));
        TopicRepliesActivity again = open(new Intent(RuntimeEnvironment.getApplication(), TopicRepliesActivity.class)
                .putExtra("topic_id", "503"));
        waitFor("the reply on the topic", () -> listTexts(again).contains("谢谢医生的建议。"));
    }


    // ---- Doctor messages (J15) ----

    @Test
    public void myFollowedDoctorsMessagesAndTopicsShowInTheirFeed() throws Exception {
        appStarted();
        withSession("13800000014");
        server.doctors.follows.computeIfAbsent("@mat@13800000014", k -> new HashSet<>()).add("d1003");
        server.doctors.messages.put("d1003", new ArrayList<>(Arrays.asList(new JSONObject().put("id", "m1")
                .put("type", "text").put("content", "天气转凉，注意给孩子添衣。")
                .put("created_time", "12-10 08:00").put("real_time", "2026-12-10 08:00:00"))));
        // "我的医生", the one host of the followed-doctor list (the drawer with its button is never built).
        MyPersonalDoctorActivity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyPersonalDoctorActivity.class));
        waitFor("my doctor", () -> listTexts(mine).containsAll(Arrays.asList("张明", "儿科", "天气转凉，注意给孩子添衣。")));
        row(mine, 0).findViewById(id(mine, "my_doc_container_rl")).performClick();
        FamilyDocMsgListActivity feed = open(waitForStart(FamilyDocMsgListActivity.class));
        waitFor("the feed", () -> listTexts(feed).containsAll(Arrays.asList(
                "孩子反复咳嗽，家长最需要注意什么？", "天气转凉，注意给孩子添衣。")));
        clickRow(feed, 0);
        assertEquals("503", waitForStart(TopicRepliesActivity.class).getStringExtra("topic_id"));
    }

    @Test
    public void aPrivateDoctorsFeedShowsAndAnUnrelatedDoctorsFeedIsEmpty() throws Exception {
        withSession("13800000015");
        server.doctors.privateDoctors.computeIfAbsent("@mat@13800000015", k -> new HashSet<>()).add("d1007");
        FamilyDocMsgListActivity feed = open(new Intent(RuntimeEnvironment.getApplication(), FamilyDocMsgListActivity.class)
                .putExtra("f4", "d1007").putExtra("f5", "赵伟").putExtra("f2", 10));
        waitFor("the feed", () -> listTexts(feed).contains("运动后心慌，是正常的吗？"));
        FamilyDocMsgListActivity other = open(new Intent(RuntimeEnvironment.getApplication(), FamilyDocMsgListActivity.class)
                .putExtra("f4", "d1011").putExtra("f5", "郑海").putExtra("f2", 3));
        waitFor("the empty feed", () -> visibleTexts(other.getWindow().getDecorView()).contains(other.getString(R.string.no_content)));
        assertTrue(names(other).isEmpty());
    }


    // ---- Clinics (clinics list and picker) ----

    @Test
    public void theClinicsListShowsEachClinicWithItsTagsAndOpensTheClinic() throws Exception {
        appStarted();
        // Opened as the knowledge home's clinics entry opens it (that fragment is hosted nowhere).
        ClinicsListActivity clinics = open(new Intent(RuntimeEnvironment.getApplication(), ClinicsListActivity.class));
        List<String> texts = visibleTexts(view(clinics, "clinics_list_container"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("妇产科", "儿科", "发烧", "咳嗽", "内科", "高血压", "脑神经科")));
        ViewGroup container = (ViewGroup) view(clinics, "clinics_list_container");
        View children = container.getChildAt(1);
        tagged(children, "发烧").performClick();
        Intent tag = nextStarted();
        assertEquals(Arrays.asList("f2=2", "f3=儿科", "z7=发烧"), extras(tag, "f2", "f3", "z7"));
        container.getChildAt(2).performClick();
        assertEquals(Arrays.asList("f2=3", "f3=内科"), extras(nextStarted(), "f2", "f3"));
    }

    // ---- helpers ----

    /** A logged-in user whose REST session (the second login, run after the first) is there. */
    private static void withSession(String phone) throws Exception {
        loggedIn(phone);
        idle();
    }

    private static View tagged(View root, Object tag) {
        View v = root.findViewWithTag(tag);
        assertNotNull("no view tagged " + tag, v);
        return v;
    }

    private static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }

    /** Taps the list's load-more footer, its last row (its getAdapter() holds just the items, so read the ListView's own). */
    private static void loadMore(Activity a) throws Exception {
        ListView lv = listView(a);
        Field adapter = AbsListView.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        ListAdapter rows = (ListAdapter) adapter.get(lv);
        View footer = rows.getView(rows.getCount() - 1, null, lv);
        ((ViewGroup) footer).getChildAt(0).performClick();
        idle();
    }

    private static String text(Activity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    /** Clicks a view and returns the intent of the activity it started. */
    private static Intent clicked(Activity a, String idName, Class<?> started) throws Exception {
        click(a, idName);
        return waitForStart(started);
    }

    private static List<String> extras(Intent intent, String... keys) {
        List<String> out = new ArrayList<>();
        for (String key : keys) {
            out.add(key + "=" + intent.getExtras().get(key));
        }
        return out;
    }

    /**
     * What the app does at start once the user allows the network (MatDoctorApp.onUserAllowGPRS):
     * the daily request is fetched.
     */
    private static void appStarted() throws Exception {
        // The data managers share one scheduler, made with the first application that asked; a
        // process of this test's application makes its own.
        Field scheduler = DataManager.class.getDeclaredField("sScheduler");
        scheduler.setAccessible(true);
        scheduler.set(null, null);
        DailyRequestManager.getInstance().getRemoteData(RuntimeEnvironment.getApplication(), null);
        waitFor("the daily request", () -> !DailyRequestManager.getInstance().getDocGoodAtList().isEmpty());
        // The clinic list is read once a process; a fresh process reads it from this daily request.
        Field cached = ClinicDataManager.class.getDeclaredField("sClinicsList");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** Searches from the list's search button, as the user does, and opens the search screen. */
    private static DoctorSearchActivity search(DoctorListActivity list, String query) throws Exception {
        list.getCYSupportActionBar().getNaviImgBtn().performClick();
        idle();
        SearchDialogFragment dialog = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchDialogFragment) {
                dialog = (SearchDialogFragment) f;
            }
        }
        assertNotNull("no search dialog", dialog);
        EditText input = (EditText) dialog.getDialog().findViewById(id(list, "experts_search_text_content"));
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return open(waitForStart(DoctorSearchActivity.class));
    }

    /** The view of an item of the list: its adapter holds just the items, the header and footer rows aside. */
    private static View row(Activity a, int item) {
        ListView lv = listView(a);
        return lv.getAdapter().getView(item, null, lv);
    }

    /** Taps an item of the list: the list's positions count its header rows. */
    private static void clickRow(Activity a, int item) {
        ListView lv = listView(a);
        lv.performItemClick(row(a, item), item + lv.getHeaderViewsCount(), lv.getAdapter().getItemId(item));
        idle();
    }

    /** The texts of every item of the list, as each row shows them. */
    private static List<String> listTexts(Activity a) {
        ListView lv = listView(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.addAll(visibleTexts(row(a, i)));
        }
        return out;
    }

    /** Picks the entry with this text in a list of a popup. */
    private static void pick(Activity a, ListView lv, String entry) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (visibleTexts(row).contains(entry)) {
                lv.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** The intent a service-tab banner of this type opens. */
    private static Intent banner(String type) {
        DocServiceBannerInfo info = new DocServiceBannerInfo();
        info.type = type;
        return info.getIntent(RuntimeEnvironment.getApplication());
    }

    private static ListView listView(Activity a) {
        return (ListView) view(a, "refreshable_listview_listview");
    }

    /** The doctor names of the list's rows, as each row shows them. */
    private static List<String> names(Activity a) {
        ListView lv = listView(a);
        ListAdapter adapter = lv.getAdapter();
        List<String> out = new ArrayList<>();
        if (adapter == null || lv.getVisibility() != View.VISIBLE) {
            return out;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = row(a, i).findViewById(a.getResources().getIdentifier("experts_textview_name", "id",
                    a.getPackageName()));
            out.add(name.getText().toString());
        }
        return out;
    }

    private static void waitForRows(Activity a, int count) throws Exception {
        waitFor(count + " rows", () -> names(a).size() == count);
    }

    /** Opens a filter of the filter bar and picks the entry with this text. */
    private static void clickFilter(Activity a, String layout, String entry) {
        click(a, layout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick(a, (ListView) popup.getContentView().findViewById(id(a, "filter_spinner_list")), entry);
    }
}
