/*
 * Adds the volunteer price section to the base row: the current text consultation price, a
 * struck-through original price and the number of places left. When volunteer info is missing or
 * no places remain, the row shows a sold-out text and background instead. mGraphService must be
 * non-null for every item.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class VolunteerDoctorListViewHolder extends DoctorListViewHolder {
    @Override
    protected void setData(Context context, ClinicDoctorDetail data) {
        super.setData(context, data);
        mDividerView.setVisibility(View.VISIBLE);
        mVolunteerPriceLayout.setVisibility(View.VISIBLE);
        mVolunteerPriceView.setText(new StringBuilder().append(data.mGraphService.mPrice).append("元").toString());
        // The strike-through flag is ORed into the existing paint flags, so other flags are kept
        // and setting it on every bind changes nothing further.
        mVolunteerOldPriceView.getPaint().setFlags(mVolunteerOldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Missing info counts the same as zero places left; e.g. mLeftNum 3 and oldPrice 50 show
        // "原价：50元" and "还剩3个机会".
        if (data.mGraphService.mVolunteerInfo != null && data.mGraphService.mVolunteerInfo.mLeftNum > 0) {
            if (data.mGraphService.mVolunteerInfo.oldPrice > 0) {
                mVolunteerOldPriceView.setText(String.format("原价：%s元", data.mGraphService.mVolunteerInfo.oldPrice));
            } else {
                // Clearing the text stops a reused row from keeping an earlier original price when
                // this doctor has none.
                mVolunteerOldPriceView.setText(null);
            }
            mVolunteerLeftNumView.setText(String.format("还剩%s个机会", data.mGraphService.mVolunteerInfo.mLeftNum));
            mVolunteerLeftNumView.setBackgroundResource(R.drawable.button_bkg_green_normal_40);
        } else {
            mVolunteerOldPriceView.setText(null);
            mVolunteerLeftNumView.setText("卖光了");
            mVolunteerLeftNumView.setBackgroundResource(R.drawable.shape_volunteer_sell_out);
        }
    }
}
