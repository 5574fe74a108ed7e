/*
 * Adds the weekly family-doctor price to the base row, shown as the price followed by "元/周", e.g.
 * 30 gives "30元/周". Every item must carry mHomeDocService and its mPrice, because both are read
 * without null checks.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.content.Context;
import android.view.View;

import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class FamilyDoctorListViewHolder extends DoctorListViewHolder {
    @Override
    protected void setData(Context context, ClinicDoctorDetail data) {
        super.setData(context, data);
        mPriceView.setVisibility(View.VISIBLE);
        mPriceView.setText(new StringBuilder().append(data.mHomeDocService.mPrice.weekPrice).append("元/周").toString());
    }

}
