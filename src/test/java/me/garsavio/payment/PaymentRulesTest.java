package me.garsavio.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.askdoc.DoctorService.AskDoctor.StartDoctorAskActivity;
import me.garsavio.askdoc.DoctorService.ServicePay.DoctorTextAskPayActivity;
import me.garsavio.askdoc.DoctorService.vip.CreateVipOrderOperation;
import me.garsavio.matdoctor.AppTestCase;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.CheckPaymentStatusOperation;
import me.garsavio.model.network.weboperations.CreateChargeProblemOperation;
import me.garsavio.model.user.User;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.operations.PutNewOrderOperation;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment rules the paid jobs rest on, through the text consultation pay screen
 * (DoctorTextAskPayActivity, a PaymentBaseActivity): what happens once the order returns (paid by
 * the balance, go to pay, or fail), that a payment counts only when the server has the order paid,
 * and that the status check's order type names the order the server made.
 */
public class PaymentRulesTest extends AppTestCase {
    private static final String PHONE = "13800000002";
    private static final String USER = "@mat@" + PHONE;
    private static final String DOCTOR = "2001";
    private static final String PAYMENT_RESULT = "me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT";

    @Test
    public void anUnpaidOrderGoesToPayAndStaysUnpaidWithoutTheAlipayApp() throws Exception {
        DoctorTextAskPayActivity pay = openPayScreen(20);
        click(pay, "payment_button_pay");
        waitFor("the payment to end", () -> lastToast() != null);

        assertEquals("支付未完成", lastToast());
        State.Order order = onlyOrder();
        assertEquals("graph", order.kind);
        assertEquals(20, order.cost);
        assertFalse(order.paid);
        assertEquals("alipay", order.details.get("pay_method"));
        assertFalse(pay.isFinishing());
        assertNull("nothing opened", nextStarted());
    }

