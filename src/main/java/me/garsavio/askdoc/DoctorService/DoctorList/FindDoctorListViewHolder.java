/*
 * Adds the recommendation rate and consultation prices to the base row. The text and phone prices
 * are each shown only when above zero, and mGraphService and mTelephoneService must be non-null
 * for every item.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.content.Context;
import android.view.View;

import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class FindDoctorListViewHolder extends DoctorListViewHolder {
    @Override
    protected void setData(Context context, ClinicDoctorDetail data) {
        super.setData(context, data);
        mRecommmendLayout.setVisibility(View.VISIBLE);
        mDividerView.setVisibility(View.VISIBLE);
        mAskPriceLayout.setVisibility(View.VISIBLE);
        mRecommendView.setText(data.mRecommendRate);
        // A price of 0 or less hides the text price view; a price of 10 shows "图文咨询 10元". The
        // phone price below follows the same rule.
        if (data.mGraphService.mPrice > 0) {
            mTextAskPriceView.setVisibility(View.VISIBLE);
            mTextAskPriceView.setText("图文咨询 " + data.mGraphService.mPrice + "元");
        } else {
            mTextAskPriceView.setVisibility(View.GONE);
        }
        if (data.mTelephoneService.mPrice > 0) {
            mPhoneAskPriceView.setVisibility(View.VISIBLE);
            mPhoneAskPriceView.setText("电话咨询 " + data.mTelephoneService.mPrice + "元");
        } else {
            mPhoneAskPriceView.setVisibility(View.GONE);
        }
    }

}
