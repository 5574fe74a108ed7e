/*
 * Shows a doctor's private-doctor page. It loads the doctor detail by id, then either hides the
 * pay bar, shows the week prices, or shows a no-service notice, and hands the detail to the
 * fragment, which builds its header. The id comes from the f4 extra or from a URI doctor_id
 * parameter. Paying opens FamilyDocPayActivity for a result; on success the cached detail is
 * marked bought and redrawn without a reload. Retry on the loading view, or a login broadcast,
 * reloads the detail.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.base.fragment.FragmentWraperActivity2;
import me.garsavio.base.fragment.RefreshableListFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_family_doc_home")
public class FamilyDocHomeActivity extends FragmentWraperActivity2 implements
        GarsavioLoadingFragment.GarsavioLoadingViewCallback {
    /**
     * This is the request code by which onActivityResult recognises the payment screen's result.
     */
    public static final int FAMILY_DOC_PAY = 275;

    @IntentArgs(key = "f4")
    private String docId;
    /**
     * This stays null until a detail load succeeds. onPayClicked, onActivityResult and
     * refreshViews dereference it, so they rely on a successful load first.
     */
    private ClinicDoctorDetail docDetail;
    @ViewBinding(idStr = "add_reg_doc_tv_price")
    private TextView priceView;
    @ViewBinding(idStr = "add_reg_doc_tv_vip_price")
    private TextView vipPriceView;

    private FamilyDocHomeFragment mFragment;
    
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // Keeps a typed reference to the hosted fragment, because refreshViews hands the loaded
        // detail to it.
        mFragment = (FamilyDocHomeFragment) getFragment();
        setTitle(R.string.family_doc_title);

        // Routes the loading view's retry action to onRetryClicked, which calls loadData again.
        getLoadingFragment().setCallback(this);
        loadData();
    }
    
    @Override
    protected void parseExtras() {
        super.parseExtras();
        // A non-empty doctor_id in the URI overrides the f4 extra. It is written back into the
        // extras so that createFragment, which passes the extras as fragment arguments, sees the
        // same id. An empty parameter leaves the extra unchanged.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String docId = uri.getQueryParameter("doctor_id");
            if (!TextUtils.isEmpty(docId)) {
                this.docId = docId;
                getIntent().putExtra("f4", this.docId);
            }
        }
    }
    
    @Override
    protected RefreshableListFragment createFragment(Class<? extends RefreshableListFragment> type) {
        // The requested type is ignored, so this activity always hosts a FamilyDocHomeFragment.
        mFragment = (FamilyDocHomeFragment)super.createFragment(FamilyDocHomeFragment.class);
        mFragment.setArguments(getIntent().getExtras());
        return mFragment;
    }
    
    @ClickResponder(idStr = {"add_reg_doc_tv_pay"})
    protected void onPayClicked(View view) {
        // Starts the payment screen for a result under FAMILY_DOC_PAY, passing the doctor id as f4
        // and the doctor name as f5.
        NV.or(this, FAMILY_DOC_PAY,
                FamilyDocPayActivity.class, "f4", this.docId, "f5",
                this.docDetail.mDoctorName);
    }

    protected void loadData() {
        // The spinner stays until the request succeeds or fails. On failure the loading view shows
        // an error with a retry action.
        getLoadingFragment().showLoading();
        // For example, doctor id abc gives /api/v4/doctor/abc/detail.
        String url = String.format(Locale.getDefault(), "/api/v4/doctor/%s/detail", docId);
        SimpleOperation op = new SimpleOperation(url, ClinicDoctorDetail.class,
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        getLoadingFragment().hide();
                        // The result data is a ClinicDoctorDetail because that class is passed to
                        // SimpleOperation above.
                        docDetail = (ClinicDoctorDetail)result.getData();
                        refreshViews();
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation,
                            Exception ex) {
                        getLoadingFragment().showError(getString(R.string.listview_load_data_failed_and_retry), R.drawable.icon_failure);
                    }
                });
        op.sendOperation(getScheduler());
    }

    @Override
    public void onRetryClicked() {
        loadData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful purchase updates the cached detail from the start_date and end_date extras
        // instead of reloading it. Any other result code changes nothing.
        if (requestCode == FAMILY_DOC_PAY && resultCode == RESULT_OK) {
            docDetail.mHomeDocService.mIsPurchased = true;
            docDetail.mHomeDocService.mStartDate = data
                    .getStringExtra("start_date");
            docDetail.mHomeDocService.mEndDate = data
                    .getStringExtra("end_date");

            // Shows a centred custom toast built from the payment-finished dialog layout.
            Toast toast = new Toast(this);
            View view = getLayoutInflater().inflate(
                    R.layout.dialog_payment_finished, null);
            ((TextView) view.findViewById(R.id.dialog_payfinish_textview_hint))
                    .setText("购买成功");
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            
            // Redraws with the purchased flag now true. This hides the pay bar and makes the
            // fragment add its bought header.
            refreshViews();
        }
    }

    protected void refreshViews() {
        // There are three cases. If the service is bought, the pay bar is hidden. If it is
        // unbought and the week price is zero or more, that price and the VIP price are shown. A
        // negative week price means the service is not offered, so a notice replaces the ask area.
        // For example, weekPrice -1 gives the notice, while weekPrice 0 shows ¥0.
        if (docDetail.mHomeDocService.mIsPurchased) {
            findViewById(R.id.add_reg_doc_pay).setVisibility(View.GONE);
        } else if (docDetail.mHomeDocService.mPrice.weekPrice >= 0) {
            priceView.setText("¥" + docDetail.mHomeDocService.mPrice.weekPrice);
            vipPriceView.setText(getString(R.string.add_reg_doc_vip_price,
                    docDetail.mHomeDocService.mPrice.weekVipPrice));
            findViewById(R.id.add_reg_doc_layout_no_service).setVisibility(View.INVISIBLE);
            findViewById(R.id.add_reg_doc_layout_ask).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.add_reg_doc_layout_no_service).setVisibility(View.VISIBLE);
            findViewById(R.id.add_reg_doc_layout_ask).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.add_reg_doc_layout_no_service)).setText(docDetail.mDoctorName + "大夫未提供私人医生服务");
        }
        
        this.setTitle(String.format(Locale.getDefault(), "%s大夫私人医生",
                docDetail.mDoctorName));
        // Each call makes the fragment add a header for the current purchase state and reload its
        // list.
        mFragment.setDoctorDetail(docDetail);
    }

    /**
     * After a login broadcast, the detail is fetched again and the views are redrawn.
     */
    @BroadcastResponder(action = "login_succeed")
    private void onLogin(Context context, Intent intent) {
        loadData();
    }
}
