/*
 * Binds one ClinicDoctorDetail into a list cell showing portrait, name, title, recommendation rate
 * and specialty; every item uses the same cell layout, and setData copies the object's fields into
 * the bound views.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class EmergencyRepliedDoctorViewHolder extends G7ViewHolder<ClinicDoctorDetail> {

    @ViewBinding(idStr = "emergency_doctor_imageview_portrait")
    private WebImageView mPortrait;

    @ViewBinding(idStr = "emergency_doctor_textview_name")
    private TextView mDoctorNameView;

    @ViewBinding(idStr = "emergency_doctor_textview_rec_rate")
    private TextView mRecRateView;

    @ViewBinding(idStr = "emergency_doctor_textview_title")
    private TextView mDoctorTitleView;

    @ViewBinding(idStr = "emergency_doctor_textview_goodat")
    private TextView mGoodAtView;

    @Override
    public int getViewLayout(ClinicDoctorDetail object) {
        return R.layout.cell_emergency_replied_doctor;
    }

    @Override
    protected void setData(Context context, ClinicDoctorDetail object) {
        // The default portrait is set before the URL, so the fallback is in place when the image
        // is requested.
        mPortrait.setDefaultResourceId(R.drawable.default_doc_portrait);
        mPortrait.setImageURL(object.mAvatar, context);
        mDoctorNameView.setText(object.mDoctorName);
        mDoctorTitleView.setText(object.mLevelTitle);
        // Concatenating with an empty string turns the rate into text; a bare int passed to
        // setText would be read as a string resource id.
        mRecRateView.setText(object.mRecommendRate + "");
        mGoodAtView.setText(object.mGoodAt);
    }
}
