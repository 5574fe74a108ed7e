/*
 * Binds one emergency call to a row of the problem history list: its content as the title, the
 * creation time relative to now, the status text, the clinic and the price, with the state icon
 * always hidden.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.emergency.EmergencyCall;

public class EmergencyCallViewHolder extends G7ViewHolder<EmergencyCall> {

    @ViewBinding(idStr = "problemhis_textview_title")
    private TextView titleView;

    @ViewBinding(idStr = "problemhis_textview_time")
    private TextView timeView;

    @ViewBinding(idStr = "problemhis_textview_state")
    private TextView stateView;

    @ViewBinding(idStr = "problemhis_imageview_state")
    private ImageView stateImageView;

    @ViewBinding(idStr = "problemhis_textview_doctor")
    private TextView doctorView;

    @ViewBinding(idStr = "problemhis_textview_clinic")
    private TextView clinicView;

    @Override
    public int getViewLayout(EmergencyCall call) {
        // Every call uses the same row layout, whatever its content or status.
        return R.layout.cell_problem_history_list;
    }

    @Override
    protected void setData(Context context, EmergencyCall entity) {
        this.titleView.setText(entity.content);
        // Uses getCreateDate rather than the createTime text the detail screen shows, so the time
        // can be rendered relative to now.
        this.timeView.setText(TimeUtils.getRelativeTimeRepresentation(context, entity.getCreateDate()));
        this.stateView.setText(entity.getStatusText());
        // The icon is hidden for every row, so only the status text shows state.
        this.stateImageView.setVisibility(View.GONE);
        this.clinicView.setText(entity.clinicName);
        // price is an int; passing it straight to setText would treat it as a resource id
        this.doctorView.setText(String.valueOf(entity.price));
    }
}
