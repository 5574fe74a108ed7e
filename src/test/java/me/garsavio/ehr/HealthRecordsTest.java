package me.garsavio.ehr;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.garsavio.base.activity.ConfirmPhotoActivity;
import me.garsavio.base.activity.imagecrop.ImageCropActivity;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRAccount.EHRProfileActivity;
import me.garsavio.ehr.EHRAccount.EHRProfileShowActivity;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.ehr.EHRAccount.FillProfilePage1Activity;
import me.garsavio.ehr.EHRAccount.FillProfilePage2Activity;
import me.garsavio.ehr.EHRDevices.DeviceService;
import me.garsavio.ehr.EHRRecord.EHRRecordDetailActivity;
import me.garsavio.ehr.EHRRecord.EHRRecordEditActivity;
import me.garsavio.ehr.EHRRecord.EHRRecordsHistoryActivity;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureDetailActivity;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureDetailActivity;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureRecord;
import me.garsavio.ehr.EHRTool.EHRToolsSelectActivity;
import me.garsavio.ehr.EHRTool.FetalHeart.FetalHeartDetailActivity;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseDetailActivity;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateDetailActivity;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;
import me.garsavio.ehr.EHRWidget.ValueGallery;
import me.garsavio.matdoctor.Activities.MainActivity2;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import standin.AskApi;
import standin.BackendServer;
import standin.HealthRecordsApi;
import standin.HealthRecordsApi.DataPoint;
import standin.HealthRecordsApi.Device;
import standin.HealthRecordsApi.Member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health tab's jobs: family members, profiles, measures, readings, charts, history, thermometer. */
public class HealthRecordsTest extends AppTestCase {
    private static final String PHONE = "13800000018";
    /** The thermometer service a test built: unbound after the test, pass or fail, so its upload task ends with it. */
    private DeviceService thermometer;

    @After
    public void unbindTheThermometer() {
        if (thermometer != null) {
            thermometer.onUnbind(null);
        }
    }

    @Test
    public void theHealthTabListsMembersWithTheFeverBadgeAndLongPressDeletes() throws Exception {
        loggedIn(PHONE);
        Member mother = server.healthRecords.addMember(PHONE, "妈妈", yearsAgo(60), "2", "1,2");
        Device thermometer = server.healthRecords.addDevice(mother.objectID, 4);
        server.healthRecords.addPoint(thermometer, "wendu", System.currentTimeMillis() - 3600000,
                "{\"manual\":1,\"value\":39.2,\"objectId\":" + mother.objectID + "}");
        server.healthRecords.addMember(PHONE, "儿子", yearsAgo(8), "1", "");

        MainActivity2 main = healthTab();
        ListView list = (ListView) view(main, "ehr_cenetr_family_lv");
        waitFor("the members", () -> list.getChildCount() == 2);
        List<String> row = visibleTexts(list.getChildAt(0));
        assertEquals("妈妈", row.get(0));
        assertEquals("60", row.get(1));
        assertEquals("关注维度: 体温、血压", row.get(3));
        assertFalse("no reading fetched yet", row.contains("发烧"));
        assertTrue(visibleTexts(list.getChildAt(1)).contains("8"));

        // The member's dashboard fetches her readings; back on the tab her row carries the badge.
        list.getChildAt(0).performClick();
        open(waitForStart(EHRCenterActivity.class));
        waitFor("the reading stored", () -> EHRDataManager.getInstance(main).obtainOne(
                BodyTemperatureRecord.class, mother.objectID,
                System.currentTimeMillis()) != null);
        MainActivity2 again = healthTab();
        ListView list2 = (ListView) view(again, "ehr_cenetr_family_lv");
        waitFor("the members", () -> list2.getChildCount() == 2);
        assertTrue(visibleTexts(list2.getChildAt(0)).contains("发烧"));

        list2.getChildAt(1).performLongClick();
        idle();
        assertTrue(dialogTexts(again).contains("确定删除此关注对象?"));
        clickDialogText(again, "删除");
        waitFor("the member deleted", () -> list2.getChildCount() == 1);
        assertEquals(1, server.healthRecords.members.size());
        assertEquals("妈妈", visibleTexts(list2.getChildAt(0)).get(0));
    }

