package me.garsavio.payment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegDetail;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegDocHomeActivity;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegEditInfoActivity;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegListFragment;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegPayActivity;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegStatusActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorAskActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicListDialogFragment;
import me.garsavio.askdoc.DoctorService.AskDoctor.DoctorPhoneAskPayActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.PhoneHistoryFragment;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartDoctorAskActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallDetailActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPayActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPublishActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallWaitingActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyDoctorActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocHomeActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDocPayActivity;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.askdoc.DoctorService.Reward.MyRewardListActivity;
import me.garsavio.askdoc.DoctorService.Reward.RewardDetailActivity;
import me.garsavio.askdoc.DoctorService.Reward.RewardHomeActivity;
import me.garsavio.askdoc.DoctorService.Reward.RewardHomeFragment;
import me.garsavio.askdoc.DoctorService.Reward.RewardPublishActivity;
import me.garsavio.askdoc.DoctorService.ServicePay.ClinicTextAskPayActivity;
import me.garsavio.askdoc.DoctorService.ServicePay.DoctorTextAskPayActivity;
import me.garsavio.askdoc.DoctorService.vip.MatPayGoodsActivity;
import me.garsavio.askdoc.DoctorService.vip.MatVipCenterActivity;
import me.garsavio.askdoc.DoctorService.vip.MyVipIntroActivity;
import me.garsavio.askdoc.DoctorService.vip.OneYuanVip;
import me.garsavio.askdoc.DoctorService.vip.OneYuanVipActivity;
import me.garsavio.askdoc.DoctorService.vip.VipCardActivity;
import me.garsavio.askdoc.DoctorService.vip.VipIntroActivity;
import me.garsavio.askdoc.DoctorService.vip.VipPayActivity;
import me.garsavio.base.activity.ConfirmPhotoActivity;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.matdoctor.Modules.Recharge.RechargeActivity;
import me.garsavio.matdoctor.Modules.Recharge.RechargeInputAmountActivity;
import me.garsavio.model.data.ClinicInfo;
import me.garsavio.model.data.askdoctor.PhoneHistory;
import me.garsavio.payment.activity.PayViaWapActivity;

import standin.ServicesApi;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paid services, each from its entry through the real screens to the payment, where
 * it stays unpaid; then, with the order marked paid in the stand-in, the path after the payment.
 */
public class PaidServicesTest extends AppTestCase {
    private static final String PHONE = "13800000017";
    private static final String USER = "@mat@" + PHONE;
    /** A doctor of the reference data: text 30 yuan, phone 100 yuan, private doctor 150 a week. */
    private static final String DOCTOR = "d1001";
    private static final String DOCTOR_NAME = "王建国";
    private static final String PAYMENT_RESULT = "me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT";

    // ---- 1. Text consultation with a chosen doctor ----

    @Test
    public void aTextConsultationGoesToPayStaysUnpaidAndOpensTheProblemOncePaid() throws Exception {
        logInWithSession();
        ClinicDoctorAskActivity ask = open(new Intent(app(), ClinicDoctorAskActivity.class)
                .putExtra("z4", true).putExtra("f4", DOCTOR).putExtra("f5", DOCTOR_NAME));
        waitFor("the doctor's price", () -> "￥30".equals(text(ask, "doctor_ask_textview_text_price1")));
        click(ask, "doctor_ask_textview_pay");
        DoctorTextAskPayActivity pay = open(waitForStart(DoctorTextAskPayActivity.class));
        waitFor("the pay info", () -> view(pay, "text_pay_doc_info").getVisibility() == View.VISIBLE);
        payUnfinished(pay);
        State.Order order = onlyOrder();
        assertEquals("graph", order.kind);
        assertEquals(30, order.cost);
        assertEquals(DOCTOR, order.details.get("doctor_id"));
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());