    @Test
    public void aReportedPaymentCountsOnlyOnceTheServerHasTheOrderPaid() throws Exception {
        DoctorTextAskPayActivity pay = openPayScreen(20);
        click(pay, "payment_button_pay");
        waitFor("the order", () -> lastToast() != null);
        State.Order order = onlyOrder();

        ShadowToast.reset();
        reportPaid(order.id);
        waitFor("the status check", () -> lastToast() != null);
        assertEquals("支付未完成", lastToast());
        assertFalse(pay.isFinishing());

        order.paid = true;
        reportPaid(order.id);
        Intent ask = waitForStart(StartDoctorAskActivity.class);
        assertEquals(order.problemId, ask.getStringExtra("f1"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anOrderTheBalanceCoversIsPaidAtOnce() throws Exception {
        server.state.balances.put(USER, 50);
        DoctorTextAskPayActivity pay = openPayScreen(20);
        click(pay, "payment_button_pay");

        Intent ask = waitForStart(StartDoctorAskActivity.class);
        State.Order order = onlyOrder();
        assertTrue(order.paidByBalance);
        assertEquals(order.problemId, ask.getStringExtra("f1"));
        assertEquals(30, server.state.balanceOf(USER));
        assertTrue(pay.isFinishing());
        assertNull("no pay method was asked", lastToast());
    }

    @Test
    public void aRefusedOrderShowsWhyAndGoesNoFurther() throws Exception {
        DoctorTextAskPayActivity pay = openPayScreen(20);
        server.state.prices.remove("graph:" + DOCTOR);
        click(pay, "payment_button_pay");
        waitFor("the refusal", () -> lastToast() != null);

        assertEquals("暂不提供此服务", lastToast());
        assertTrue(server.state.orders.isEmpty());
        assertFalse(pay.isFinishing());
        assertNull("nothing opened", nextStarted());
    }

    /** Each pay screen's order type, as the status check sends it, finds the order its create call made. */
    @Test
    public void theOrderTypeOfEachPayScreenFindsItsOrder() throws Exception {
        logIn();
        server.state.prices.put("graph:" + DOCTOR, 20);
        server.state.prices.put("inquiry:" + DOCTOR, 40);
        server.state.prices.put("problem", 6);
        server.state.prices.put("vip:3", 45);
        checkOrderType(OrderType.ORDER_TYPE.ORDER_TYPE_PROBLEM_TO_DOCTOR,   // DoctorTextAskPayActivity
                cb -> new CreateChargeProblemOperation("alipay", DOCTOR, cb));
        checkOrderType(OrderType.ORDER_TYPE.ORDER_TYPE_PROBLEM,             // ClinicTextAskPayActivity
                cb -> new CreateChargeProblemOperation("alipay", 3, cb));
        checkOrderType(OrderType.ORDER_TYPE.ORDER_TYPE_TELEPHONE,           // DoctorPhoneAskPayActivity
                cb -> new PutNewOrderOperation("alipay", DOCTOR, "2024-05-06", "10:00-11:00", "13900000000", cb));
        checkOrderType(OrderType.ORDER_TYPE.ORDER_TYPE_VIP,                 // VipPayFragment44
                cb -> new CreateVipOrderOperation(45, "3", "alipay", cb));
    }

    /** Even where the Alipay app is installed, handing it a Mat order reports unpaid. */
    @Test
    public void matAlipayHandsTheOrderOverAndReportsUnpaid() throws Exception {
        String alipay = "com.eg.android.AlipayGphone";
        PackageInfo info = new PackageInfo();
        info.packageName = alipay;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(alipay, alipay + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        new MatAliPay(host, "m1", "会员", 19.9f, answers::add).pay();

        Intent handed = shadowOf(host).getNextStartedActivity();
        assertEquals(alipay, handed.getComponent().getPackageName());
        assertTrue(handed.getStringExtra("order_info").contains("total_fee=\"19.90\""));
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
    }

    interface CreateCall {
        WebOperation make(WebOperation.WebOperationCallback callback);
    }

    /** Creates an order through the app's create call, has the server mark it paid, and checks its status. */
    private static void checkOrderType(OrderType.ORDER_TYPE type, CreateCall create) throws Exception {
        int before = server.state.orders.size();
        Object[] created = run(create);
        assertNotNull(type + ": order refused", created[0]);
        waitFor("the order", () -> server.state.orders.size() == before + 1);
        State.Order order = null;
        for (State.Order o : server.state.orders.values()) {
            if (order == null || Integer.parseInt(o.id) > Integer.parseInt(order.id)) {
                order = o;
            }
        }
        order.paid = true;
        String id = order.id;
        Object[] status = run(cb -> new CheckPaymentStatusOperation(id, OrderType.getOrderType(type), cb));
        assertEquals(type + " as \"" + OrderType.getOrderType(type) + "\" finds the " + order.kind + " order",
                Boolean.TRUE, status[0]);
    }

    /** Sends one operation; [0] is its data, or null when it failed. */
    private static Object[] run(CreateCall call) throws Exception {
        Object[] out = new Object[1];
        boolean[] done = new boolean[1];
        WebOperation op = call.make(new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation o, WebOperation.WebOperationRequestResult result) {
                out[0] = result.getData();
                done[0] = true;
            }

            @Override
            public void operationExecutedFailed(WebOperation o, Exception e) {
                done[0] = true;
            }
        });
        op.sendOperation(new WebOperationScheduler(RuntimeEnvironment.getApplication()));
        waitFor("the reply", () -> done[0]);
        return out;
    }

    /** Logs in, sets the doctor's price and opens the pay screen until its pay panel shows. */
    private static DoctorTextAskPayActivity openPayScreen(int price) throws Exception {
        logIn();
        server.state.prices.put("graph:" + DOCTOR, price);
        DoctorTextAskPayActivity pay = open(new Intent(RuntimeEnvironment.getApplication(), DoctorTextAskPayActivity.class)
                .putExtra("f4", DOCTOR).putExtra("f5", "王医生").putExtra("g9", price));
        waitFor("the pay info", () -> view(pay, "text_pay_doc_info").getVisibility() == View.VISIBLE);
        while (nextStarted() != null) {
            // drop what the login opened
        }
        ShadowToast.reset();
        return pay;
    }

    private static void logIn() throws Exception {
        server.state.addAccount(PHONE, "secret1");
        logIn(PHONE, "secret1");
        waitFor("the login", () -> User.getUser(RuntimeEnvironment.getApplication()).isLoggedIn()
                && server.state.sessions.containsValue(USER));
    }

    /** What a pay page (web or WeChat) broadcasts when it says the order is paid. */
    private static void reportPaid(String orderId) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(PAYMENT_RESULT)
                .putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", true)
                .putExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID", orderId));
    }

    private static State.Order onlyOrder() {
        assertEquals(1, server.state.orders.size());
        return server.state.orders.values().iterator().next();
    }
}
