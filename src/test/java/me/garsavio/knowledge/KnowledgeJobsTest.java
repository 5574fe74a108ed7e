package me.garsavio.knowledge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.knowledge.data.SymptomManager;
import me.garsavio.knowledge.laboratory.LabReportActivity;
import me.garsavio.knowledge.laboratory.LabSelectionActivity;
import me.garsavio.knowledge.laboratory.LaboratoryActivity;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.nearby.NearbyDoctorsActivity;
import me.garsavio.knowledge.nearby.NearbyHospitalActivity;
import me.garsavio.knowledge.nearby.NearbyTabActivity;
import me.garsavio.knowledge.selfcheck.GroupedDiseasesManager;
import me.garsavio.knowledge.search.SearchHistoryActivity;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.widget.widget.AgeHorizontalScrollView;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The check tab's jobs and the knowledge pages, through the real screens against the stand-in. */
public class KnowledgeJobsTest extends AppTestCase {

    // ---- symptom self-check ----

    @Test
    public void aGuestChecksLegSymptomsAndOpensAPossibleDisease() throws Exception {
        AvatarActivity avatar = open(entryOfTheCheckTab("症状自查"));

        // the guest tells who is checked: a woman of 40
        click(avatar, "avatar_tv_current_profile");
        Intent askPatient = nextStarted();
        assertEquals(SelfCheckPatientActivity.class.getName(), askPatient.getComponent().getClassName());
        SelfCheckPatientActivity patient = open(askPatient);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AgeHorizontalScrollView ages = (AgeHorizontalScrollView) view(patient, "patient_profile_scrollview_age");
        ArrayList<String> years = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            years.add(String.valueOf(i));
        }
        ages.setContents(years);                                                  // chosen before the new items are laid out
        ages.setSelectedItem(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View forty = ((android.view.ViewGroup) ages.getChildAt(0)).getChildAt(41);
        assertEquals("40 is centred", patient.getResources().getDisplayMetrics().widthPixels / 2,
                forty.getLeft() + forty.getWidth() / 2 - ages.getScrollX());
        view(patient, "patient_profile_rb_female").performClick();
        patient.getCYSupportActionBar().getNaviButton().performClick();
        assertTrue(patient.isFinishing());
        shadowOf(avatar).receiveResult(askPatient, Activity.RESULT_OK, shadowOf(patient).getResultIntent());
        idle();
        assertEquals("女，40", text(avatar, "avatar_tv_current_profile"));

        // a tap on her legs opens the leg symptoms
        tapAt(view(avatar, "avatar_imageview_body"), 60, 250);
        Intent symptoms = nextStarted();
        assertEquals(SymptomManager.BodyId.LEG.ordinal(), symptoms.getIntExtra("j2", -1));
        SymptomActivity symptomList = open(symptoms);
        ListView list = (ListView) view(symptomList, "symptoms_listview_symptoms");
        clickRow(list, "腿麻");

        // the possible diseases of that symptom, for a woman of 40
        SelfCheckResultActivity result = open(nextStarted());
        waitFor("the self-check result", () -> texts(result).contains("下肢静脉曲张"));
        assertEquals("self_check:804", server.knowledge.searches.get(0));
        assertTrue(texts(result).contains("腰椎间盘突出症"));
        assertTrue(texts(result).contains("50.0%相似病例"));
        assertTrue(texts(result).contains("腰痛连着腿麻，是腰椎间盘突出吗？"));

        // another symptom, named from the bundled database, narrows the result
        click(result, "selfcheckresult_tv_symptom_query");
        CheckBox swelling = (CheckBox) findText(view(result, "selfcheckresult_lwl_symptoms"), "下肢水肿");
        swelling.setChecked(true);
        click(result, "selfcheckresult_tv_symptom_query");
        waitFor("the narrowed result", () -> texts(result).contains("66.7%相似病例"));
        assertEquals("self_check:804,803", server.knowledge.searches.get(1));

        // open the disease
        clickText(result, "下肢静脉曲张");
        Intent opened = nextStarted();
        assertEquals("9", opened.getStringExtra("z0"));
        Level2SearchResultActivity disease = open(opened);
        waitFor("the disease's results", () -> texts(disease).contains(
                "下肢静脉曲张是下肢浅静脉扩张、迂曲，多见于长期站立的人。"));
        assertTrue(server.knowledge.searches.contains("disease:下肢静脉曲张"));
    }

