/*
 * Shows a clinic doctor's text or phone consultation page: a list fragment of that doctor's
 * problems, topped by a header of doctor details and service price, with a bottom bar for asking
 * or paying. The doctor id, name and text/phone mode arrive as intent extras or, through
 * parseExtras, from the intent's data URI, and are passed on to the fragment. initView swaps in a
 * fresh fragment and starts loadDoctorDetail. On success the fetched ClinicDoctorDetail drives
 * loadDoctorDetailView; on failure the loading fragment shows an error whose retry calls back into
 * onRetryClicked. gotoPayment reads the same detail to choose the next screen.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDoctorStartAskActivity;
import me.garsavio.askdoc.DoctorService.FamilyDoctor.FamilyDoctorStartPhoneAskActivity;
import me.garsavio.askdoc.DoctorService.ServicePay.DoctorTextAskPayActivity;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.TextContentUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_clinic_doctor_ask_470")
public class ClinicDoctorAskActivity extends CYSupportNetworkActivity implements GarsavioLoadingFragment.GarsavioLoadingViewCallback {

    @IntentArgs(key = "f4")
    protected String mDoctorId;

    @IntentArgs(key = "f5")
    protected String mDoctorName;

    /**
     * Defaults to text consultation; false means phone consultation, which changes titles, the
     * service whose price is shown and the payment path.
     */
    @IntentArgs(key = "z4")
    protected boolean mIsTextAsk = true;

    /**
     * Replaced with the server copy once loadDoctorDetail succeeds; gotoPayment and the doctor
     * info click read fields of it.
     */
    @IntentArgs(key = "z13")
    protected ClinicDoctorDetail mDoctorDetail;

    /**
     * Current problem list fragment; it also receives the detail header built by
     * loadDoctorDetailView.
     */
    protected ClinicDoctorAskProblemListFragment mFragment;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        initView();
        // Registering this activity lets the loading view's retry reach onRetryClicked.
        getLoadingFragment().setCallback(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView();
    }

    protected void initView() {
        // Sets a provisional title from the intent name; loadDoctorDetailView overwrites it with
        // the server name.
        if (!TextUtils.isEmpty(mDoctorName)) {
            setTitle(mDoctorName + (isTextAsk() ? "大夫图文咨询" : "大夫电话咨询"));
        }

        FragmentManager fragManager = getSupportFragmentManager();
        String tag = this.getClass().getName();
        // Removes the fragment from an earlier initView call, such as one made through
        // onNewIntent, before a new one is built.
        if (mFragment != null) {
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.remove(mFragment);
            transaction.commit();
        }
        mFragment = getProblemFragment();
        final Intent intent = this.getIntent();
        // The fragment reads its arguments from the intent extras, including any values
        // parseExtras wrote back.
        mFragment.setArguments(intent.getExtras());

        FragmentTransaction transaction = fragManager.beginTransaction();
        // replace drops whatever the container held, so only the new fragment stays there.
        transaction.replace(R.id.refreshablelist_layout_fragment_container, mFragment, tag);
        transaction.commit();

        // mFragment is assigned before the load starts, so the success handler adds the header to
        // this new fragment.
        loadDoctorDetail();
    }

    @Override
    protected void parseExtras() {
        super.parseExtras();

        Uri data = this.getIntent().getData();

        if (data != null) {
            // Any data URI containing "inquiry" switches to phone mode; otherwise the field keeps
            // its default or extra value.
            if (data.toString().contains("inquiry")) {
                mIsTextAsk = false;
            }

            // Writing the values back as extras keeps the intent consistent with the fields, so
            // fragment arguments built from the extras see the same mode and doctor id.
            this.getIntent().putExtra("z4", mIsTextAsk);

            // Only a non-empty doctor_id query parameter overrides the id; for example,
            // ?doctor_id=123 sets mDoctorId to "123".
            String doctorId = data.getQueryParameter("doctor_id");
            if (!TextUtils.isEmpty(doctorId)) {
                mDoctorId = doctorId;
                this.getIntent().putExtra("f4", mDoctorId);
            }
        }
    }


    @Override
    public void onRetryClicked() {
        loadDoctorDetail();
    }

    protected boolean isTextAsk() {
        return mIsTextAsk;
    }

    protected void loadDoctorDetail() {
        getLoadingFragment().showLoading();
        // Builds the relative path from the doctor id; for example, id 123 gives
        // /api/v4/doctor/123/detail.
        String url = String.format(Locale.getDefault(), "/api/v4/doctor/%s/detail", mDoctorId);
        new SimpleOperation(url, ClinicDoctorDetail.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                // A response without data is treated as a failure, so the loading view shows the
                // error and retry rather than an empty page.
                if (data != null && data.getData() != null) {
                    getLoadingFragment().hide();
                    mDoctorDetail = (ClinicDoctorDetail) data.getData();
                    loadDoctorDetailView();
                } else {
                    operationExecutedFailed(operation, null);
                }
            }
            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                getLoadingFragment().showError(getString(R.string.listview_load_data_failed_and_retry), R.drawable.icon_failure);
            }
        }).sendOperation(getScheduler());
    }

    protected void loadDoctorDetailView() {
        final View contentView = getLayoutInflater().inflate(R.layout.view_clinic_doctor_ask_detail, null);

        // The server name replaces the intent name so the title, the header and later navigation
        // use the same name.
        mDoctorName = mDoctorDetail.mDoctorName;

        setTitle(mDoctorName + (isTextAsk() ? "大夫图文咨询" : "大夫电话咨询"));

        ((WebImageView) contentView.findViewById(R.id.doc_iv_portrait)).setImageURL(mDoctorDetail.mAvatar, this);

        TextView nameView = (TextView) contentView.findViewById(R.id.doc_tv_name);
        nameView.setText(mDoctorName);

        TextView titleView = (TextView) contentView.findViewById(R.id.doc_tv_title);
        titleView.setText(mDoctorDetail.mDoctorTitle);

        TextView goodAtView = (TextView) contentView.findViewById(R.id.doc_tv_expertise);
        goodAtView.setText(mDoctorDetail.mGoodAt);

        TextView recommendRate = (TextView) contentView.findViewById(R.id.doc_tv_recommend_num);
        recommendRate.setText(mDoctorDetail.mRecommendRate);

        TextView recommendHint = (TextView) contentView.findViewById(R.id.doc_tv_above_peer);
        recommendHint.setText(mDoctorDetail.mRecommendHint);

        recommendHint.setCompoundDrawablesWithIntrinsicBounds(mDoctorDetail.mRecommendTrend ? R.drawable.arrow_up : R.drawable.arrow_down, 0, 0, 0);

        // Text mode reads the graph service and phone mode the telephone service; every price and
        // volunteer display below comes from this one object.
        ClinicDoctorDetail.ClinicService service = null;
        if (isTextAsk()) {
            service = mDoctorDetail.mGraphService;
        } else {
            service = mDoctorDetail.mTelephoneService;
        }

        final TextView priceView = (TextView) contentView.findViewById(R.id.doctor_ask_textview_text_price);
        priceView.setText(TextContentUtils.formatPrice1(service.mPrice));

        final TextView purchaseNum = (TextView) contentView.findViewById(R.id.doctor_ask_textview_purchase_num);
        purchaseNum.setText(service.mPurchaseNum + "人购买");

        final TextView leftNum = (TextView) contentView.findViewById(R.id.doctor_ask_textview_left_num_tip);
        final TextView oldPriceView = (TextView) contentView.findViewById(R.id.doctor_ask_textview_text_old_price);
        // Volunteer info adds an old price and a remaining-count badge, and each is shown only
        // when its value is above zero.
        if (service.mVolunteerInfo != null) {
            leftNum.setVisibility(View.VISIBLE);
            oldPriceView.setVisibility(View.VISIBLE);
            if (service.mVolunteerInfo.oldPrice > 0) {
                oldPriceView.setText(String.format("原价：%s元", service.mVolunteerInfo.oldPrice));
                // Adds the strike-through flag to the existing paint flags instead of replacing
                // them.
                oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                oldPriceView.setVisibility(View.GONE);
            }
            if (service.mVolunteerInfo.mLeftNum > 0) {
                leftNum.setText(String.format("还剩%s个机会", service.mVolunteerInfo.mLeftNum));
                leftNum.setBackgroundResource(R.drawable.button_bkg_green_normal_40);
            } else {
                leftNum.setVisibility(View.GONE);
            }

        } else {
            oldPriceView.setVisibility(View.GONE);
            leftNum.setVisibility(View.GONE);
        }

        final ImageView contentImageView = (ImageView) contentView.findViewById(R.id.doctor_ask_imageview_icon);
        if (isTextAsk()) {
            contentImageView.setImageResource(R.drawable.btn_text_problem);
            // A negative price means the service is not offered, which disables the icon; the
            // bottom bar uses the same test.
            contentImageView.setEnabled(service.mPrice >= 0);
        } else {
            contentImageView.setImageResource(R.drawable.btn_phone_problem);
            contentImageView.setEnabled(service.mPrice >= 0);
        }

        final TextView contentTextView = (TextView) contentView.findViewById(R.id.doctor_ask_textview_common_ask);
        contentTextView.setText(isTextAsk() ? "图文咨询" : "电话咨询");

        contentView.findViewById(R.id.doc_layout_doc_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing home activity forward instead of stacking a
                // new one, and the loaded detail is passed along with the id and name.
                NV.of(ClinicDoctorAskActivity.this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                        ClinicDoctorHomeActivity.class, "f4", mDoctorId, "z13", mDoctorDetail, "f5", mDoctorName);
            }
        });

        mFragment.addHeader(contentView);

        final LinearLayout normalLayout = (LinearLayout) findViewById(R.id.doctor_ask_normal_layout);
        final LinearLayout volunteerLayout = (LinearLayout) findViewById(R.id.doctor_ask_volunteer_layout);

        final TextView payPriceView = (TextView) findViewById(R.id.doctor_ask_textview_text_price1);
        final TextView vipPriceView = (TextView) findViewById(R.id.doctor_ask_textview_text_vip_price);
        final TextView volunteerPriceView = (TextView) findViewById(R.id.doctor_ask_volunteer_tv_price);
        final TextView volunteerOldPriceView = (TextView) findViewById(R.id.doctor_ask_volunteer_tv_old_price);

        // The volunteer bar is used only while chances remain; with zero left, the normal bar is
        // shown even though volunteer info exists.
        if (service.mVolunteerInfo != null && service.mVolunteerInfo.mLeftNum > 0) {
            normalLayout.setVisibility(View.GONE);
            volunteerLayout.setVisibility(View.VISIBLE);

            volunteerOldPriceView.setText(String.format("原价：%s元", service.mVolunteerInfo.oldPrice));
            volunteerOldPriceView.getPaint().setFlags(volunteerOldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            volunteerOldPriceView.setVisibility(service.mVolunteerInfo.oldPrice > 0 ? View.VISIBLE : View.GONE);
            volunteerPriceView.setText(TextContentUtils.formatPrice1(service.mPrice));

            findViewById(R.id.doctor_ask_textview_pay).setVisibility(View.VISIBLE);

        } else {
            normalLayout.setVisibility(View.VISIBLE);
            volunteerLayout.setVisibility(View.GONE);


            // The checks run in order: an active home doctor purchase makes asking free regardless
            // of price, then a non-negative price shows the paid and VIP prices, and otherwise the
            // ask area is hidden and a not-offered message is shown.
            if (mDoctorDetail.mHomeDocService.mIsPurchased) {
                payPriceView.setText("免费");
                vipPriceView.setText("私人医生服务期间免费" + (isTextAsk() ? "提问" : "预约"));
                TextView payTextView = (TextView)findViewById(R.id.doctor_ask_textview_pay);
                payTextView.setText(isTextAsk() ? "立即提问" : "立即预约");

                findViewById(R.id.doctor_ask_textview_pay).setVisibility(View.VISIBLE);
            } else if (service.mPrice >= 0) {
                payPriceView.setText(TextContentUtils.formatPrice(service.mPrice));
                // The VIP price is formatted as a whole number with %d.
                vipPriceView.setText(String.format(Locale.getDefault(), "会员价%d元，需支付宝", service.mVipPrice));

                findViewById(R.id.doctor_ask_textview_pay).setVisibility(View.VISIBLE);
            } else {

                // INVISIBLE keeps the ask area's space in the layout while the no-service text
                // appears.
                findViewById(R.id.doctor_ask_layout_ask).setVisibility(View.INVISIBLE);
                TextView view = (TextView)findViewById(R.id.doctor_ask_layout_no_service);
                view.setVisibility(View.VISIBLE);
                view.setText(mDoctorName + "大夫未提供" + (isTextAsk() ? "图文咨询" : "电话咨询") + "服务");
            }
        }
    }

    public ClinicDoctorAskProblemListFragment getProblemFragment() {
        ClinicDoctorAskProblemListFragment frag = new ClinicDoctorAskProblemListFragment();
        frag.setStar(4);
        return frag;
    }

    @ClickResponder(idStr = "doctor_ask_textview_pay")
    protected void gotoPayment(View v) {
        // Routing mirrors the bottom bar: a purchased home doctor service goes straight to asking,
        // otherwise to payment; phone mode first checks that some payment method is enabled.
        if (isTextAsk()) {
            if (mDoctorDetail.mHomeDocService.mIsPurchased) {
                NV.o(this, FamilyDoctorStartAskActivity.class, "f4", mDoctorId,
                        "d5", String.format(Locale.getDefault(), "%s医生图文咨询", mDoctorName));
            } else {
                // The payment screen gets the graph service price, which in text mode is the same
                // service shown in the header.
                NV.o(this, DoctorTextAskPayActivity.class, "f4", mDoctorId,
                        "f5", mDoctorName, "g8", mDoctorDetail.mAvatar, "g9", mDoctorDetail.mGraphService.mPrice);
            }
        } else {
            if (isTelAskDisabled()) {
                this.showToast("该版本目前不支持电话咨询");
            } else {
                if (mDoctorDetail.mHomeDocService.mIsPurchased) {
                    NV.o(this, FamilyDoctorStartPhoneAskActivity.class, "f4", mDoctorId,
                            "z13", mDoctorDetail, "f5", mDoctorName);
                } else {
                    NV.o(this, DoctorPhoneAskPayActivity.class, "f4", mDoctorId,
                            "z13", mDoctorDetail, "f5", mDoctorName);
                }
            }
        }
    }

    protected boolean isTelAskDisabled() {
        // Phone consultation counts as disabled only when both the Alipay and UnionPay resource
        // flags are false.
        return !this.getResources().getBoolean(R.bool.show_alipay) && !this.getResources().getBoolean(R.bool.show_unionpay);
    }

}
