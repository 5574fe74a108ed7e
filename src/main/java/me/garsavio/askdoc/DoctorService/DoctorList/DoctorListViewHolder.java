/*
 * Binds one ClinicDoctorDetail to a cell_doctor_list row: portrait, name, title, hospital and
 * expertise text. Views are bound by their id strings through ViewBinding. setData hides every
 * price, recommendation and divider view, so the base row shows only the shared fields; subclasses
 * call super.setData first and then reveal the sections they need. Because hiding happens on every
 * bind, a reused row never keeps sections a previous bind showed.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class DoctorListViewHolder extends G7ViewHolder<ClinicDoctorDetail> {
    @ViewBinding(idStr = "experts_webimageview_portrait")
    protected RoundedImageView mPortraitView;
    @ViewBinding(idStr = "experts_textview_name")
    protected TextView mDoctorNameView;
    @ViewBinding(idStr = "experts_textview_title")
    protected TextView mDoctorTitleView;
    @ViewBinding(idStr = "experts_textview_hospital")
    protected TextView mHospitalView;
    @ViewBinding(idStr = "experts_textview_goodat")
    protected TextView mGoodAtView;
    @ViewBinding(idStr = "experts_textview_price")
    protected TextView mPriceView;
    /**
     * Recommendation section, shown only by FindDoctorListViewHolder.
     */
    @ViewBinding(idStr = "experts_layout_recommend")
    protected ViewGroup mRecommmendLayout;
    @ViewBinding(idStr = "experts_textview_recommend")
    protected TextView mRecommendView;
    @ViewBinding(idStr = "experts_view_divider")
    protected View mDividerView;
    /**
     * Holds the text and phone consultation prices, revealed by FindDoctorListViewHolder.
     */
    @ViewBinding(idStr = "experts_layout_ask_price")
    protected ViewGroup mAskPriceLayout;
    @ViewBinding(idStr = "experts_textview_text_ask_price")
    protected TextView mTextAskPriceView;
    @ViewBinding(idStr = "experts_textview_phone_ask_price")
    protected TextView mPhoneAskPriceView;
    /**
     * Holds the volunteer price, struck-through original price and remaining count, revealed by
     * VolunteerDoctorListViewHolder.
     */
    @ViewBinding(idStr = "experts_layout_volunteer_price")
    protected ViewGroup mVolunteerPriceLayout;
    @ViewBinding(idStr = "experts_textview_volunteer_price")
    protected TextView mVolunteerPriceView;
    @ViewBinding(idStr = "experts_textview_volunteer_old_price")
    protected TextView mVolunteerOldPriceView;
    @ViewBinding(idStr = "experts_textview_volunteer_left_num")
    protected TextView mVolunteerLeftNumView;

    @Override
    public int getViewLayout(ClinicDoctorDetail obj) {
        // Every item uses the same layout, so all subclasses share this layout and the ids bound
        // above.
        return R.layout.cell_doctor_list;
    }

    @Override
    protected void setData(Context context, ClinicDoctorDetail data) {
        // The default portrait is set before the image URL is given to the view.
        mPortraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
        mPortraitView.setImageURL(data.mAvatar, context.getApplicationContext());
        mDoctorNameView.setText(data.mDoctorName);
        mDoctorTitleView.setText(data.mTitle);
        mHospitalView.setText(data.mHospital);
        mGoodAtView.setText(data.mGoodAt);

        // Resets all optional sections to hidden; subclasses must call super.setData before
        // turning any of them back on, or this reset would hide them again.
        mPriceView.setVisibility(View.GONE);
        mRecommmendLayout.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
        mAskPriceLayout.setVisibility(View.GONE);
        mVolunteerPriceLayout.setVisibility(View.GONE);
    }

}