    @Test
    public void aGuestChangesWhoIsCheckedFromTheResultAndTheCheckRunsAgain() throws Exception {
        SymptomManager.Symptom pain = new SymptomManager.Symptom();
        pain.id = "701";
        pain.name = "尿频";
        SelfCheckResultActivity result = open(new Intent(app(), SelfCheckResultActivity.class).putExtra("z13", pain));
        waitFor("the result for a man", () -> texts(result).contains("前列腺炎"));

        click(result, "selfcheckresult_tv_current_profile");
        Intent askPatient = nextStarted();
        assertEquals(SelfCheckPatientActivity.class.getName(), askPatient.getComponent().getClassName());
        SelfCheckPatientActivity patient = open(askPatient);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view(patient, "patient_profile_rb_female").performClick();
        patient.getCYSupportActionBar().getNaviButton().performClick();
        shadowOf(result).receiveResult(askPatient, Activity.RESULT_OK, shadowOf(patient).getResultIntent());
        waitFor("the result for a woman", () -> texts(result).contains("尿路感染") && !texts(result).contains("前列腺炎"));
        assertTrue(text(result, "selfcheckresult_tv_current_profile").startsWith("女，"));
    }

    // ---- search ----

    @Test
    public void aSearchFromTheCheckTabShowsWhatMatchesAndOpensALevel2Search() throws Exception {
        MainActivity2 main = checkTab();
        click(main, "self_check_search_et");
        SearchHistoryActivity history = open(nextStarted());
        type(history, "search_bar_edittext", "感冒");
        click(history, "search_bar_button");

        SearchResultActivity40 result = open(nextStarted());
        waitFor("the results", () -> texts(result).contains("感冒是由病毒引起的上呼吸道感染，一年四季都可发生，冬春季多见。"));
        assertEquals("感冒", server.knowledge.searches.get(0));
        List<String> shown = texts(result);
        assertTrue(shown.contains("感冒灵颗粒"));
        assertTrue(shown.contains("感冒了该怎么护理"));
        assertTrue(shown.contains("感冒三天了，鼻塞流鼻涕，嗓子疼，要吃什么药？"));
        assertFalse(shown.contains("颈椎病"));

        // a drug that treats it opens the level-2 search about that drug
        clickText(result, "感冒灵颗粒");
        Intent opened = nextStarted();
        assertEquals("18", opened.getStringExtra("z0"));
        Level2SearchResultActivity drug = open(opened);
        waitFor("the drug's results", () -> texts(drug).contains("解热镇痛，用于感冒引起的头痛、发热、鼻塞、流鼻涕、咽痛。"));
        assertEquals("drug:感冒", server.knowledge.searches.get(1));
    }

    @Test
    public void theSearchHistoryKeepsTheSearchesUntilCleared() throws Exception {
        SearchHistoryActivity history = open(new Intent(app(), SearchHistoryActivity.class));
        assertEquals(View.VISIBLE, view(history, "searchhistory_textview_empty").getVisibility());
        type(history, "search_bar_edittext", "颈椎病");
        click(history, "search_bar_button");
        type(history, "search_bar_edittext", "胃镜");
        click(history, "search_bar_button");
        // the first search of an empty history shows it at once
        assertEquals(View.GONE, view(history, "searchhistory_textview_empty").getVisibility());

        SearchHistoryActivity again = open(new Intent(app(), SearchHistoryActivity.class));
        ListView kept = (ListView) view(again, "searchhistory_listview_list");
        assertEquals(Arrays.asList("胃镜", "颈椎病"), rows(kept));
        assertEquals(View.GONE, view(again, "searchhistory_textview_empty").getVisibility());
        // a kept search runs again when tapped
        clickRow(kept, "胃镜");
        assertEquals("胃镜", nextStarted().getStringExtra("z7"));

        click(again, "searchhistory_btn_clear");
        assertTrue(dialogTexts(again).contains("确定清空搜索历史吗？"));
        clickInDialog(again, "dialog_alert_textview_right");
        assertEquals(View.VISIBLE, view(again, "searchhistory_textview_empty").getVisibility());
        assertTrue(rows(kept).isEmpty());
        SearchHistoryActivity later = open(new Intent(app(), SearchHistoryActivity.class));
        assertTrue(rows((ListView) view(later, "searchhistory_listview_list")).isEmpty());
    }

