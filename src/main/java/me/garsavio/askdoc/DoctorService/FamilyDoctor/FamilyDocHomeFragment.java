/*
 * Extends the base problem-list fragment with a header that depends on whether the private-doctor
 * service is bought. The activity hands over the loaded detail through setDoctorDetail, which
 * picks the header and reloads the list; until then the detail is null and the list stays empty.
 * When unbought, the header shows the week price, buyer count, text and phone prices and doctor
 * info, and the base list, load-more and comments title work normally. When bought, the header
 * shows doctor info, the service period and two ask entries, and the list is emptied with
 * load-more and the comments title off.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorAskActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorAskProblemListFragment;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.cyutil.garsavio.TextContentUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.widget.widget.ListStatus;

public class FamilyDocHomeFragment extends ClinicDoctorAskProblemListFragment {
    /**
     * These fields are filled by ViewBinder.bindView against whichever header layout was just
     * inflated. The render methods read them straight after that binding.
     */
    @ViewBinding(idStr = "doc_layout_doc_info")
    private ViewGroup mDocInfoLayout;
    @ViewBinding(idStr = "doc_iv_portrait")
    private WebImageView mPortraitView;
    @ViewBinding(idStr = "doc_tv_name")
    private TextView mNameView;
    @ViewBinding(idStr = "doc_tv_title")
    private TextView mTitleView;
    @ViewBinding(idStr = "doc_tv_recommend_num")
    private TextView mRecommendNumView;
    @ViewBinding(idStr = "doc_tv_recommend_tag")
    private TextView mRecommendTagView;
    @ViewBinding(idStr = "doc_tv_above_peer")
    private TextView mAbovePeerView;
    @ViewBinding(idStr = "doc_tv_expertise")
    private TextView mGoodAtView;
    @ViewBinding(idStr = "family_doc_layout_text_ask")
    private ViewGroup mTextAskLayout;
    @ViewBinding(idStr = "family_doc_layout_phone_ask")
    private ViewGroup mPhoneAskLayout;
    @ViewBinding(idStr = "family_doc_tv_price")
    private TextView mPriceView;
    @ViewBinding(idStr = "family_doc_imageview_icon")
    private ImageView mIconImageView;
    @ViewBinding(idStr = "family_doc_tv_text_price")
    private TextView mTextPriceView;
    @ViewBinding(idStr = "family_doc_tv_phone_price")
    private TextView mPhonePriceView;
    @ViewBinding(idStr = "family_doc_tv_buyer_num")
    private TextView mBuyerNumView;
    @ViewBinding(idStr = "family_doc_tv_service_period")
    private TextView mServicePeriodView;
    /**
     * This is null until setDoctorDetail is called. The list overrides treat null like the bought
     * case and show nothing.
     */
    private ClinicDoctorDetail mDoctorDetail;

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    protected void setDoctorDetail(ClinicDoctorDetail docDetail) {
        mDoctorDetail = docDetail;
        // The header is chosen from the purchase flag at the moment of this call.
        if (mDoctorDetail.mHomeDocService.mIsPurchased) {
            addHeader(getBoughtHeaderView());
        } else {
            addHeader(getUnboughtHeaderView());
        }

        // Forces a refresh so the list follows the state: the base load when unbought, an emptied
        // list when bought.
        loadDataList(false, true);
    }

    protected View getBoughtHeaderView() {
        View result = getActivity().getLayoutInflater().inflate(
                R.layout.layout_family_doc_home_bought_header, null);

        // Binds the annotated fields to views inside this header before the render calls below use
        // them.
        ViewBinder.bindView(result, this);
        renderDocInfoView();
        renderServicePeriodView();

        // Both ask entries open ClinicDoctorAskActivity with the detail, id and name. The z4 extra
        // is true for the text entry and false for the phone entry.
        mTextAskLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NV.o(getActivity(),
                        ClinicDoctorAskActivity.class, "clinic_doc_detail",
                        mDoctorDetail, "f4",
                        mDoctorDetail.mDoctorId, "f5",
                        mDoctorDetail.mDoctorName, "z4", true);
            }
        });

        mPhoneAskLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NV.o(getActivity(),
                        ClinicDoctorAskActivity.class, "clinic_doc_detail",
                        mDoctorDetail, "f4",
                        mDoctorDetail.mDoctorId, "f5",
                        mDoctorDetail.mDoctorName, "z4", false);
            }
        });

        return result;
    }

    protected View getUnboughtHeaderView() {
        View result = getActivity().getLayoutInflater().inflate(
                R.layout.layout_family_doc_home_header, null);

        // Binding has to come first because each render method writes into the freshly bound
        // fields.
        ViewBinder.bindView(result, this);
        renderFamilyDocIntroView();
        renderServicesView();
        renderDocInfoView();

        return result;
    }

    private void renderFamilyDocIntroView() {
        // A negative week price marks the service as not offered and disables the icon. For
        // example, -1 disables it while 0 keeps it enabled.
        int price = mDoctorDetail.mHomeDocService.mPrice.weekPrice;
        mPriceView.setText(TextContentUtils.formatPrice1(price));
        mIconImageView.setEnabled(price >= 0);
        mBuyerNumView.setText(getActivity().getString(
                R.string.add_reg_doc_buyer_num,
                mDoctorDetail.mHomeDocService.mPurchaseNum));
    }

    private void renderServicesView() {
        // Math.abs shows the magnitude even of a negative price, so -30 is displayed as 30.
        mTextPriceView
                .setText(SpannableUtility.getSpannable(getString(
                        R.string.family_doc_price,
                        Math.abs(mDoctorDetail.mGraphService.mPrice))));
        mPhonePriceView
                .setText(SpannableUtility.getSpannable(getString(
                        R.string.family_doc_price,
                        Math.abs(mDoctorDetail.mTelephoneService.mPrice))));
    }

    private void renderServicePeriodView() {
        mServicePeriodView.setVisibility(View.VISIBLE);
        // The dates appear exactly as the strings received, either from the detail load or from
        // the payment result extras.
        mServicePeriodView.setText(String.format(Locale.getDefault(),
                "已购买，服务期：%s至%s",
                mDoctorDetail.mHomeDocService.mStartDate,
                mDoctorDetail.mHomeDocService.mEndDate));
    }

    private void renderDocInfoView() {
        mTitleView.setText(mDoctorDetail.mDoctorTitle);
        mNameView.setText(mDoctorDetail.mDoctorName);
        mGoodAtView.setText(mDoctorDetail.mGoodAt);
        mRecommendNumView.setText(mDoctorDetail.mRecommendRate);
        mAbovePeerView.setText(mDoctorDetail.mRecommendHint);
        // A true mRecommendTrend puts an up arrow to the left of the above-peer hint, and false
        // puts a down arrow.
        int arrowImg = mDoctorDetail.mRecommendTrend ? R.drawable.arrow_up
                : R.drawable.arrow_down;
        mAbovePeerView.setCompoundDrawablesWithIntrinsicBounds(arrowImg, 0, 0,
                0);
        mPortraitView.setImageURL(mDoctorDetail.mAvatar, getActivity());
        mDocInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing doctor home activity forward instead of
                // stacking a new one. The z13 extra carries the whole detail.
                NV.of(getActivity(),
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                        ClinicDoctorHomeActivity.class,
                        "f4",
                        mDoctorDetail.mDoctorId,
                        "z13",
                        mDoctorDetail,
                        "f5",
                        mDoctorDetail.mDoctorName);
            }
        });
    }

    @Override
    protected void loadDataList(boolean loadMore, boolean refreshing) {
        // Only a loaded, unbought detail uses the base loading. Otherwise the list is set idle and
        // emptied, so no stale items remain.
        if (mDoctorDetail != null && !mDoctorDetail.mHomeDocService.mIsPurchased) {
            super.loadDataList(loadMore, refreshing);
        } else {
            setListStatus(ListStatus.STATE_IDLE);
            getListAdapter().clearItems();
            getListAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Load-more follows the same rule as loadDataList, so it is off while the detail is null
        // or bought.
        return mDoctorDetail != null && !mDoctorDetail.mHomeDocService.mIsPurchased;
    }

    @Override
    public View getUserCommentsTitleHeader() {
        // Returning null drops the comments title header when the service is bought or no detail
        // is loaded yet.
        if (mDoctorDetail != null && !mDoctorDetail.mHomeDocService.mIsPurchased) {
            return super.getUserCommentsTitleHeader();
        } else {
            return null;
        }
    }
}