    @Test
    public void loggedOutTheHealthTabShowsTheGuide() throws Exception {
        MainActivity2 main = healthTab();
        idle();
        assertEquals(View.VISIBLE, view(main, "ehr_cneter_guide").getVisibility());
        assertTrue(visibleTexts(view(main, "ehr_cneter_guide")).contains("添加家庭成员"));
    }

    @Test
    public void theHomePlusAddsAMemberThroughTheThreePagesWithADevicePerMeasure() throws Exception {
        loggedIn(PHONE);
        MainActivity2 main = healthTab();
        click(main, "actionbar60_ehr_add_object_iv");
        FillProfilePage0Activity p0 = open(waitForStart(FillProfilePage0Activity.class));
        findText(p0.getWindow().getDecorView(), "妈妈").performClick();
        next(p0);
        Intent toPage1 = waitForStart(FillProfilePage1Activity.class);
        FillProfilePage1Activity p1 = open(toPage1);
        assertTrue("妈妈 is preselected female",
                ((RadioButton) view(p1, "activity_ehr_fillprofile_p1_btn_female")).isChecked());
        ((ValueGallery) view(p1, "activity_ehr_fillprofile_p1_valuegallery_age")).setCurrentValue(58);
        next(p1);
        Intent toPage2 = waitForStart(FillProfilePage2Activity.class);
        assertEquals("the nav root reaches page 2", "MainActivity2", toPage2.getStringExtra("navroot"));
        FillProfilePage2Activity p2 = open(toPage2);
        assertEquals("您关注 妈妈 的健康指标是",
                ((TextView) view(p2, "activity_ehr_fillprofile_p0_tv_dimension")).getText().toString());
        toolButton(p2, "血压").performClick();
        toolButton(p2, "血糖").performClick();
        idle();
        assertEquals("已添加", toolAction(p2, "血压"));
        next(p2);
        waitFor("the member and her two devices", () -> server.healthRecords.devices.size() == 2);
        Member mother = server.healthRecords.members.values().iterator().next();
        assertEquals("妈妈", mother.objectName);
        assertEquals("妈妈", mother.relation);
        assertEquals("2", mother.sex);
        assertEquals(58, Calendar.getInstance().get(Calendar.YEAR) - year(mother.birthday));
        assertEquals(Arrays.asList("xueya", "xuetang"), MatMonitoredObjectOperation.MATMonitoredObject
                .getDimensionList(mother.dimensionList));
        for (Device d : server.healthRecords.devices.values()) {
            assertEquals(mother.objectID, d.objectID);
            assertTrue(d.deviceType == 5 || d.deviceType == 6);
        }
        assertTrue(p2.isFinishing());

        MainActivity2 again = healthTab();
        ListView list = (ListView) view(again, "ehr_cenetr_family_lv");
        waitFor("the new member listed", () -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("妈妈", "58", "岁", "关注维度: 血压、血糖"), visibleTexts(list.getChildAt(0)));
    }

    @Test
    public void aCustomRelationLongerThanFiveCharactersIsRefused() throws Exception {
        loggedIn(PHONE);
        FillProfilePage0Activity p0 = open(new Intent(RuntimeEnvironment.getApplication(), FillProfilePage0Activity.class));
        click(p0, "activity_ehr_fillprofile_p0_btn_userdefine");
        typeInDialog(p0, "外公的哥哥们");
        clickDialogText(p0, "确定");
        assertEquals("称呼过长", lastToast());
        assertEquals("自定义", ((TextView) view(p0, "activity_ehr_fillprofile_p0_btn_userdefine")).getText().toString());
        click(p0, "activity_ehr_fillprofile_p0_btn_userdefine");
        typeInDialog(p0, "外公");
        clickDialogText(p0, "确定");
        assertEquals("外公", ((TextView) view(p0, "activity_ehr_fillprofile_p0_btn_userdefine")).getText().toString());
    }