    @Test
    public void aSearchThatMatchesNothingShowsTheEmptyState() throws Exception {
        SearchResultActivity40 result = open(new Intent(app(), SearchResultActivity40.class).putExtra("z7", "火星综合征"));
        waitFor("the empty state", () -> texts(result).contains("没有找到相关内容"));
        assertEquals(View.GONE, view(result, "searchresult_linearlayout_result").getVisibility());
    }

    @Test
    public void aSearchBySymptomsListsEveryPredictedDiseaseBestFirst() throws Exception {
        SearchResultActivity40 result = open(new Intent(app(), SearchResultActivity40.class).putExtra("z7", "咳嗽 胸闷"));
        waitFor("the predicted diseases", () -> texts(result).contains("肺炎"));
        assertInOrder(texts(result), "可能的患病结果", "急性支气管炎", "肺炎");
    }

    // ---- knowledge pages ----

    @Test
    public void theDiseaseDrugAndCheckupPagesShowTheStandInsItems() throws Exception {
        SearchResultActivity40 result = open(new Intent(app(), SearchResultActivity40.class).putExtra("z7", "感冒"));
        waitFor("the results", () -> texts(result).contains("查看更多疾病"));

        // the disease page, with the name under the one key its fragment reads
        clickText(result, "查看更多疾病");
        DiseaseDetailActivity40 disease = open(nextStarted());
        DiseaseDetailFragment page = (DiseaseDetailFragment) disease.getSupportFragmentManager()
                .findFragmentById(view(disease, "disease_fl_container").getId());
        assertEquals("感冒", page.getArguments().getString("z1"));
        waitFor("the disease page", () -> texts(disease).contains("感冒(上呼吸道感染)"));
        assertTrue(texts(disease).contains("感冒是由病毒引起的上呼吸道感染，一年四季都可发生，冬春季多见。"));
        assertTrue(texts(disease).contains("治疗"));

        // a checkup that finds it
        clickText(result, "血常规");
        CheckupDetailActivity40 checkup = open(nextStarted());
        waitFor("the checkup page", () -> texts(checkup).contains("血常规是最基本的血液检验，检查白细胞、红细胞、血红蛋白和血小板等。"));
        assertTrue(texts(checkup).contains("20元"));

        // a drug page, from a drug search
        SearchResultActivity40 drugs = open(new Intent(app(), SearchResultActivity40.class).putExtra("z7", "布洛芬"));
        waitFor("the drug results", () -> texts(drugs).contains("查看更多药品信息"));
        clickText(drugs, "查看更多药品信息");
        DrugDetailActivity40 drug = open(nextStarted());
        // the name comes with the page that opens it, the rest with the drug
        waitFor("the drug page", () -> texts(drug).contains("用于缓解头痛、关节痛、肌肉痛，也用于感冒发热。"));
        assertTrue(texts(drug).contains("布洛芬缓释胶囊"));
        assertTrue(texts(drug).contains("15.00元/盒"));
    }

    @Test
    public void aDetailPageThatFailedToLoadLoadsAgainOnRetry() throws Exception {
        JSONObject aspirin = server.knowledge.byId(server.knowledge.drugs, "6");
        server.knowledge.drugs.remove(aspirin);
        DrugDetailActivity40 drug = open(new Intent(app(), DrugDetailActivity40.class)
                .putExtra("z0", "6").putExtra("z1", "布洛芬缓释胶囊"));
        waitFor("the failure", () -> texts(drug).contains("加载数据失败，点击重试"));

        server.knowledge.drugs.add(aspirin);
        click(drug, "empty_view");
        waitFor("the drug page", () -> texts(drug).contains("用于缓解头痛、关节痛、肌肉痛，也用于感冒发热。"));
        assertEquals(View.GONE, view(drug, "empty_view").getVisibility());
    }

    // ---- lists and the lab report ----

