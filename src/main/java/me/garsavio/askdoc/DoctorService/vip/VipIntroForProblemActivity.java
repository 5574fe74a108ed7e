/*
 * Deprecated variant of the VIP intro for the problem-asking flow. It swaps the title and the
 * pay-problem button text, reports view-from 1, and raises the analytics entry number by one. An
 * append-pay RESULT_OK finishes the screen the same way a VIP purchase does; every other result
 * falls through to the parent.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.user.User;

@Deprecated
public class VipIntroForProblemActivity extends VipIntroActivity {
    private Button mPayProblem;

    protected void initViews() {
        setTitle(R.string.usercenter_vip_for_problem);
        this.mPayProblem.setVisibility(View.VISIBLE);
        // The button label embeds the current problem price taken from DailyRequestManager.
        this.mPayProblem.setText(getString(R.string.usercenter_vip_pay_problem, new Object[]{Integer.valueOf(DailyRequestManager.getInstance().getProblemPrice())}));
    }

    @Override
    protected String getPayFlurryName() {
        return "BuyVipWhenAsk";
    }

    @Override
    protected int getPayFlurryEntryNum() {
        return User.getUser(this).isVipAlipay() ? 2 : 3;
    }

    @Override
    protected int getViewFrom() {
        // VipPayActivity treats any non-zero value as the ask flow, choosing BuyVipWhenAsk and the
        // success broadcast.
        return 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.REQCODE_APPEND_PAY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finishAndJump();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
