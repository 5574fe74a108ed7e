/*
 * Handles the reminder alarm scheduled by OneYuanVip. When the alarm fires for a user who is not a
 * VIP, it posts a notification that opens OneYuanVipActivity and then clears the reminder
 * preference.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.user.User;
import me.garsavio.payment.data.PaymentInfo;
import me.garsavio.payment.operations.GetPaymentInfoOperation;

public class OneYuanVipAlarmReceiver extends BroadcastReceiver {

    /**
     * Fixed notification slot, so a new reminder replaces any earlier one posted with the same id.
     */
    private static final int NOTIFICATION_ID = 10102123;

    @Override
    public void onReceive(Context context, Intent intent) {
        // VIP users get no notification, and in that case the preference stays set.
        if (!User.getUser(context).isVip()) {
            push(context, 1.0);
        }
    }

    private void getPriceAndPush(final Context context) {
        final WebOperationScheduler scheduler = new WebOperationScheduler(context);
        VipGoods goods = new VipGoods(VipGoods.PROMOTE_TYPE_NEW_ASK_USER);
        WebOperation.WebOperationCallback cb = new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {
                PaymentInfo info = (PaymentInfo) result.getData();
                push(context, info.price);
                scheduler.destroy();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation,
                    Exception exception) {
                scheduler.destroy();
            }
        };
        GetPaymentInfoOperation op = new GetPaymentInfoOperation(goods, cb);
        scheduler.sendOperation(op);
    }

    private void push(Context context, double price) {
        Intent intent = new Intent(context, OneYuanVipActivity.class);
        AppUtils.displayNotification(context, NOTIFICATION_ID, intent
                , context.getString(R.string.one_yuan_vip_title)
                , context.getString(R.string.one_yuan_vip_push_msg));
        // Clearing the preference after posting means a later OneYuanVip.init cancels the
        // broadcast rather than rescheduling it.
        OneYuanVip.clearLocalPush(context);
    }
}
