/*
 * Screen for a queued question, shown only to a logged-in user, that offers paying for this one
 * question or buying membership. On create it shows only the offers whose intent flags equal 1 and
 * formats the price labels. It then loads the header texts through GetProblemLimitDetailOperation
 * behind a blocking loading dialog. Both purchase paths are started for a result. When either
 * returns RESULT_OK, this screen closes and opens the problem's detail page. Back opens the user
 * center and the history screen rather than simply returning.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.Utils.LogUtils;
import me.garsavio.askdoc.DoctorService.AskDoctor.Data.ProblemLimitDetail;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.askdoc.DoctorService.ServicePay.ClinicTextAskPayActivity;
import me.garsavio.askdoc.DoctorService.vip.MatPayGoodsActivity;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.usercenter.VipIntro;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_problem_limit")
@LoginRequired
public class ProblemLimitActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "problem_limit_tv_header")
    private TextView headerView;

    @ViewBinding(idStr = "problem_limit_tv_subheader")
    private TextView subheaderView;

    /**
     * Id of the queued problem, forwarded to the pay screen and to the detail page after a
     * purchase.
     */
    @IntentArgs(key = "hp19")
    private String mQueuedProblemId;

    /**
     * Passed on unchanged as "z7" to the pay screen.
     */
    @IntentArgs(key = "z7")
    private String mSearchKey = "";

    /**
     * What ProblemHistoryFragment offers for the queued status: 9 sends hp15 1 (the single paid
     * question), 10 sends hp16 1 (membership).
     */
    @IntentArgs(key = "hp15")
    private int mPayOffered;

    /**
     * 1 shows the membership button's container; any other value, including an absent flag read as
     * 0, hides it.
     */
    @IntentArgs(key = "hp16")
    private int mVipOffered;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        // The button's parent is hidden rather than the button itself, so the whole enclosing
        // container goes away together.
        this.setTitle(R.string.problem_limit_title);
        ((View) findViewById(R.id.problem_limit_btn_pay_problem).getParent())
                .setVisibility(mPayOffered == 1 ? View.VISIBLE : View.GONE);
        ((View) findViewById(R.id.problem_limit_btn_buy_vip).getParent())
                .setVisibility(mVipOffered == 1 ? View.VISIBLE : View.GONE);

        // The success path casts the result to ProblemLimitDetail, which relies on the operation
        // parsing that type.
        final EmptyWebOperationCallback callback = new EmptyWebOperationCallback(this) {
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                                                 WebOperation.WebOperationRequestResult result) {
                super.operationExecutedSuccess(operation, result);
                renderView((ProblemLimitDetail) result.getData());
            }
        };

        ((TextView) findViewById(R.id.problem_limit_vip_discounted)).setText(
                Html.fromHtml(getString(R.string.problem_limit_become_vip_price_cdata)));

        ((TextView) findViewById(R.id.problem_limit_vip_count_price)).getPaint()
                .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        ((TextView) findViewById(R.id.problem_limit_pay_price)).setText(
                Html.fromHtml(getString(R.string.problem_limit_pay_price_cdata)));

        final GetProblemLimitDetailOperation operation = new GetProblemLimitDetailOperation(
                callback);
        // Sent last, after every label is set up. On success renderView fills only the header and
        // subheader.
        getScheduler().sendBlockOperation(this, operation, getString(R.string.loading));
    }

    private void renderView(final ProblemLimitDetail problemLimitDetail) {
        headerView.setText(problemLimitDetail.header);
        subheaderView.setText(problemLimitDetail.subheader);
    }

    @ClickResponder(idStr = "problem_limit_btn_buy_vip")
    private void onBecomeVipClicked(final View view) {
        // Payment info is fetched first; the membership pay screen opens only if that request
        // succeeds.
        fetchAndUpdateVipIntro();
    }

    @ClickResponder(idStr = "problem_limit_btn_pay_problem")
    private void onPayBtnClicked(final View view) {
        // Opened for a result with REQCODE_ACCELERATE_PAY so onActivityResult can react to the
        // payment; "hp21" is passed as false.
        NV.or(this, RequestCode.REQCODE_ACCELERATE_PAY, ClinicTextAskPayActivity.class,
                "hp19", mQueuedProblemId,
                "z7", mSearchKey,
                "hp21", Boolean.valueOf(false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two purchase request codes with RESULT_OK act here; a cancelled purchase leaves
        // this screen open.
        if ((RequestCode.REQCODE_ACCELERATE_PAY == requestCode ||
                RequestCode.REQCODE_VIP_PAY == requestCode) && resultCode == RESULT_OK) {
            finish();
            // Opens the detail page for the queued problem with "f1" as its id and "h0" set to 1.
            NV.o(this,
                    MineProblemDetailActivity.class,
                    "f1", mQueuedProblemId, "h0", Integer.valueOf(1));
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts the user center by action string and then the history screen before
        // finishing, instead of returning to the previous screen.
        NV.o(this,
                "me.garsavio.GarsavioIntent.ACTION_USERCENTER");

        NV.o(this,
                ProblemHistoryActivity600.class);
        finish();
    }

    protected void fetchAndUpdateVipIntro() {
        // A GET with no parameters. Its callback is built on the application context.
        final SimpleOperation operation = new SimpleOperation("/api/vip/payment_info/",
                VipIntro.class, new String[0],
                G7HttpMethod.GET, new EmptyWebOperationCallback(getApplication()) {

            @Override
            public void operationExecutedSuccess(final WebOperation operation,
                                                 final WebOperation.WebOperationRequestResult result) {

                VipIntro entity = (VipIntro) result.getData();
                // Forwards the fetched VipIntro as "vip1" with "vip_use_phone" true, "z4" 1 and
                // "charge_type" 2, under REQCODE_VIP_PAY so a paid result closes this screen.
                NV.or(ProblemLimitActivity.this, RequestCode.REQCODE_VIP_PAY,
                        MatPayGoodsActivity.class,
                        "vip1", entity,
                        "vip_use_phone", Boolean.valueOf(true),
                        "z4", Integer.valueOf(1),
                        "charge_type", Integer.valueOf(2));
            }

            @Override
            public void operationExecutedFailed(final WebOperation operation,
                                                final Exception exception) {
                // The superclass handles the failure first; the exception is then only logged and
                // nothing opens.
                super.operationExecutedFailed(operation, exception);
                LogUtils.debug(exception);
            }
        });
        getScheduler().sendBlockOperation(this, operation, getString(R.string.submitting));
    }
}
