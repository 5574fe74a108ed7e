/*
 * Fills a nearby-doctor list cell from one NearbyDoctorDetail: getViewHolder gives a holder whose
 * four private TextView fields name their view ids in cell_nearby_doctor, and setView, given that
 * holder with its views in place, writes distance, name, title with department, and hospital into
 * them.
 */
package me.garsavio.matdoctor.ViewSetter.Nearby;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.weboperations.SearchNearbyDoctorOperation;

/**
 * 附近医生单元格ViewSetter. <p>
 *
 * 所需数据:{@link me.garsavio.model.network.weboperations.SearchNearbyDoctorOperation.NearbyDoctorDetail}
 *      医生名
 *      医生职称
 *      医生科室
 *      所在医院
 *      距离
 */
public class NearbyDoctorViewSetter extends HomoViewSetter<SearchNearbyDoctorOperation.NearbyDoctorDetail> {

    /**
     * NearbyDoctorViewSetter 需要的的 ViewHolder ，这里模式化了 ViewHolder 的定义
     */
    private static class ViewHolder {
        @ViewBinding(idStr = "nearbydoc_textview_name")
        private TextView nameView;

        @ViewBinding(idStr = "nearbydoc_textview_title")
        private TextView titleView;

        @ViewBinding(idStr = "nearbydoc_textview_distance")
        private TextView distanceView;

        @ViewBinding(idStr = "nearbydoc_textview_hospital")
        private TextView hospitalView;
    }

    /**
     * 获取 NearbyDoctorViewSetter需要的 ViewHolder
     */
    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void setView(Context inflater, Object viewHolder, SearchNearbyDoctorOperation.NearbyDoctorDetail data) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.distanceView.setText(data.getDistance());
        holder.nameView.setText(data.getDoctorName());
        // Title and department share one view, joined by a slash: title "Chief Physician" and
        // department "Cardiology" give "Chief Physician/Cardiology"; string concatenation would
        // print a null part as the word null.
        holder.titleView.setText(data.getDoctorTitle() + "/" + data.getDepartment());
        holder.hospitalView.setText(data.getHospital());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_nearby_doctor;
    }
}
