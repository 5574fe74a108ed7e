/*
 * Renders one clinic doctor in a list through HomoViewSetter. getViewHolder supplies an empty
 * holder whose fields are bound by their id strings. getLayoutResId names the row layout. setView
 * copies the doctor's name, title, hospital, specialty, badges, reply count, rating and portrait
 * into that holder.
 */
package me.garsavio.matdoctor.ViewSetter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicDoctor;

public class ClinicDoctorListViewSetter extends HomoViewSetter<ClinicDoctor> {

    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void setView(Context context, Object viewHolder, ClinicDoctor data) {
        // The holder must be the one made by getViewHolder; any other object throws
        // ClassCastException.
        ViewHolder holder = (ClinicDoctorListViewSetter.ViewHolder) viewHolder;

        holder.doctorNameView.setText(data.getDoctorName());
        holder.doctorTitleView.setText(data.getDoctorTitle());
        holder.doctorHospitalView.setText(data.getHospital());
        // Line limit and ellipsis are set on every bind, so the specialty always shows as one line
        // cut at the end, whatever the layout declares.
        holder.goodAtView.setMaxLines(1);
        holder.goodAtView.setEllipsize(TextUtils.TruncateAt.END);
        holder.goodAtView.setText(data.getGoodAt());
        // GONE rather than INVISIBLE, so a missing badge frees its space in the row.
        holder.goodIconView.setVisibility(data.isGood() ? View.VISIBLE : View.GONE);
        holder.quickIconView.setVisibility(data.isQuick() ? View.VISIBLE : View.GONE);
        // getReplyNum must be an integral type for %d. A count of 12 gives "12 解答", with digits
        // formatted for the default locale.
        holder.repliesView.setText(String.format(Locale.getDefault(), "%d 解答", data.getReplyNum()));
        // Concatenating with "" turns the star value into a String, so setText shows the number
        // instead of treating an int as a resource id.
        holder.assessView.setText("" + data.getStar());
        holder.portraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
        holder.portraitView.setImageURL(data.getImageUrl(), context.getApplicationContext());
    }

    /**
     * Plain field holder; each field is filled from the row layout by its ViewBinding id.
     */
    private static class ViewHolder {
        @ViewBinding(idStr = "clinicdoctor_textview_name")
        TextView doctorNameView;
        @ViewBinding(idStr = "clinicdoctor_textview_title")
        TextView doctorTitleView;
        @ViewBinding(idStr = "clinicdoctor_textview_hospital")
        TextView doctorHospitalView;
        @ViewBinding(idStr = "clinicdoctor_textview_goodat")
        TextView goodAtView;
        @ViewBinding(idStr = "clinicdoctor_imageview_good")
        View goodIconView;
        @ViewBinding(idStr = "clinicdoctor_imageview_quick")
        View quickIconView;
        @ViewBinding(idStr = "clinicdoctor_textview_replies")
        TextView repliesView;
        @ViewBinding(idStr = "clinicdoctor_textview_assessment")
        TextView assessView;
        @ViewBinding(idStr = "clinicdoctor_webimageview_portrait")
        WebImageView portraitView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_clinic_doctors_list;
    }

}
