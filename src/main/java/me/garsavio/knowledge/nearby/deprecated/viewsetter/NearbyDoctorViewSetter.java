/*
 * Binds one nearby-doctor record into a cell built from the cell_nearby_doctor layout.
 * getLayoutResId names the layout and getViewHolder supplies an empty holder. setView casts that
 * holder back and copies the record's distance, name, title with department, and hospital into its
 * four text views.
 */
package me.garsavio.knowledge.nearby.deprecated.viewsetter;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.weboperations.SearchNearbyDoctorOperation;

public class NearbyDoctorViewSetter extends HomoViewSetter<SearchNearbyDoctorOperation.NearbyDoctorDetail> {

    /**
     * Each field carries the id name of the view it must hold; setView dereferences all four, so
     * they must be filled before it runs.
     */
    private static class ViewHolder {
		@ViewBinding(idStr="nearbydoc_textview_distance")
		private TextView distanceView;
		@ViewBinding(idStr="nearbydoc_textview_name")
		private TextView nameView;
		@ViewBinding(idStr="nearbydoc_textview_title")
        private TextView titleView;
        @ViewBinding(idStr="nearbydoc_textview_hospital")
        private TextView hospitalView;
    }

    @Override
    public void setView(Context context, Object holder, SearchNearbyDoctorOperation.NearbyDoctorDetail data) {
        ViewHolder h = (ViewHolder) holder;
        h.distanceView.setText(data.getDistance());
        h.nameView.setText(data.getDoctorName());
        // The two parts are joined with a slash, e.g. title Chief and department Cardiology give
        // "Chief/Cardiology"; a null part shows as the text null.
        h.titleView.setText(data.getDoctorTitle() + "/" + data.getDepartment());
        h.hospitalView.setText(data.getHospital());
    }

    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_nearby_doctor;
    }
}
