/*
 * Lets the user choose a family-doctor service period and pay for it through the
 * PaymentFragment500 declared in the layout. One row is built per option from the doctor detail's
 * prices, and the FamilyDocGoods held in mGoods carries the type of the checked row. Clicking a
 * row changes that type and restarts the payment. After a successful payment the activity returns
 * start and end dates to the caller and finishes; after a failed one it shows a centered toast.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.cyutil.os.ViewUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.payment.PaymentFragment500;
import me.garsavio.payment.data.PaymentInfo;
import me.garsavio.widget.widget.SingleCheckedGroupHelper;

@LoginRequired
@ContentView(idStr = "activity_family_doc_pay")
public class FamilyDocPayActivity extends CYSupportNetworkActivity implements PaymentFragment500.PaymentListener {

    @IntentArgs(key = "f4")
    protected String mDoctorId;

    @IntentArgs(key = "f5")
    protected String mDoctorName;

    @ViewBinding(idStr = "family_doc_pay_linear_layout_desc")
    private ViewGroup mRootLayout;
    protected PaymentFragment500 mPaymentFragment = null;
    /**
     * The same object is given to the payment fragment, and row clicks change its type in place.
     */
    protected FamilyDocGoods mGoods = null;
    protected ClinicDoctorDetail mDoctorDetail = null;

    // Selects the clicked option and restarts the payment with its goods type
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Re-enables every row, then disables the clicked one so it cannot fire again until
            // another row is chosen.
            ViewUtils.enableAll(FamilyDocPayActivity.this.mRootLayout);
            ViewUtils.disableAll(v);
            // The radio button is made non-clickable in getOpetionView, so the row receives the
            // click and checks the button here.
            RadioButton button = (RadioButton) v.findViewById(R.id.family_doc_pay_checked_radiobutton);
            SingleCheckedGroupHelper.check(FamilyDocPayActivity.this.mRootLayout, button);
            // The tag is the Integer passed to getOpetionView: 0 for the first row, 1 for the
            // second.
            FamilyDocPayActivity.this.mGoods.type = (Integer) button.getTag();
            // start() is called again with the same goods object, which now carries the new type.
            FamilyDocPayActivity.this.mPaymentFragment.start();
        }
    };

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.family_doc_title);
        // When no detail with a home-doctor service is held, the rows are built in loadDocDetail's
        // callback. The payment below still starts at once with type 0.
        if (this.mDoctorDetail == null || this.mDoctorDetail.mHomeDocService == null) {
            loadDocDetail();
        } else {
            initOptionViews();
        }
        // Type 0 matches the first row, which initOptionViews checks by default.
        this.mGoods = new FamilyDocGoods(this.mDoctorId, 0);
        // The fragment comes from the inflated layout, so it must be declared there under
        // family_doc_fragment_pay.
        this.mPaymentFragment = (PaymentFragment500) getSupportFragmentManager().findFragmentById(R.id.family_doc_fragment_pay);
        this.mPaymentFragment.setGarsavioGoods(this.mGoods);
        this.mPaymentFragment.setPayListener(this);
        this.mPaymentFragment.start();
        // This call replaces the resource title set at the start of the method.
        setTitle("购买服务");
    }

    private void loadDocDetail() {
        String url = String.format(Locale.getDefault(), "/api/v4/doctor/%s/detail", this.mDoctorId);
        new SimpleOperation(url, ClinicDoctorDetail.class, new EmptyWebOperationCallback(this) {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // initOptionViews then reads mHomeDocService.mPrice from this detail.
                FamilyDocPayActivity.this.mDoctorDetail = (ClinicDoctorDetail) result.getData();
                FamilyDocPayActivity.this.initOptionViews();
            }
        }).sendOperation(getScheduler());
    }

    /**
     * Payment-info results are ignored here.
     */
    @Override
    public void onQueryPaymentInfoReturn(boolean result, PaymentInfo info) {
    }

    @Override
    public void onPaymentReturn(boolean result) {
        if (result) {
            Intent intent = new Intent();
            // The start date is today and the end date is today plus the period. Type 1 adds 30
            // days and type 2 adds 90; type 0, or any other value, keeps the default of 7.
            Calendar date = Calendar.getInstance();
            intent.putExtra("start_date", TimeUtils.getCalendarStrYMD(date));
            int days = 7;
            switch (this.mGoods.type) {
                case 1:
                    days = 30;
                    break;
                case 2:
                    days = 90;
                    break;
            }
            date.add(Calendar.DATE, days);
            intent.putExtra("end_date", TimeUtils.getCalendarStrYMD(date));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // On failure the toast uses a custom layout and is centered on the screen.
        Toast toast = new Toast(this);
        toast.setView(getLayoutInflater().inflate(R.layout.dialog_payment_finished, null));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Builds one option row and returns it without adding it. When separator is true, a 1px line
     * is added to mRootLayout first, so the caller's addView places the row below that line.
     */
    private View getOpetionView(String title, int price, int vipPrice, Object tag, boolean separator) {
        RadioButton button;
        View view = LayoutInflater.from(this).inflate(R.layout.cell_family_doc_pay, null);
        TextView desc = (TextView) view.findViewById(R.id.family_doc_pay_text_view_desc);
        TextView priceView = (TextView) view.findViewById(R.id.family_doc_pay_text_view_price);
        TextView vipPriceView = (TextView) view.findViewById(R.id.family_doc_pay_text_view_vip_price);
        desc.setText(title);
        // The price string is parsed as HTML, while the VIP price string is set as plain text.
        priceView.setText(Html.fromHtml(getString(R.string.family_doc_doc_price, new Object[]{Integer.valueOf(price)})));
        vipPriceView.setText(getString(R.string.family_doc_doc_vip_price, new Object[]{Integer.valueOf(vipPrice)}));
        button = (RadioButton) view.findViewById(R.id.family_doc_pay_checked_radiobutton);
        button.setTag(tag);
        button.setClickable(false);
        view.setOnClickListener(mClickListener);
        if (separator) {
            View split = new View(this);
            split.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            split.setBackgroundColor(getResources().getColor(R.color.grouped_list_border));
            this.mRootLayout.addView(split);
        }
        this.mRootLayout.setVisibility(View.VISIBLE);
        return view;
    }

    protected void initOptionViews() {
        // Clearing first means a repeated call rebuilds the rows instead of adding duplicates.
        this.mRootLayout.removeAllViews();
        TextView docName = new TextView(this);
        docName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        docName.setBackgroundResource(R.drawable.family_doc_pay_doc_name_bg);
        docName.setGravity(Gravity.CENTER_VERTICAL);
        // 10dp becomes 20px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics());
        docName.setPadding(padding, padding, 0, padding);
        docName.setTextAppearance(this, R.style.TextAppearance_Large_Black);
        docName.setText(getString(R.string.family_doc_doc_name, new Object[]{this.mDoctorName}));
        this.mRootLayout.addView(docName);
        // The first row uses the week prices and tag 0 with no separator; the next uses the month
        // prices and tag 1, with a separator above it.
        View weekView = getOpetionView("一周", this.mDoctorDetail.mHomeDocService.mPrice.weekPrice, this.mDoctorDetail.mHomeDocService.mPrice.weekVipPrice, 0, false);
        this.mRootLayout.addView(weekView);
        this.mRootLayout.addView(getOpetionView("一月", this.mDoctorDetail.mHomeDocService.mPrice.monthPrice, this.mDoctorDetail.mHomeDocService.mPrice.monthVipPrice, 1, true));
        RadioButton button = (RadioButton) weekView.findViewById(R.id.family_doc_pay_checked_radiobutton);
        // The first row starts checked and disabled, matching mGoods' initial type 0.
        SingleCheckedGroupHelper.check(this.mRootLayout, button);
        ViewUtils.disableAll(weekView);
    }
}
