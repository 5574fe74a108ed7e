/*
 * Renders one clinic row in the clinic drop-down list. The filter fragment's adapter maps
 * ClinicInfo items to this holder, which inflates the shared filter cell and fills in the clinic's
 * name and icon.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicInfo;

public class ClinicFilterViewHolder extends G7ViewHolder<ClinicInfo> {
    @ViewBinding(idStr = "filter_iv")
    ImageView mImageView;

    @ViewBinding(idStr = "filter_tv")
    TextView mTextView;

    @Override
    public int getViewLayout(ClinicInfo clinicInfo) {
        return R.layout.cell_filter;
    }

    @Override
    protected void setData(Context context, ClinicInfo clinicInfo) {
        mTextView.setText(clinicInfo.getClinicName());
        mImageView.setImageResource(clinicInfo.getClinicIconRes());
        // Visibility is set on every bind, so a recycled cell always shows the clinic icon
        // whatever state it had before.
        mImageView.setVisibility(View.VISIBLE);
    }

}