        order.paid = true;
        reportPaid(order.id);
        StartDoctorAskActivity problem = open(waitForStart(StartDoctorAskActivity.class));
        assertEquals(order.problemId, problem.getIntent().getStringExtra("f1"));
        assertTrue(visibleTexts(problem.getWindow().getDecorView()).contains(DOCTOR_NAME + "医生图文咨询"));
        assertTrue(pay.isFinishing());
    }

    /** The pay step of a queued question, as its limit page opens it for a result. */
    @Test
    public void aClinicQuestionGoesToPayStaysUnpaidAndOncePaidReturnsItsProblem() throws Exception {
        logInWithSession();
        server.state.prices.put("problem", 6);
        ClinicTextAskPayActivity pay = open(new Intent(app(), ClinicTextAskPayActivity.class)
                .putExtra("hp19", "5101").putExtra("z7", "孩子发烧三天了").putExtra("hp21", false));
        waitFor("the pay info", () -> view(pay, "payment_button_pay").isShown());
        payUnfinished(pay);
        State.Order order = onlyOrder();
        assertEquals("problem", order.kind);
        assertEquals(6, order.cost);
        assertEquals("5101", order.details.get("queued_problem_id"));
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());

        order.paid = true;
        reportPaid(order.id);
        waitFor("the pay screen to return", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(order.problemId, shadowOf(pay).getResultIntent().getStringExtra("f1"));
    }

    // ---- 2. Phone consultation ----

    /** The pay screen is recreated (as after a rotation) before the slot is picked. */
    @Test
    public void aPhoneConsultationTakesASlotAndAPhoneAfterARecreationAndStaysUnpaid() throws Exception {
        logInWithSession();
        ClinicDoctorAskActivity ask = open(new Intent(app(), ClinicDoctorAskActivity.class)
                .putExtra("z4", false).putExtra("f4", DOCTOR).putExtra("f5", DOCTOR_NAME));
        waitFor("the doctor's price", () -> "￥100".equals(text(ask, "doctor_ask_textview_text_price1")));
        click(ask, "doctor_ask_textview_pay");
        ActivityController<DoctorPhoneAskPayActivity> screen = Robolectric.buildActivity(DoctorPhoneAskPayActivity.class,
                waitForStart(DoctorPhoneAskPayActivity.class)).setup();
        waitFor("the slots and the price", () -> phonePayReady(screen.get()));
        screen.recreate();
        DoctorPhoneAskPayActivity pay = screen.get();
        waitFor("the slots and the price again", () -> phonePayReady(pay));

        assertNotNull("the day", findText(pay.getWindow().getDecorView(), "1月4日周一"));
        findText(pay.getWindow().getDecorView(), "14:00-14:30").performClick();
        type(pay, "phone_time_edittext_phone_num", "13900000017");
        payUnfinished(pay);
        State.Order order = onlyOrder();
        assertEquals("inquiry", order.kind);
        assertEquals(100, order.cost);
        assertEquals("2027-01-04 14:00-14:30", order.details.get("inquiry_time"));
        assertEquals("13900000017", order.details.get("tel_no"));
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void anUnpaidPhoneOrderResumesFromThePhoneHistoryAndOpensTheProblemOncePaid() throws Exception {
        logInWithSession();
        State.Order order = server.state.newOrder(USER, "inquiry", 100, true);
        order.details.put("doctor_id", DOCTOR);
        order.details.put("inquiry_time", "2027-01-06 09:00-09:30");
        order.details.put("tel_no", "13900000017");
        ServiceHisTabActivity history = open(new Intent(app(), ServiceHisTabActivity.class).putExtra("f0", "p"));
        PhoneHistoryFragment phones = fragment(history, PhoneHistoryFragment.class);
        waitFor("the phone order", () -> clickFirstRow(phones.getListView(), PhoneHistory.class, false));
        clickFirstRow(phones.getListView(), PhoneHistory.class, true);
        DoctorPhoneAskPayActivity pay = open(waitForStart(DoctorPhoneAskPayActivity.class));
        waitFor("the order's slot and price", () -> phonePayReady(pay)
                && text(pay, "phone_time_textview_selected_time").equals("2027-01-06 09:00-09:30"));
        payUnfinished(pay);
        assertEquals("the order is paid, not made again", 1, server.state.orders.size());

        order.paid = true;
        reportPaid(order.id);
        StartDoctorAskActivity problem = open(waitForStart(StartDoctorAskActivity.class));
        assertEquals(order.problemId, problem.getIntent().getStringExtra("f1"));
        assertTrue(pay.isFinishing());
    }

    private static boolean phonePayReady(DoctorPhoneAskPayActivity pay) {
        return findText(pay.getWindow().getDecorView(), "14:00-14:30") != null && view(pay, "payment_button_pay").isShown();
    }

    // ---- 3. Add-registration ----

    @Test
    public void anAddRegistrationGoesFromTheFormToPayStaysUnpaidAndOpensTheReserveTabOncePaid() throws Exception {
        logInWithSession();
        AddRegDocHomeActivity home = open(new Intent(app(), AddRegDocHomeActivity.class)
                .putExtra("f4", DOCTOR).putExtra("f5", DOCTOR_NAME));
        waitFor("the price", () -> "¥200".equals(text(home, "add_reg_doc_tv_price")));
        click(home, "add_reg_doc_tv_pay");
        AddRegEditInfoActivity form = open(waitForStart(AddRegEditInfoActivity.class));
        type(form, "add_reg_et_disease_detail", "血压偏高，想复查");
        type(form, "add_reg_tv_time", "2027-1-5");
        type(form, "add_reg_et_cellphone", "13900000017");
        // a photo picked and then deleted is not sent
        click(form, "add_reg_layout_photo");
        clickDialogText(form, "从相册中选取");
        Intent album = shadowOf(form).peekNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo("report.jpg"))));
        idle();
        Intent toConfirm = shadowOf(form).peekNextStartedActivityForResult().intent;
        ConfirmPhotoActivity confirm = open(toConfirm);
        click(confirm, "confirm");
        shadowOf(form).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        idle();
        click(form, "add_reg_iv_delete_photo");
        click(form, "add_reg_tv_submit");
        AddRegPayActivity pay = open(waitForStart(AddRegPayActivity.class));
        waitFor("the price", () -> "￥200".equals(text(pay, "add_reg_pay_tv_price")));
        click(pay, "payment_button_pay");
        waitForStart(PayViaWapActivity.class);

        ServicesApi.AddReg reg = server.services.addRegs.values().iterator().next();
        assertEquals(DOCTOR, reg.doctorId);
        assertEquals("血压偏高，想复查", reg.text);
        assertEquals("2027-1-5", reg.time);
        assertEquals("13900000017", reg.cellphone);
        assertTrue(reg.images.isEmpty());
        assertEquals("i", reg.status);
        State.Order order = onlyOrder();
        assertEquals("register_apply", order.kind);
        assertEquals(200, order.cost);
        assertEquals(reg.id, order.details.get("id"));
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());

        order.paid = true;
        reportPaid(order.id);
        assertEquals("r", waitForStart(ServiceHisTabActivity.class).getStringExtra("f0"));
    }

    @Test
    public void aPaidAddRegistrationShowsItsStatusAndAnEditRedrawsItOnce() throws Exception {
        logInWithSession();
        ServicesApi.AddReg reg = new ServicesApi.AddReg();
        reg.id = "7001";
        reg.user = USER;
        reg.doctorId = DOCTOR;
        reg.text = "血压偏高，想复查";
        reg.time = "2027-1-5";
        reg.cellphone = "13900000017";
        reg.status = "i";
        server.services.addRegs.put(reg.id, reg);
        State.Order order = server.state.newOrder(USER, "register_apply", 200, false);
        order.details.put("id", reg.id);
        order.paid = true;

        ServiceHisTabActivity history = open(new Intent(app(), ServiceHisTabActivity.class).putExtra("f0", "r"));
        AddRegListFragment regs = fragment(history, AddRegListFragment.class);
        waitFor("the add-registration", () -> clickFirstRow(regs.getListView(), AddRegDetail.class, false));
        assertTrue(visibleTexts(regs.getListView()).contains("待确认"));
        clickFirstRow(regs.getListView(), AddRegDetail.class, true);
        AddRegStatusActivity status = open(waitForStart(AddRegStatusActivity.class));
        ViewGroup statusViews = (ViewGroup) view(status, "add_reg_layout_status_container");
        waitFor("the status", () -> statusViews.getChildCount() > 0);
        assertEquals(1, statusViews.getChildCount());

        click(status, "add_reg_tv_view_detail");
        Intent toEdit = waitForStart(AddRegEditInfoActivity.class);
        AddRegEditInfoActivity edit = open(toEdit);
        assertEquals("13900000017", text(edit, "add_reg_et_cellphone"));
        type(edit, "add_reg_et_cellphone", "13900000018");
        click(edit, "add_reg_tv_submit");
        waitFor("the update", () -> edit.isFinishing());
        assertEquals("13900000018", reg.cellphone);
        reg.status = "a";   // the doctor accepts meanwhile
        reg.serviceCode = "A7001";
        shadowOf(status).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        waitFor("the redraw", () -> visibleTexts(statusViews).contains("加号凭证：A7001"));
        assertEquals(1, statusViews.getChildCount());
    }

    // ---- 4. Private doctor ----

    @Test
    public void aPrivateDoctorMonthGoesToPayStaysUnpaidAndShowsTheServicePeriodOncePaid() throws Exception {
        logInWithSession();
        // the page comes back whole after a rotation
        FamilyDocHomeActivity home = Robolectric.buildActivity(FamilyDocHomeActivity.class,
                new Intent(app(), FamilyDocHomeActivity.class).putExtra("f4", DOCTOR)).setup().recreate().get();
        waitFor("the week price", () -> "¥150".equals(text(home, "add_reg_doc_tv_price")));
        assertTrue(text(home, "family_doc_tv_text_price").matches("\\d+元"));
        click(home, "add_reg_doc_tv_pay");
        Intent toPay = waitForStart(FamilyDocPayActivity.class);
        FamilyDocPayActivity pay = open(toPay);
        waitFor("the week and month options", () -> findText(decor(pay), "一月") != null);
        ((View) findText(decor(pay), "一月").getParent()).performClick();
        waitFor("the month's pay info", () -> view(pay, "payment_button_pay").isShown());
        click(pay, "payment_button_pay");
        waitForStart(PayViaWapActivity.class);

        State.Order order = onlyOrder();
        assertEquals("family_doctor", order.kind);
        assertEquals(450, order.cost);
        assertEquals("fmonth", order.details.get("type"));
        assertEquals(DOCTOR, order.details.get("doctor_id"));
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());

        order.paid = true;
        reportPaid(order.id);
        waitFor("the pay screen to return", pay::isFinishing);
        shadowOf(home).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(View.GONE, view(home, "add_reg_doc_pay").getVisibility());
        assertTrue(hasTextStartingWith(decor(home), "已购买，服务期："));

        FamilyDocHomeActivity again = open(new Intent(app(), FamilyDocHomeActivity.class).putExtra("f4", DOCTOR));
        waitFor("the bought page from the stand-in", () -> hasTextStartingWith(decor(again), "已购买，服务期："));
        assertEquals(View.GONE, view(again, "add_reg_doc_pay").getVisibility());
    }

    @Test
    public void thePrivateDoctorPageRefreshesAfterTheLoginThePayStepAskedFor() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        State.Order bought = server.state.newOrder(USER, "family_doctor", 150, false);
        bought.details.put("doctor_id", DOCTOR);
        bought.details.put("type", "fweek");
        bought.details.put("created", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        bought.paid = true;
        FamilyDocHomeActivity home = open(new Intent(app(), FamilyDocHomeActivity.class).putExtra("f4", DOCTOR));
        waitFor("the page of a stranger", () -> "¥150".equals(text(home, "add_reg_doc_tv_price")));
        click(home, "add_reg_doc_tv_pay");
        FamilyDocPayActivity pay = open(waitForStart(FamilyDocPayActivity.class));
        assertTrue("the pay step asks for a login", pay.isFinishing());

        logIn(PHONE, "secret1");
        waitFor("the page to refresh", () -> view(home, "add_reg_doc_pay").getVisibility() == View.GONE
                && hasTextStartingWith(decor(home), "已购买，服务期："));
    }

    /** Whether the screen, laid out as on the next frame, shows a text that starts so. */
    private static boolean hasTextStartingWith(View root, String prefix) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (String t : visibleTexts(root)) {
            if (t.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // ---- 5. Emergency call ----

    @Test
    public void anEmergencyCallTakesThePriceFromTheStandInGoesToPayAndWaitsOncePaid() throws Exception {
        logInWithSession();
        server.services.emergencyCallPrice = 25;
        click(home(), "doc_service_layout_emergency_call");
        EmergencyCallPublishActivity publish = open(waitForStart(EmergencyCallPublishActivity.class));
        waitFor("the price", () -> "25元/次".equals(text(publish, "emergency_tv_price")));
        java.lang.reflect.Field online = EmergencyCallPublishActivity.class.getDeclaredField("mOnlineDoctors");
        online.setAccessible(true);
        waitFor("the doctors online", () -> online.get(publish) != null);   // the count the clinic choice shows
        click(publish, "emergency_button_clinic");
        ListView clinics = (ListView) fragment(publish, ClinicListDialogFragment.class).getView();
        for (int i = 0; i < clinics.getAdapter().getCount(); i++) {
            if (((ClinicInfo) clinics.getAdapter().getItem(i)).getClinicId() == 3) {
                clinics.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals("内科", text(publish, "emergency_tv_clinic"));
        assertEquals("3位医生在线", text(publish, "emergency_textview_doctors"));
        type(publish, "emergency_edit_phone", "13900000017");
        click(publish, "emergency_button_submit");
        EmergencyCallPayActivity pay = open(waitForStart(EmergencyCallPayActivity.class));
        assertEquals("25", PreferenceUtils.get(app(), "me.garsavio.model.app.PK.KEY_EMERGENCY_CALL_PRICE", ""));
        waitFor("the pay info", () -> view(pay, "payment_button_pay").isShown());
        assertTrue(text(pay, "emergency_tv_price").contains("25"));
        click(pay, "payment_button_pay");
        waitForStart(PayViaWapActivity.class);

        ServicesApi.EmergencyCall call = server.services.calls.values().iterator().next();
        assertEquals(3, call.clinicNo);
        assertEquals("13900000017", call.cellphone);
        State.Order order = onlyOrder();
        assertEquals("emergency_call", order.kind);
        assertEquals(25, order.cost);
        assertEquals(call.id, order.details.get("id"));
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());

        order.paid = true;
        reportPaid(order.id);
        Intent waiting = waitForStart(EmergencyCallWaitingActivity.class);
        assertEquals(call.id, waiting.getStringExtra("z0"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aPaidEmergencyCallGetsDoctorsOnEachPollOneIsPickedAndTheDetailShowsTheCall() throws Exception {
        logInWithSession();
        ServicesApi.EmergencyCall call = paidCall();
        EmergencyCallWaitingActivity waiting = open(new Intent(app(), EmergencyCallWaitingActivity.class)
                .putExtra("z0", call.id).putExtra("g12", call.cellphone));
        waitFor("the first poll", () -> "已通知3位医生".equals(text(waiting, "emergency_textview_doctor_num")));
        ViewGroup doctors = (ViewGroup) view(waiting, "emergency_layout_doctors");
        waitFor("three doctors to reply", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return "已有3位医生响应".equals(text(waiting, "emergency_textview_doctor_num"));
        });
        assertEquals(3, call.replied.size());
        doctors.getChildAt(2).performClick();
        idle();
        Intent toDoctor = waitForStart(EmergencyDoctorActivity.class);
        assertEquals(call.replied.get(1), toDoctor.getStringExtra("f4"));
        assertEquals("a", call.status);
        assertEquals(call.replied.get(1), call.doctorId);

        ActivityController<EmergencyDoctorActivity> doctor = Robolectric.buildActivity(EmergencyDoctorActivity.class, toDoctor).setup();
        waitFor("the phone the doctor calls", () -> text(doctor.get(), "emergency_doctor_textview_phone").contains(call.cellphone));
        call.status = "c";   // the doctor has called
        doctor.pause().resume();
        EmergencyCallDetailActivity detail = open(waitForStart(EmergencyCallDetailActivity.class));
        waitFor("the detail", () -> visibleTexts(decor(detail)).contains("已完成"));
        assertEquals(server.doctors.doctor(call.doctorId).optString("name"), text(detail, "emergencycall_tv_doc_name"));
    }

    @Test
    public void aCallGivenUpFromThePhoneHistoryShowsGivenUpInItsRow() throws Exception {
        logInWithSession();
        paidCall();
        ServiceHisTabActivity history = open(new Intent(app(), ServiceHisTabActivity.class).putExtra("f0", "p"));
        PhoneHistoryFragment phones = fragment(history, PhoneHistoryFragment.class);
        waitFor("the call", () -> clickFirstRow(phones.getListView(), PhoneHistory.class, false));
        clickFirstRow(phones.getListView(), PhoneHistory.class, true);
        Intent toWaiting = shadowOf(history).peekNextStartedActivityForResult().intent;
        EmergencyCallWaitingActivity waiting = open(toWaiting);
        waitFor("the call's detail", () -> {
            click(waiting, "emergency_view_giveup");
            return dialogTexts(waiting).contains("确定放弃本次呼叫吗？");
        });
        findText(dialogDecor(waiting), "确定放弃").performClick();
        waitFor("the call given up", waiting::isFinishing);
        shadowOf(history).receiveResult(toWaiting, shadowOf(waiting).getResultCode(), null);
        idle();
        assertEquals("r", ((PhoneHistory) phones.getListView().getAdapter().getItem(0)).getEmergencyCall().status);
    }

    @Test
    public void aHalfCompleteCallGoesOnWithItsDoctorBeforeAnyReplyIsListed() throws Exception {
        logInWithSession();
        ServicesApi.EmergencyCall call = paidCall();
        call.doctorId = "d1001";
        call.status = "na";
        EmergencyCallWaitingActivity waiting = open(new Intent(app(), EmergencyCallWaitingActivity.class).putExtra("z0", call.id));
        waitFor("the call's detail", () -> {
            click(waiting, "emergency_view_giveup");
            return dialogTexts(waiting).contains("通话未完成");
        });
        findText(dialogDecor(waiting), "继续通话").performClick();
        Intent toDoctor = waitForStart(EmergencyDoctorActivity.class);
        assertEquals("d1001", toDoctor.getStringExtra("f4"));
        assertTrue(toDoctor.getLongExtra("h13", 0) > 0);
    }

    @Test
    public void theWaitingScreenShowsItsFailureDialogWhoseRetryAsksAgainAndCancelLeaves() throws Exception {
        logInWithSession();
        EmergencyCallWaitingActivity waiting = open(new Intent(app(), EmergencyCallWaitingActivity.class).putExtra("z0", "404"));
        waitFor("the failure dialog", () -> dialogTexts(waiting).contains("网络不给力，请稍后再试"));
        findText(dialogDecor(waiting), "重试").performClick();
        idle();
        assertFalse(waiting.isFinishing());
        waitFor("the dialog again", () -> dialogTexts(waiting).contains("网络不给力，请稍后再试"));
        findText(dialogDecor(waiting), "取消").performClick();
        idle();
        assertTrue(waiting.isFinishing());
    }

    /** A new call to the 内科 doctors whose order the test has marked paid. */
    private static ServicesApi.EmergencyCall paidCall() {
        ServicesApi.EmergencyCall call = new ServicesApi.EmergencyCall();
        call.id = "8001";
        call.user = USER;
        call.clinicNo = 3;
        call.cellphone = "13900000017";
        call.created = "2026-12-16 10:00:00";
        server.services.calls.put(call.id, call);
        State.Order order = server.state.newOrder(USER, "emergency_call", 25, false);
        order.details.put("id", call.id);
        order.paid = true;
        return call;
    }

    /** The window of the dialog fragment the activity shows last. */
    private static View dialogDecor(FragmentActivity a) {
        View found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                found = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        assertNotNull("no dialog", found);
        return found;
    }

    // ---- 6. Custom demand ----

    @Test
    public void aCustomDemandIsPublishedForReviewAndOnceCheckedShowsItsDoctorsAndAsksOnline() throws Exception {
        logInWithSession();
        RewardHomeActivity home = open(new Intent(app(), RewardHomeActivity.class));
        RewardHomeFragment samples = fragment(home, RewardHomeFragment.class);
        waitFor("the samples", () -> clickFirstRow(samples.getListView(), Reward.class, false));
        click(home, "reward_btn_publish");
        RewardPublishActivity publish = open(waitForStart(RewardPublishActivity.class));
        type(publish, "reward_edittext_content", "母亲腰椎间盘突出，想找骨科医生面诊");
        type(publish, "reward_edittext_price", "80");
        type(publish, "reward_edittext_phone", "13900000017");
        publish.getCYSupportActionBar().getNaviButton().performClick();
        Intent toDetail = waitForStart(RewardDetailActivity.class);
        ServicesApi.Reward reward = server.services.rewards.values().iterator().next();
        assertEquals("母亲腰椎间盘突出，想找骨科医生面诊", reward.text);
        assertEquals(80, reward.prize);
        assertEquals("13900000017", reward.cellphone);
        assertEquals(reward.id, toDetail.getIntExtra("z0", 0));
        RewardDetailActivity detail = open(toDetail);
        waitFor("the review state", () -> text(detail, "reward_detail_textview_state").startsWith("求助信息已提交"));

        reward.checkStatus = "p";   // reviewed and published; two doctors can help
        reward.doctorNum = 2;
        click(home, "reward_btn_view_my_record");
        MyRewardListActivity mine = open(waitForStart(MyRewardListActivity.class));
        ListView list = (ListView) view(mine, "refreshable_listview_listview");
        waitFor("my demand", () -> clickFirstRow(list, Reward.class, false));
        clickFirstRow(list, Reward.class, true);
        RewardDetailActivity mineDetail = open(waitForStart(RewardDetailActivity.class));
        waitFor("the doctors", () -> text(mineDetail, "reward_detail_textview_state").startsWith("2位医生可以提供帮助"));
        click(mineDetail, "reward_detail_btn_ask");
        Intent ask = waitForStart(StartAskActivity.class);
        assertEquals(reward.text, ask.getStringExtra("hp12"));
    }

    @Test
    public void aCustomDemandWhosePrizeIsNoNumberIsRefused() throws Exception {
        logInWithSession();
        RewardPublishActivity publish = open(new Intent(app(), RewardPublishActivity.class));
        type(publish, "reward_edittext_content", "母亲腰椎间盘突出，想找骨科医生面诊");
        type(publish, "reward_edittext_price", "很多");
        type(publish, "reward_edittext_phone", "13900000017");
        ShadowToast.reset();
        publish.getCYSupportActionBar().getNaviButton().performClick();
        idle();
        assertEquals("请输入正确的悬赏金额", lastToast());
        assertTrue(server.services.rewards.isEmpty());
        assertNull(nextStarted());
    }

    // ---- 7. VIP ----

    @Test
    public void aMonthOfVipGoesToPayStaysUnpaidAndOncePaidMakesTheUserVip() throws Exception {
        logInWithSession();
        VipIntroActivity intro = open(new Intent(app(), VipIntroActivity.class));
        waitFor("the offer", () -> view(intro, "vip_intro_btn_pay").isShown());
        click(intro, "vip_intro_btn_pay");
        Intent toPay = waitForStart(VipPayActivity.class);
        VipPayActivity pay = open(toPay);
        waitFor("the goods", () -> findText(decor(pay), "包月咨询") != null);
        goodsRow(pay, "包月咨询").performClick();
        click(pay, "payment_button_pay");
        waitFor("the order", () -> server.state.orders.size() == 1);
        State.Order order = onlyOrder();
        assertEquals("vip", order.kind);
        assertEquals("1", order.details.get("month_num"));
        assertEquals(30, order.cost);
        waitFor("the unpaid result", () -> dialogTexts(pay).contains("支付失败"));   // the result, not the loading dialog of the order
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the result closes by itself
        assertFalse(order.paid);
        assertFalse(pay.isFinishing());
        assertFalse(user().isVip());

        order.paid = true;
        reportPaid(order.id);
        waitFor("the pay screen to return", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return pay.isFinishing();
        });
        assertTrue(user().isVip());
        shadowOf(intro).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
        Intent home = waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return actionStarted("me.garsavio.GarsavioIntent.ACTION_HOME");
        });
        assertTrue(home.getBooleanExtra("show_left_menu", false));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void theVipGoodsByCountChosenFirstIsOrderedAtItsPriceAndStaysUnpaid() throws Exception {
        logInWithSession();
        VipPayActivity pay = open(new Intent(app(), VipPayActivity.class));
        waitFor("the goods", () -> findText(decor(pay), "单次图文咨询") != null);
        click(pay, "payment_button_pay");
        waitFor("the order", () -> server.state.orders.size() == 1);
        State.Order order = onlyOrder();
        assertEquals("0", order.details.get("month_num"));
        assertEquals(5, order.cost);
        waitFor("the unpaid result", () -> dialogTexts(pay).contains("支付失败"));
        assertFalse(order.paid);
        assertFalse(user().isVip());
    }

    @Test
    public void aVipCardTheTestIssuedOpensVipOnceAndMyVipShowsIt() throws Exception {
        logInWithSession();
        server.services.vipCards.put("HJK20261216", 3);
        VipCardActivity card = open(new Intent(app(), VipCardActivity.class));
        type(card, "vipcard_edittext_card_num", "HJK00000000");
        click(card, "vipcard_button_submit");
        waitFor("the refusal", () -> "会员卡号不正确".equals(lastToast()));

        type(card, "vipcard_edittext_card_num", "HJK20261216");
        click(card, "vipcard_button_submit");
        waitFor("the card", () -> "开通成功".equals(lastToast()));
        assertEquals(USER, server.services.usedCards.get("HJK20261216"));
        MyVipIntroActivity myVip = open(waitForStart(MyVipIntroActivity.class));
        waitFor("my VIP", () -> hasTextStartingWith(decor(myVip), "会员有效期至"));
        assertTrue(user().isVip());
    }

    @Test
    public void theOneYuanAlarmPostsItsNotificationWhoseScreenOrdersAMonthForOneYuan() throws Exception {
        logInWithSession();
        OneYuanVip.scheduleLocalPush(app());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("the alarm is set", alarm);
        app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());   // it goes off
        idle();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertFalse(PreferenceUtils.get(app(), OneYuanVip.PREF_KEY, true));

        OneYuanVipActivity screen = open(shadowOf(posted.contentIntent).getSavedIntent());
        waitFor("the one-yuan price", () -> view(screen, "one_yuan_vip_radio_ali_pay").isShown());
        assertEquals("1.0", text(screen, "one_yuan_vip_tv_price"));
        ((RadioButton) view(screen, "one_yuan_vip_radio_ali_pay")).setChecked(true);
        click(screen, "one_yuan_vip_btn_buy");
        waitFor("the order", () -> server.state.orders.size() == 1);
        State.Order order = onlyOrder();
        assertEquals("vip", order.kind);
        assertEquals(1, order.cost);
        assertEquals("new_ask_user_vip", order.details.get("promote_type"));
        waitFor("the unpaid result", () -> dialogTexts(screen).contains("支付失败"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the result closes by itself
        assertFalse(order.paid);
        assertFalse(user().isVip());

        order.paid = true;
        reportPaid(order.id);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return actionStarted("me.garsavio.GarsavioIntent.ACTION_HOME");
        });
        assertTrue(user().isVip());
    }

    /** Presses pay; the payment ends unfinished, as billing answers unpaid. */
    private static void payUnfinished(Activity pay) throws Exception {
        ShadowToast.reset();
        click(pay, "payment_button_pay");
        waitFor("the payment to end", () -> lastToast() != null);
        assertEquals("支付未完成", lastToast());
    }

    /** The goods row (under the pay list) that shows this name. */
    private static View goodsRow(Activity a, String name) {
        View row = findText(decor(a), name);
        View list = view(a, "vip_pay_linear_layout_main");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The activity started with this action, if one was; the others started are dropped. */
    private static Intent actionStarted(String action) {
        Intent i;
        while ((i = nextStarted()) != null) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static Intent waitFor(java.util.concurrent.Callable<Intent> started) throws Exception {
        Intent[] found = new Intent[1];
        waitFor("an activity to start", () -> (found[0] = started.call()) != null);
        return found[0];
    }

    // ---- 8. Service goods ----

    @Test
    public void serviceGoodsFromTheVipCentreStayUnpaidAndOncePaidTheResultReachesTheCentre() throws Exception {
        logInWithSession();
        MatVipCenterActivity centre = open(new Intent(app(), MatVipCenterActivity.class)
                .putExtra("mat_vip_center_is_vip", false));
        click(centre, "mat_vip_center_go_recharge");
        Intent toGoods = waitForStart(MatPayGoodsActivity.class);
        assertFalse("the centre waits for the result", centre.isFinishing());
        MatPayGoodsActivity goods = open(toGoods);
        waitFor("the goods", () -> findText(decor(goods), "单次图文咨询") != null);
        click(goods, "payment_button_pay");
        waitFor("the order", () -> server.state.orders.size() == 1);
        State.Order order = onlyOrder();
        assertEquals("mat", order.kind);
        assertEquals("G001", order.details.get("goodsCode"));
        assertEquals("500", order.details.get("total"));
        waitFor("the unpaid result", () -> dialogTexts(goods).contains("支付失败"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the result closes by itself
        assertFalse(order.paid);
        assertFalse(goods.isFinishing());

        order.paid = true;
        reportPaid(order.id);
        waitFor("the goods screen to return", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return goods.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(goods).getResultCode());
        shadowOf(centre).receiveResult(toGoods, shadowOf(goods).getResultCode(), null);
        assertTrue(centre.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
    }

    @Test
    public void aVolunteerConsultationShowsItsBarAndOrdersAtTheVolunteerPrice() throws Exception {
        logInWithSession();
        ClinicDoctorAskActivity ask = open(new Intent(app(), ClinicDoctorAskActivity.class)
                .putExtra("f4", "d1003").putExtra("f5", "张明"));
        waitFor("the volunteer bar", () -> view(ask, "doctor_ask_volunteer_layout").isShown());
        assertEquals("15 元", text(ask, "doctor_ask_volunteer_tv_price"));
        assertEquals("原价：30元", text(ask, "doctor_ask_volunteer_tv_old_price"));
        click(ask, "doctor_ask_textview_pay");
        DoctorTextAskPayActivity pay = open(waitForStart(DoctorTextAskPayActivity.class));
        waitFor("the pay info", () -> view(pay, "text_pay_doc_info").getVisibility() == View.VISIBLE);
        payUnfinished(pay);
        State.Order order = onlyOrder();
        assertEquals(15, order.cost);
        assertEquals("d1003", order.details.get("doctor_id"));
        assertFalse(order.paid);
    }

    // ---- 9. Recharge ----

    @Test
    public void rechargeShowsTheBalanceMakesAnUnpaidOrderAndCreditsItOncePaid() throws Exception {
        logInWithSession();
        RechargeActivity recharge = open(new Intent(app(), RechargeActivity.class));
        waitFor("the balance", () -> "0".equals(text(recharge, "recharge_tv_balance")));
        click(recharge, "payment_button_pay");
        Intent toInput = waitForStart(RechargeInputAmountActivity.class);
        RechargeInputAmountActivity input = open(toInput);
        type(input, "recharge_et_amount", "50");
        click(input, "recharge_btn_submit");

        Intent wap = waitForStart(PayViaWapActivity.class);
        State.Order order = onlyOrder();
        assertEquals("balance", order.kind);
        assertEquals(50, order.cost);
        assertFalse(order.paid);
        assertEquals(order.id, wap.getStringExtra("z0"));
        assertEquals("50", wap.getStringExtra("g9"));
        assertFalse(input.isFinishing());
        PayViaWapActivity web = open(wap);
        waitFor("the refused token", web::isFinishing);
        assertTrue(ShadowToast.showedToast("暂不支持支付宝网页支付，订单未支付"));
        assertEquals("充值失败", lastToast());
        assertFalse(order.paid);

        order.paid = true;
        shadowOf(input).receiveResult(wap, Activity.RESULT_OK, null);
        assertTrue(input.isFinishing());
        shadowOf(recharge).receiveResult(toInput, shadowOf(input).getResultCode(), null);
        waitFor("the new balance", () -> "50".equals(text(recharge, "recharge_tv_balance")));
        assertEquals(50, server.state.balanceOf(USER));
    }

    @Test
    public void rechargeRefusesAnAmountThatIsNoNumber() throws Exception {
        logInWithSession();
        RechargeInputAmountActivity input = open(new Intent(app(), RechargeInputAmountActivity.class)
                .putExtra("hp17", RechargeInputAmountActivity.ALIPAY));
        type(input, "recharge_et_amount", "五十");
        click(input, "recharge_btn_submit");
        idle();

        assertTrue(server.state.orders.isEmpty());
        assertNull("nothing opened", nextStarted());
        assertFalse(input.isFinishing());
    }

    // ---- helpers ----

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the login screen and waits until the app holds the REST session too. */
    private static void logInWithSession() throws Exception {
        loggedIn(PHONE);
        while (nextStarted() != null) {
            // drop what the login opened
        }
    }

    /** What a pay page (web or WeChat) broadcasts when it says the order is paid. */
    private static void reportPaid(String orderId) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(PAYMENT_RESULT)
                .putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", true)
                .putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID", orderId));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) throws Exception {
        Object[] found = new Object[1];
        waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f)) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** Whether the list shows a row of the class; clicks the first such row when asked. */
    private static boolean clickFirstRow(ListView list, Class<?> rowClass, boolean click) {
        ListAdapter adapter = list.getAdapter();
        // The list's positions count its header rows; its adapter may or may not.
        int headers = adapter instanceof HeaderViewListAdapter ? 0 : list.getHeaderViewsCount();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (rowClass.isInstance(adapter.getItem(i))) {
                if (click) {
                    list.performItemClick(null, i + headers, adapter.getItemId(i));
                    idle();
                }
                return true;
            }
        }
        return false;
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(Activity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    private static State.Order onlyOrder() {
        assertEquals(1, server.state.orders.size());
        return server.state.orders.values().iterator().next();
    }
}