    @Test
    public void theDashboardShowsOneCardPerMeasureWithTheFetchedReadings() throws Exception {
        loggedIn(PHONE);
        Member father = server.healthRecords.addMember(PHONE, "爸爸", yearsAgo(62), "1", "1,2,3");
        long hourAgo = System.currentTimeMillis() - 3600000;
        server.healthRecords.addPoint(server.healthRecords.addDevice(father.objectID, 4), "wendu", hourAgo,
                "{\"manual\":1,\"value\":36.8,\"objectId\":" + father.objectID + "}");
        server.healthRecords.addPoint(server.healthRecords.addDevice(father.objectID, 5), "xueya", hourAgo,
                "{\"manual\":1,\"systolic_pressure\":150,\"diastolic_pressure\":95,\"objectId\":" + father.objectID + "}");
        server.healthRecords.addDevice(father.objectID, 6);
        int[] profileBroadcasts = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                profileBroadcasts[0]++;
            }
        }, new IntentFilter("ehrprofiles"));

        EHRCenterActivity center = dashboard("爸爸");
        assertEquals("the profiles fetched are announced", 1, profileBroadcasts[0]);
        ViewGroup cards = (ViewGroup) view(center, "fragment_ehr_datacards_ll_cards");
        waitFor("the readings on the cards", () -> cards.getChildCount() == 3
                && visibleTexts(cards.getChildAt(0)).contains("36.8℃")
                && visibleTexts(cards.getChildAt(1)).contains("150/95"));
        assertTrue(visibleTexts(view(center, "fragment_ehr_datacards_ll_userprofile")).containsAll(
                Arrays.asList("爸爸", "62岁")));
        assertEquals(Arrays.asList("体温", "1小时前", "36.8℃"), visibleTexts(cards.getChildAt(0)).subList(0, 3));
        assertEquals(Arrays.asList("血压", "1小时前", "收缩压150  舒张压95"),
                visibleTexts(cards.getChildAt(1)).subList(0, 3));
        assertEquals("血糖", visibleTexts(cards.getChildAt(2)).get(0));
        assertFalse("no glucose reading", visibleTexts(cards.getChildAt(2)).contains("1小时前"));
    }

    @Test
    public void choosingMeasuresAddsAndDeletesDevicesAndBackSavesTheList() throws Exception {
        loggedIn(PHONE);
        Member father = server.healthRecords.addMember(PHONE, "爸爸", yearsAgo(62), "1", "1,2");
        server.healthRecords.addDevice(father.objectID, 4);
        server.healthRecords.addDevice(father.objectID, 5);
        EHRCenterActivity center = dashboard("爸爸");
        ViewGroup cards = (ViewGroup) view(center, "fragment_ehr_datacards_ll_cards");
        waitFor("two cards", () -> cards.getChildCount() == 2);
        click(center, "fragment_ehr_datacards_tv_add");
        EHRToolsSelectActivity select = open(waitForStart(EHRToolsSelectActivity.class));

        toolButton(select, "血糖").performClick();
        waitFor("the row shows 已添加", () -> "已添加".equals(toolAction(select, "血糖")));
        assertTrue("the glucose device", deviceTypes(father).contains(6));

        toolButton(select, "血压").performClick();
        idle();
        assertTrue(dialogTexts(select).contains("您确定不再使用血压工具吗？"));
        assertTrue("nothing deleted before the confirmation", deviceTypes(father).contains(5));
        clickDialogText(select, "确定");
        waitFor("the blood pressure device deleted", () -> !deviceTypes(father).contains(5));
        waitFor("the row shows 添加", () -> "添加".equals(toolAction(select, "血压")));

        select.onBackPressed();
        waitFor("the list saved", select::isFinishing);
        assertEquals(Arrays.asList("wendu", "xuetang"),
                MatMonitoredObjectOperation.MATMonitoredObject.getDimensionList(father.dimensionList));
        assertEquals(Arrays.asList(4, 6), deviceTypes(father));
    }

    @Test
    public void readingsOfTemperatureHeartRateAndFetalHeartArePostedStoredAndShown() throws Exception {
        loggedIn(PHONE);
        Member wife = server.healthRecords.addMember(PHONE, "爱人", yearsAgo(30), "2", "1,4,5");
        Object[][] types = {
                {0, BodyTemperatureDetailActivity.class, "fragment_bodytemperature_edit_edt_bodytemperature", "37.6", "wendu", "37.6", "℃"},
                {1, HeartRateDetailActivity.class, "fragment_heartrate_edit_edt_heartrate", "72", "xinglv", "72", "次/分"},
                {2, FetalHeartDetailActivity.class, "fragment_heartrate_edit_edt_heartrate", "140", "taixing", "140", "次/分"},
        };
        for (Object[] t : types) {
            EHRCenterActivity center = dashboard("爱人");
            ViewGroup cards = (ViewGroup) view(center, "fragment_ehr_datacards_ll_cards");
            waitFor("three cards", () -> cards.getChildCount() == 3);
            cards.getChildAt((Integer) t[0]).performClick();
            EHRRecordDetailActivity detail = open(waitForStart((Class<?>) t[1]));
            assertEquals(View.VISIBLE, view(detail, "activity_ehr_healthtool_tv_empty").getVisibility());
            EHRRecordEditActivity edit = openEditor(detail);
            if (t[0].equals(0)) {
                type(edit, (String) t[2], ".");
                next(edit);
                assertEquals("请填写完整", lastToast());
            }
            type(edit, (String) t[2], (String) t[3]);
            next(edit);
            waitFor("the reading saved", edit::isFinishing);
            assertEquals("保存成功", lastToast());
            List<DataPoint> points = server.healthRecords.pointsOf(wife.objectID, (String) t[4]);
            assertEquals(1, points.size());
            assertTrue(points.get(0).value, points.get(0).value.contains(":" + t[5] + ","));

            // The app forgets its copy; the dashboard's next query brings the reading back.
            EHRDataManager.getInstance(detail).getDatabaseHelper().deleteRecord(
                    EHRConstants.getEHRTypeInfoByToolName((String) t[4]).clazz, "member=?",
                    new String[]{String.valueOf(wife.objectID)});
            dashboard("爱人");
            waitFor("the reading fetched again", () -> EHRDataManager.getInstance(detail).obtainOne(
                    EHRConstants.getEHRTypeInfoByToolName((String) t[4]).clazz, wife.objectID,
                    System.currentTimeMillis()) != null);
            EHRRecordDetailActivity again = open(new Intent(detail, (Class<?>) t[1]));
            List<String> page = visibleTexts(view(again, "activity_ehr_healthtool_viewpager_singledata"));
            assertTrue(page.toString(), page.containsAll(Arrays.asList((String) t[5], (String) t[6])));
            assertEquals(t[0].equals(0), page.contains("爱人的这次体温超出了正常范围"));
            List<String> chart = visibleTexts(view(again, "activity_ehr_healthtool_ll_card_container"));
            assertTrue("the chart's top is the reading: " + chart, chart.contains(t[5]));
        }
    }

    @Test
    public void bloodPressureAndGlucoseShowTheirStatusAndAStoredReadingOpensWithItsValues() throws Exception {
        loggedIn(PHONE);
        Member father = server.healthRecords.addMember(PHONE, "爸爸", yearsAgo(62), "1", "2,3");
        EHRCenterActivity center = dashboard("爸爸");
        ViewGroup cards = (ViewGroup) view(center, "fragment_ehr_datacards_ll_cards");
        waitFor("two cards", () -> cards.getChildCount() == 2);
        cards.getChildAt(0).performClick();
        EHRRecordDetailActivity detail = open(waitForStart(BloodPressureDetailActivity.class));
        EHRRecordEditActivity edit = openEditor(detail);
        type(edit, "fragment_bloodpressure_edit_high", "150");
        type(edit, "fragment_bloodpressure_edit_low", "95");
        next(edit);
        assertEquals("the heart rate is missing", "请填写完整", lastToast());
        type(edit, "fragment_bloodpressure_edit_heart_rate", "80");
        next(edit);
        waitFor("the status dialog", () -> dialogTexts(edit).contains("异常"));
        assertTrue(dialogTexts(edit).containsAll(Arrays.asList("150", "95", "80")));
        assertEquals(1, server.healthRecords.pointsOf(father.objectID, "xueya").size());
        clickDialogView(edit, "ehr_iv_close");
        assertTrue(edit.isFinishing());
        BloodPressureRecord stored = EHRDataManager.getInstance(edit).obtainOne(BloodPressureRecord.class,
                father.objectID, System.currentTimeMillis());
        assertEquals(80, EHRDataManager.getInstance(edit).obtainOne(
                HeartRateRecord.class, father.objectID, System.currentTimeMillis()).beatsPerMinute);

        // The stored reading opens read-only with its values, and its edit button opens it editable.
        EHRRecordEditActivity shown = open(new Intent(edit, EHRRecordEditActivity.class)
                .putExtra("ehrtype", 1).putExtra("uid", stored.databaseUID).putExtra("editable", false));
        assertEquals("150", ((TextView) view(shown, "fragment_bloodpressure_edit_high")).getText().toString());
        assertEquals("95", ((TextView) view(shown, "fragment_bloodpressure_edit_low")).getText().toString());
        next(shown);
        EHRRecordEditActivity editing = open(waitForStart(EHRRecordEditActivity.class));
        assertEquals("150", ((TextView) view(editing, "fragment_bloodpressure_edit_high")).getText().toString());

        EHRRecordDetailActivity bp = open(new Intent(edit, BloodPressureDetailActivity.class));
        assertTrue(visibleTexts(view(bp, "activity_ehr_healthtool_viewpager_singledata")).contains("150/95"));

        cards.getChildAt(1).performClick();
        EHRRecordEditActivity glucose = openEditor(open(waitForStart(GlucoseDetailActivity.class)));
        type(glucose, "fragment_glucose_edit_edt_glucose", ".");
        next(glucose);
        assertEquals("请填写完整", lastToast());
        type(glucose, "fragment_glucose_edit_edt_glucose", "5.2");
        next(glucose);
        waitFor("the status dialog", () -> dialogTexts(glucose).contains("正常"));
        assertTrue(dialogTexts(glucose).contains("5.2"));
        assertEquals(1, server.healthRecords.pointsOf(father.objectID, "xuetang").size());
        clickDialogView(glucose, "ehr_iv_close");
        assertTrue(glucose.isFinishing());
    }

    @Test
    public void theGlucoseStatusIsShownAgainAfterARotation() throws Exception {
        loggedIn(PHONE);
        server.healthRecords.addMember(PHONE, "爸爸", yearsAgo(62), "1", "3");
        EHRCenterActivity center = dashboard("爸爸");
        org.robolectric.android.controller.ActivityController<EHRRecordEditActivity> editor = Robolectric.buildActivity(
                EHRRecordEditActivity.class, new Intent(center, EHRRecordEditActivity.class).putExtra("ehrtype", 2)).setup();
        type(editor.get(), "fragment_glucose_edit_edt_glucose", "5.2");
        next(editor.get());
        waitFor("the status dialog", () -> dialogTexts(editor.get()).contains("正常"));
        EHRRecordEditActivity rotated = editor.recreate().get();
        idle();
        assertTrue(dialogTexts(rotated).containsAll(Arrays.asList("正常", "5.2")));
    }

    @Test
    public void theHistoryListsEveryReadingOfTheMeasureNewestFirst() throws Exception {
        loggedIn(PHONE);
        Member son = server.healthRecords.addMember(PHONE, "儿子", yearsAgo(8), "1", "1,3");
        Device thermometer = server.healthRecords.addDevice(son.objectID, 4);
        long day = 24 * 3600000L;
        long now = System.currentTimeMillis() - 60000;
        for (String[] p : new String[][]{{"3", "36.5"}, {"1", "38.4"}, {"2", "37.1"}}) {
            server.healthRecords.addPoint(thermometer, "wendu", now - Integer.parseInt(p[0]) * day,
                    "{\"manual\":1,\"value\":" + p[1] + ",\"objectId\":" + son.objectID + "}");
        }
        server.healthRecords.addPoint(server.healthRecords.addDevice(son.objectID, 6), "xuetang", now,
                "{\"manual\":1,\"value\":5.0,\"objectId\":" + son.objectID + "}");
        EHRCenterActivity center = dashboard("儿子");
        ViewGroup cards = (ViewGroup) view(center, "fragment_ehr_datacards_ll_cards");
        waitFor("the readings fetched", () -> visibleTexts(cards.getChildAt(0)).contains("38.4"));
        cards.getChildAt(0).performClick();
        EHRRecordDetailActivity detail = open(waitForStart(BodyTemperatureDetailActivity.class));
        click(detail, "activity_ehr_healthtool_rl_container");
        // the history comes back after a rotation
        EHRRecordsHistoryActivity history = Robolectric.buildActivity(EHRRecordsHistoryActivity.class,
                waitForStart(EHRRecordsHistoryActivity.class)).setup().recreate().get();
        idle();
        ListView list = findList(history.getWindow().getDecorView());
        waitFor("three rows", () -> list.getChildCount() == 3);
        List<String> values = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            values.add(visibleTexts(list.getChildAt(i)).get(0));
        }
        assertEquals(Arrays.asList("38.4℃", "37.1℃", "36.5℃"), values);
    }

    @Test
    public void theProfileShowsTheMemberAndHisQuestionsAndEachEditIsSent() throws Exception {
        loggedIn(PHONE);
        Member father = server.healthRecords.addMember(PHONE, "爸爸", yearsAgo(62), "1", "1,2");
        AskApi.Question q = new AskApi.Question();
        q.id = "9001";
        q.user = PHONE;
        q.objectID = String.valueOf(father.objectID);
        q.asks.add(new JSONObject().put("text", "最近血压偏高怎么办").put("imgs", new JSONArray())
                .put("time", System.currentTimeMillis() - 3600000));
        server.ask.questions.put(q.id, q);
        HealthRecordsApi.MemberQuestion about = new HealthRecordsApi.MemberQuestion();
        about.objectID = father.objectID;
        about.questionID = q.id;
        server.healthRecords.questions.add(about);
        EHRCenterActivity center = dashboard("爸爸");
        click(center, "fragment_ehr_datacards_ll_userprofile");
        EHRProfileShowActivity show = open(waitForStart(EHRProfileShowActivity.class));
        ListView questions = (ListView) view(show, "fragment_profile_show_lv_problem_history");
        waitFor("his question", () -> questions.getChildCount() == 1);
        assertEquals(Arrays.asList("爸爸", "男", "62"), Arrays.asList(
                text(show, "fragment_profile_show_tv_relation"), text(show, "fragment_profile_show_tv_gender"),
                text(show, "fragment_profile_show_tv_age")));
        assertEquals(Arrays.asList("体温", "血压"), visibleTexts(view(show, "fragment_profile_show_ll_dimension")));
        ViewGroup tags = (ViewGroup) view(show, "fragment_profile_show_ll_dimension");
        assertEquals("the tags share the row's width", (tags.getWidth() - 100) / 5, tags.getChildAt(0).getLayoutParams().width);
        assertTrue(visibleTexts(questions.getChildAt(0)).contains("最近血压偏高怎么办"));
        questions.getChildAt(0).findViewById(R.id.cell_problem_history_ll).performClick();
        Intent thread = nextStarted();
        assertEquals("me.garsavio.GarsavioIntent.ACTION_VIEW_MY_PROBLEM", thread.getAction());
        assertEquals("9001", thread.getStringExtra("f1"));
        open(thread);

        show.getCYSupportActionBar().getNaviImgBtn().performClick();
        EHRProfileActivity edit = open(waitForStart(EHRProfileActivity.class));
        click(edit, "fragment_ehr_health_profile_rl_relation");
        typeInDialog(edit, "老爸");
        clickDialogText(edit, "确定");
        waitFor("the new name", () -> "老爸".equals(father.objectName));
        click(edit, "fragment_ehr_health_profile_rl_gender");
        clickDialogText(edit, "女");
        waitFor("the gender", () -> "2".equals(father.sex));
        pick(edit, "fragment_ehr_health_profile_rl_age", 0, 7, 0);
        waitFor("the age", () -> Calendar.getInstance().get(Calendar.YEAR) - year(father.birthday) == 70);
        pick(edit, "fragment_ehr_health_profile_rl_height", 1, 7, 5);
        pick(edit, "fragment_ehr_health_profile_rl_weight", 0, 6, 8, 5);
        click(edit, "fragment_ehr_health_profile_rl_smoke");
        clickDialogText(edit, "是");
        click(edit, "fragment_ehr_health_profile_rl_drink");
        clickDialogText(edit, "否");
        waitFor("every change sent", () -> server.healthRecords.updates.size() == 7);
        assertEquals(Arrays.asList("老爸", "女", "70"), Arrays.asList(text(edit, "fragment_ehr_health_profile_tv_relation"),
                text(edit, "fragment_ehr_health_profile_tv_gender"), text(edit, "fragment_ehr_health_profile_tv_age")));
        BasicProfileRecord stored = EHRDataManager.getInstance(edit).obtainOne(BasicProfileRecord.class,
                father.objectID, System.currentTimeMillis());
        assertEquals(175, stored.height);
        assertEquals(68.5f, stored.weight, 0.01f);
        assertEquals(1, stored.smoke);
        assertEquals(0, stored.drink);

        click(edit, "fragment_ehr_health_profile_rl_avatar");
        clickDialogText(edit, "从相册中选取");
        Intent album = shadowOf(edit).peekNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("face.jpg"))));
        idle();
        Intent toCrop = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ImageCropActivity crop = open(toCrop);
        click(crop, "image_crop_button_ok");
        shadowOf(edit).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        Intent confirm = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals(ConfirmPhotoActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(edit).receiveResult(confirm, Activity.RESULT_OK, confirm);
        waitFor("the photo uploaded and set", () -> father.objectPhoto.startsWith(BackendServer.HOST + "/media/upload/"));
        assertTrue(server.state.media.containsKey(father.objectPhoto.substring((BackendServer.HOST + "/media/").length())));
        assertEquals(8, server.healthRecords.updates.size());
    }

    @Test
    public void theBluetoothThermometerIsFoundAndItsReadingStoredAndShown() throws Exception {
        loggedIn(PHONE);
        Member son = server.healthRecords.addMember(PHONE, "儿子", yearsAgo(8), "1", "1");
        EHRCenterActivity center = dashboard("儿子");
        ViewGroup cards = (ViewGroup) view(center, "fragment_ehr_datacards_ll_cards");
        waitFor("the card", () -> cards.getChildCount() == 1);
        cards.getChildAt(0).performClick();
        EHRRecordDetailActivity detail = open(waitForStart(BodyTemperatureDetailActivity.class));

        // The phone: Bluetooth LE; the service the app binds is built here and handed to the host.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();                                                         // the user has Bluetooth on
        DeviceService service = Robolectric.buildService(DeviceService.class).create().get();
        thermometer = service;
        IBinder binder = service.onBind(new Intent(app, DeviceService.class)
                .putExtra("object_id", son.objectID).putExtra("ehr_type_id", 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceService.class), binder);

        click(detail, "activity_ehr_healthtool_matchdevice");
        assertEquals("正在连接设备…", text(detail, "activity_ehr_healthtool_matchstate"));
        waitFor("the scan", () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:00");
        shadowOf(other).setName("Band");
        BluetoothDevice thermometer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(thermometer).setName("Techtion");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(other, -60, new byte[0]);
            assertTrue("another device is passed over", shadowOf(other).getBluetoothGatts().isEmpty());
            scan.onLeScan(thermometer, -50, new byte[0]);
        }
        waitFor("the GATT connection", () -> !shadowOf(thermometer).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(thermometer).getBluetoothGatts().get(0);
        BluetoothGattService battery = new BluetoothGattService(uuid16("180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(uuid16("2a19"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        battery.addCharacteristic(level);
        BluetoothGattService alert = new BluetoothGattService(uuid16("1802"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ack = new BluetoothGattCharacteristic(uuid16("2a06"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        alert.addCharacteristic(ack);
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).addDiscoverableService(alert);
        shadowOf(thermometer).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals("已连接宝儿", text(detail, "activity_ehr_healthtool_matchstate"));
        assertEquals("断开设备", text(detail, "activity_ehr_healthtool_matchdevice"));

        // One temperature packet: the last three bytes 0x31 0x82 0x00 carry 0x182 = 386, 38.6 ℃.
        level.setValue(new byte[]{0, 0, 0, 0x31, (byte) 0x82, 0});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, level);
        assertArrayEquals("the packet is acknowledged", new byte[]{3}, shadowOf(gatt).getLatestWrittenBytes());
        waitLonger("the reading uploaded", () -> !server.healthRecords.pointsOf(son.objectID, "wendu").isEmpty());
        String value = server.healthRecords.pointsOf(son.objectID, "wendu").get(0).value;
        assertTrue(value, value.contains("\"manual\":0,\"value\":38.6,"));
        waitFor("the reading shown", () -> visibleTexts(view(detail, "activity_ehr_healthtool_viewpager_singledata")).contains("38.6"));
        assertEquals(View.VISIBLE, view(detail, "ehr_healthtool_singledata_ll_warning").getVisibility());

        click(detail, "activity_ehr_healthtool_matchdevice");
        clickDialogText(detail, "断开");
        service.onUnbind(new Intent(app, DeviceService.class));                   // as the host does once the app unbinds
        assertTrue("the user's Bluetooth stays on", adapter.isEnabled());
    }

    // ---- helpers ----

    /** The member's dashboard, opened from her row on the health tab. */
    private static EHRCenterActivity dashboard(String name) throws Exception {
        MainActivity2 main = healthTab();
        ListView list = (ListView) view(main, "ehr_cenetr_family_lv");
        waitFor("the members", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).get(0).equals(name)) {
                list.getChildAt(i).performClick();
                return open(waitForStart(EHRCenterActivity.class));
            }
        }
        throw new AssertionError("no member " + name);
    }

    private static MainActivity2 healthTab() throws Exception {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse("garsavio://launch/health")));
    }

    private static long yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        return c.getTimeInMillis();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = findList(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String text(android.app.Activity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    /** Opens a number cell's picker, turns its wheels to the digits and presses 确定. */
    private static void pick(android.app.Activity a, String cell, int... digits) {
        click(a, cell);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<android.widget.NumberPicker> wheels = new java.util.ArrayList<>();
        collectPickers(dialog.getWindow().getDecorView(), wheels);
        assertEquals(digits.length, wheels.size());
        for (int i = 0; i < digits.length; i++) {
            wheels.get(i).setValue(digits[i]);
        }
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void collectPickers(View v, List<android.widget.NumberPicker> out) {
        if (v instanceof android.widget.NumberPicker) {
            out.add((android.widget.NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectPickers(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static java.util.UUID uuid16(String shortId) {
        return java.util.UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** As waitFor, for the thermometer service, which first uploads 10 s after a reading. */
    private static void waitLonger(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The detail screen's edit button opens the editor of a new reading. */
    private static EHRRecordEditActivity openEditor(EHRRecordDetailActivity detail) throws Exception {
        detail.getCYSupportActionBar().getNaviImgBtn().performClick();
        return open(waitForStart(EHRRecordEditActivity.class));
    }

    private static void clickDialogView(android.support.v4.app.FragmentActivity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment
                    && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                View v = ((android.support.v4.app.DialogFragment) f).getDialog().findViewById(id);
                if (v != null) {
                    v.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog view " + idName);
    }

    /** The action bar's "下一步" / "提交" button. */
    private static void next(me.garsavio.base.activity.CYSupportActivity a) {
        a.getCYSupportActionBar().getNaviButton().performClick();
        idle();
    }

    /** The add / remove button of a measure's row in a tool list. */
    private static View toolButton(android.app.Activity a, String name) {
        ListView list = (ListView) view(a, "activity_ehr_healthtoolsselect_listview");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.cell_healthtool_select_tv_name)).getText().toString())) {
                return row.findViewById(R.id.cell_healthtool_select_rr_buttoncontainer);
            }
        }
        throw new AssertionError("no tool row " + name);
    }

    private static String toolAction(android.app.Activity a, String name) {
        return ((TextView) ((View) toolButton(a, name).getParent()).findViewById(R.id.cell_healthtool_select_tv_action))
                .getText().toString();
    }

    /** The device types the stand-in holds for a member, in order. */
    private static List<Integer> deviceTypes(Member m) {
        List<Integer> types = new java.util.ArrayList<>();
        for (Device d : server.healthRecords.devices.values()) {
            if (d.objectID == m.objectID) {
                types.add(d.deviceType);
            }
        }
        java.util.Collections.sort(types);
        return types;
    }

    private static int year(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR);
    }

    /** Types into the edit field of the activity's open dialog. */
    private static void typeInDialog(android.support.v4.app.FragmentActivity a, String text) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment
                    && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                android.widget.EditText e = findEdit(((android.support.v4.app.DialogFragment) f).getDialog()
                        .getWindow().getDecorView());
                if (e != null) {
                    e.setText(text);
                    return;
                }
            }
        }
        throw new AssertionError("no dialog with a text field");
    }

    private static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText && v.getVisibility() == View.VISIBLE) {
            return (android.widget.EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText f = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
