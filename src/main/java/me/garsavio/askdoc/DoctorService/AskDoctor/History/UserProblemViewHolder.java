/*
 * Fills one row of cell_problem_history_list from a UserProblem. The row shows the title, the
 * creation time relative to now, a status label with an optional image, the clinic name and the
 * doctor name, with fallback strings when clinic or doctor is missing. An unviewed problem shows
 * the new-reply label whatever its status; otherwise the label and image follow the status.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.History;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.UserProblem;
import me.garsavio.model.data.UserProblem.ProblemStatus;

public class UserProblemViewHolder extends G7ViewHolder<UserProblem>{

    @ViewBinding(idStr = "problemhis_textview_title")
    private TextView titleView;

    @ViewBinding(idStr = "problemhis_textview_time")
    private TextView timeView;

    @ViewBinding(idStr = "problemhis_textview_state")
    private TextView stateView;

    @ViewBinding(idStr = "problemhis_imageview_state")
    private ImageView stateImageView;

    @ViewBinding(idStr = "problemhis_textview_clinic")
    private TextView clinicView;

    @ViewBinding(idStr = "problemhis_textview_doctor")
    private TextView doctorView;

    @Override
    public int getViewLayout(UserProblem item) {
        return R.layout.cell_problem_history_list;
    }

    @Override
    protected void setData(Context context, UserProblem item) {
        // A problem in the empty status gets a blank title instead of its stored title.
        if (item.getProblemStatus() == ProblemStatus.STATUS_EMPTY) {
            titleView.setText("");
        } else {
            titleView.setText(item.getProblemTitle());
        }
        // The creation time is shown relative to the current time through TimeUtils.
        timeView.setText(TimeUtils.getRelativeTimeRepresentation(context,
                item.getCreatedTime()));
        // The unviewed state takes priority over every status. ProblemHistoryFragment sets viewed
        // on tap, so this label goes away once the row is opened.
        if (!item.isViewed()) {
            stateView.setText(R.string.new_reply);
            stateImageView.setVisibility(View.VISIBLE);
        } else {
            // Closed and dead share one label. A status that matches no branch below changes
            // neither view, so a reused row keeps the label and image of the item it showed
            // before.
            if (item.getProblemStatus() == ProblemStatus.STATUS_CLOSED || item.getProblemStatus() == ProblemStatus.STATUS_DEAD) {
                stateView.setText(R.string.status_had_closed);
                stateImageView.setVisibility(View.GONE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_ASSIGNED) {
                stateView.setText(R.string.status_assigned);
                stateImageView.setVisibility(View.GONE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_MAT_NEED_ASSESSED) {
                // Statuses 11 and 9 are the only viewed statuses listed here that keep the image visible.
                stateView.setText(R.string.status_to_assess);
                stateImageView.setVisibility(View.VISIBLE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_ANSWERED) {
                stateView.setText(R.string.status_answered);
                stateImageView.setVisibility(View.GONE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_ASSESSED) {
                stateView.setText(R.string.status_assessed);
                stateImageView.setVisibility(View.GONE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_NEW) {
                stateView.setText(R.string.status_new);
                stateImageView.setVisibility(View.GONE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_VIEWED) {
                stateView.setText(R.string.status_viewed);
                stateImageView.setVisibility(View.GONE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_EMPTY) {
                stateView.setText(R.string.status_empty);
                stateImageView.setVisibility(View.GONE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_WATING) {
                stateView.setText(R.string.status_waiting);
                // This is the only branch that sets a drawable; the other visible cases show
                // whatever image the view already holds, from the layout or from an earlier
                // binding.
                stateImageView.setImageResource(R.drawable.status_waiting);
                stateImageView.setVisibility(View.VISIBLE);
            } else if (item.getProblemStatus() == ProblemStatus.STATUS_FORBIDDEN) {
                stateView.setText(R.string.status_forbidden);
                stateImageView.setVisibility(View.GONE);
            }
        }
        // A null or empty clinic name falls back to the problemhis_clinic string.
        if (item.getProblemClinicName() != null
                && !item.getProblemClinicName().equals("")) {
            clinicView.setText(item.getProblemClinicName());
        } else {
            clinicView.setText(R.string.problemhis_clinic);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one gives the problemhis_doctor
        // placeholder.
        if (!TextUtils.isEmpty(item.mDoctorName)) {
            doctorView.setText(item.mDoctorName);
        } else {
            doctorView.setText(R.string.problemhis_doctor);
        }
    }
}