    @Test
    public void theDrugLibraryOpensTheSearchAboutADrug() throws Exception {
        DrugsListActivity library = open(entryOfTheCheckTab("药品库"));
        ListView list = (ListView) view(library, "data_listview");
        waitFor("the drug index", () -> list.getCount() > 40);
        clickRow(list, "布洛芬缓释胶囊");

        Level2SearchResultActivity drug = open(nextStarted());
        waitFor("the drug's results", () -> texts(drug).contains("用于缓解头痛、关节痛、肌肉痛，也用于感冒发热。"));
        assertEquals("self_drug:布洛芬缓释胶囊", server.knowledge.searches.get(0));
        // the diseases it treats link to their pages
        clickText(drug, "颈椎病");
        Intent page = nextStarted();
        assertEquals(DiseaseDetailActivity40.class.getName(), page.getComponent().getClassName());
        assertEquals("6", page.getStringExtra("z0"));
    }

    @Test
    public void theDiseaseLibraryListsByPeopleAndByClinic() throws Exception {
        DiseaseListActivity library = open(entryOfTheCheckTab("疾病库"));
        ListView groups = (ListView) view(library, "symptoms_layout_bodyparts");
        ListView names = (ListView) view(library, "symptoms_listview_symptoms");
        assertEquals(5, groups.getCount());
        clickRow(names, "颈椎病");
        Level2SearchResultActivity disease = open(nextStarted());
        waitFor("the disease's results", () -> texts(disease).contains(
                "颈椎病是颈椎间盘退变及其继发改变刺激或压迫邻近组织引起的一系列症状。"));
        assertEquals("self_disease:颈椎病", server.knowledge.searches.get(0));

        click(library, "disease_tv_clinic");
        ListView clinics = (ListView) view(library, "symptoms_layout_bodyparts");
        ListView clinicNames = (ListView) view(library, "symptoms_listview_symptoms");
        clickRow(clinics, "泌尿外科");
        clickRow(clinicNames, "尿路感染");
        Level2SearchResultActivity other = open(nextStarted());
        waitFor("the second disease's results", () -> texts(other).contains("尿路感染是细菌侵入尿路引起的炎症，女性多见。"));
    }

    @Test
    public void theLabReportReadsTheValuesAndItsAskCarriesSexAndAge() throws Exception {
        loggedIn("13800000019");
        LabReportActivity report = labReport("lab_selection_tv_blood_rt", 1, "laboratory_et_wbc", "3.0");
        assertTrue(texts(report).contains("白细胞减少症"));
        clickRow((ListView) view(report, "labreport_lv_diseases"), "白细胞减少症");
        Level2SearchResultActivity disease = open(nextStarted());
        waitFor("the disease's results", () -> texts(disease).contains(
                "白细胞减少症是外周血白细胞计数持续低于4.0×10^9/L的一组疾病，常见于药物、感染和放射线影响。"));

        click(report, "labreport_tv_ask_doctor");
        Intent ask = nextStarted();
        assertEquals("这是我的血常规化验单，女，30岁，", ask.getStringExtra("hp12"));
        StartAskActivity start = open(ask);
        assertEquals("这是我的血常规化验单，女，30岁，", text(start, "start_ask_edit_content"));
    }

    @Test
    public void aLiverValueWithinItsOnlyBoundReadsNormal() throws Exception {
        LabReportActivity report = labReport("lab_selection_tv_liver_rt", 0, "laboratory_et_ldhl", "180");
        ListView items = (ListView) view(report, "labreport_lv_result");
        List<String> ldh = visibleTexts(items.getAdapter().getView(3, null, items));
        assertInOrder(ldh, "乳酸脱氢酶", "180", "正常");
    }

    @Test
    public void anInfantsBloodCountAndAHepatitisSheetAreReadByTheirOwnRules() throws Exception {
        LabReportActivity infant = labReport("lab_selection_tv_blood_rt", 0, "2",
                form -> type(form, "laboratory_et_wbc", "18"));
        assertFalse(texts(infant).contains("感染性疾病"));
        LabReportActivity immune = labReport("lab_selection_tv_hepatitis_rt", 0, "30",
                form -> ((RadioGroup) view(form, "laboratory_rg_hbsab")).getChildAt(1).performClick());
        assertTrue(texts(immune).contains("对HBV有免疫力"));
    }

    /** The report of a lab sheet from the check tab, for a 30-year-old of the sex at that index, with one value typed. */
    private static LabReportActivity labReport(String sheet, int sex, String field, String value) throws Exception {
        return labReport(sheet, sex, "30", form -> type(form, field, value));
    }

    private static LabReportActivity labReport(String sheet, int sex, String age,
            java.util.function.Consumer<LaboratoryActivity> fill) throws Exception {
        LabSelectionActivity selection = open(entryOfTheCheckTab("化验单解读"));
        click(selection, sheet);
        LaboratoryActivity form = open(nextStarted());
        type(form, "laboratory_et_age", age);
        ((RadioGroup) view(form, "laboratory_rg_sex")).getChildAt(sex).performClick();
        fill.accept(form);
        click(form, "laboratory_tv_submit");
        return open(nextStarted());
    }

    // ---- nearby ----

    @Test
    public void theNearbyTabsListPharmaciesAndHospitalsByDistanceFromTheReportedPosition() throws Exception {
        NearbyTabActivity nearby = open(new Intent(app(), NearbyTabActivity.class).putExtra("f0", "p"));
        waitFor("the pharmacies", () -> texts(nearby).contains("同仁堂药店（王府井店）"));
        List<String> shown = texts(nearby);
        // nearest first, with the distance the app works out from the converted map points
        assertInOrder(shown, "老百姓大药房（前门店）", "1.4公里", "同仁堂药店（王府井店）", "1.6公里",
                "金象大药房（西单店）", "2.6公里");
        assertFalse(shown.contains("嘉事堂药店（望京店）"));

        click(nearby, "nearby_tab_hospital");
        waitFor("the hospitals", () -> texts(nearby).contains("北京协和医院"));
        assertInOrder(texts(nearby), "北京协和医院", "1.6公里", "北京大学人民医院", "北京天坛医院", "北京妇产医院");
        assertFalse(texts(nearby).contains("上海市第六人民医院"));

        NearbyHospitalActivity hospitals = open(new Intent(app(), NearbyHospitalActivity.class));
        waitFor("the hospital list", () -> texts(hospitals).contains("北京协和医院"));
        assertInOrder(texts(hospitals), "北京协和医院", "北京大学人民医院", "北京天坛医院", "北京妇产医院");
    }

    @Test
    public void theDoctorsNearbyOfADiseaseSearchAreTheCloseOnesOfItsClinic() throws Exception {
        SearchResultActivity40 result = open(new Intent(app(), SearchResultActivity40.class).putExtra("z7", "感冒"));
        waitFor("the results", () -> findText(result.getWindow().getDecorView(), "附近的医生") != null);
        clickText(result, "附近的医生");
        Intent opened = nextStarted();
        assertEquals("内科", opened.getStringExtra("z7"));
        NearbyDoctorsActivity doctors = open(opened);
        waitFor("the doctors nearby", () -> texts(doctors).contains("王建国"));
        assertTrue(texts(doctors).contains("1.7公里"));
        // 陈静 and 郑海 are of that clinic too, but far away; 李秀英 is near but of another clinic
        assertFalse(texts(doctors).contains("郑海"));
        assertFalse(texts(doctors).contains("李秀英"));
        // the first row, under the list's pull-to-refresh header
        ListView list = (ListView) view(doctors, "refreshable_listview_listview");
        list.performItemClick(null, 1, 0);
        Intent home = nextStarted();
        assertEquals("me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_HOME", home.getAction());
        assertEquals("d1001", home.getStringExtra("f4"));
    }

    // ---- similar questions and the encyclopedia ----

    @Test
    public void theMoreQuestionsOfAResultListTheSimilarOnesAndOpenOne() throws Exception {
        SearchResultActivity40 result = open(new Intent(app(), SearchResultActivity40.class).putExtra("z7", "感冒"));
        waitFor("the results", () -> texts(result).contains("查看更多问题"));
        clickText(result, "查看更多问题");
        SimilarProblemsActivity similar = open(nextStarted());
        waitFor("the similar questions", () -> texts(similar).contains("孩子感冒发热38度5，需要去医院吗？"));
        assertInOrder(texts(similar), "感冒三天了，鼻塞流鼻涕，嗓子疼，要吃什么药？", "孩子感冒发热38度5，需要去医院吗？");
        assertFalse(texts(similar).contains("脖子疼，手臂发麻，是不是颈椎病？"));

        ListView list = (ListView) view(similar, "refreshable_listview_listview");
        list.performItemClick(null, 2, 0);
        Intent problem = nextStarted();
        assertEquals("me.garsavio.GarsavioIntent.ACTION_VIEW_PROBLEM", problem.getAction());
        assertEquals("p102", problem.getStringExtra("f1"));

        // and the more questions of a self-check result
        SymptomManager.Symptom frequent = new SymptomManager.Symptom();
        frequent.id = "701";
        frequent.name = "尿频";
        SelfCheckResultActivity check = open(new Intent(app(), SelfCheckResultActivity.class).putExtra("z13", frequent));
        waitFor("the self-check result", () -> texts(check).contains("尿路感染"));
        click(check, "selfcheckresult_tv_more");
        SimilarProblemsActivity more = open(nextStarted());
        waitFor("the questions on that symptom", () -> texts(more).contains("尿频尿急尿痛，是尿路感染吗？"));
    }

    @Test
    public void anEncyclopediaEntryOfAResultOpensItsPageOnTheStandIn() throws Exception {
        SearchResultActivity40 result = open(new Intent(app(), SearchResultActivity40.class).putExtra("z7", "颈椎病"));
        waitFor("the results", () -> texts(result).contains("颈椎病的自我锻炼"));
        clickText(result, "颈椎病的自我锻炼");
        Intent opened = nextStarted();
        String url = opened.getStringExtra("z5");
        assertEquals(BackendServer.HOST + "/webapp/pedia/k3/", url);
        KnowledgePediaWapActivity page = open(opened);
        WebView web = page.getWebViewFragment().getWebView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String html = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<h1>颈椎病的自我锻炼</h1>"));
        assertTrue(html.contains("避免长时间低头，适当活动颈部。"));
    }

    // ---- helpers ----

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home on its check tab, with what the home started by itself forgotten. */
    private static MainActivity2 checkTab() throws Exception {
        MainActivity2 main = home();
        main.jumpToTabAt(MainActivity2.TAB_INDEX_CHECK);
        idle();
        while (nextStarted() != null) {
            // forget what the home started by itself
        }
        return main;
    }

    /** Opens the home's check tab and taps one of its entries; returns what it started. */
    private static Intent entryOfTheCheckTab(String title) throws Exception {
        clickText(checkTab(), title);
        Intent started = nextStarted();
        assertNotNull("the entry " + title + " opened nothing", started);
        return started;
    }

    private static void assertInOrder(List<String> shown, String... texts) {
        int at = -1;
        for (String t : texts) {
            int next = shown.subList(at + 1, shown.size()).indexOf(t);
            assertTrue(t + " not after " + (at < 0 ? "the start" : shown.get(at)) + " in " + shown, next >= 0);
            at += 1 + next;
        }
    }

    private static List<String> texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Taps the text where a user would: its nearest view that takes clicks. */
    private static void clickText(Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        assertNotNull("no text " + text, v);
        while (!v.hasOnClickListeners()) {
            if (!(v.getParent() instanceof View)) {
                fail("nothing takes a click on " + text);
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The history rows a list holds (its group titles and footer aside). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof String && !((String) item).isEmpty()) {
                out.add((String) item);
            }
        }
        return out;
    }

    /** Taps the list row whose item shows this text. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String shown = item instanceof SymptomManager.Symptom ? ((SymptomManager.Symptom) item).name
                    : item instanceof SearchListFragment.HealthItem ? ((SearchListFragment.HealthItem) item).getName()
                    : item instanceof GroupedDiseasesManager.Diseases ? ((GroupedDiseasesManager.Diseases) item).category
                    : item instanceof DiseaseItem ? ((DiseaseItem) item).name : String.valueOf(item);
            if (shown.equals(text)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** A finger put down at (x, y) of the view and lifted: the view's touch and click. */
    private static void tapAt(View v, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(down);
        v.performClick();
        idle();
    }
}
