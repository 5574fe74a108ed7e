/*
 * Fills one history row from a PhoneHistory, branching on its type. "general" rows come from a
 * phone order, and the order's status code picks the state text. An unpaid order (status 1) shows
 * a fixed description in place of its title. "emergency" rows get a fixed doctor label, state text
 * from the call, and a title built from the doctor's name or the charge and refund amounts. The
 * state icon flags rows that need attention.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.History;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.askdoctor.PhoneHistory;

public class PhoneHistoryViewHolder extends G7ViewHolder<PhoneHistory> {
	@ViewBinding(idStr = "problemhis_textview_title")
	private TextView titleView;
	@ViewBinding(idStr = "problemhis_textview_state")
	private TextView stateView;
	@ViewBinding(idStr = "problemhis_textview_doctor")
	private TextView doctorView;
	@ViewBinding(idStr = "problemhis_textview_time")
	private TextView timeView;
	@ViewBinding(idStr = "problemhis_textview_clinic")
    private TextView clinicView;
	@ViewBinding(idStr = "problemhis_imageview_state")
    private ImageView stateImageView;
	
	@Override
	protected void setData(Context context, PhoneHistory data) {
		if ("general".equals(data.getType())) {
			titleView.setText(data.getPhoneOrder().getProblemTitle());
			doctorView.setText(data.getPhoneOrder().getDoctorName());
			clinicView.setText(data.getPhoneOrder().getDepartment());
			
			// Status codes 1 to 5 map to the unpaid, declined, unconfirmed, scheduled and finished
			// strings. Any other code sets no state text.
			switch (data.getPhoneOrder().getStatus()) {
			case 4: {
				titleView.setText(data.getPhoneOrder().getProblemTitle());
				stateView.setText(R.string.phoneorder_state_scheduled);
				break;
			}
			case 2: {
				titleView.setText(data.getPhoneOrder().getProblemTitle());
				stateView.setText(R.string.phoneorder_state_declined);
				break;
			}
			case 5: {
				titleView.setText(data.getPhoneOrder().getProblemTitle());
				stateView.setText(R.string.phoneorder_state_finished);
				break;
			}
			case 3: {
				titleView.setText(data.getPhoneOrder().getProblemTitle());
				stateView.setText(R.string.phoneorder_state_unconfirmed);
				break;
			}
			case 1: {
				titleView.setText(R.string.phoneorder_desc_unpaid);
				stateView.setText(R.string.phoneorder_state_unpaid);
				break;
			}
			default:
				break;
			}

			// The icon shows for unviewed orders and for every scheduled (4) or unpaid (1) order,
			// whether viewed or not.
			if (!data.getPhoneOrder().isViewed()
					|| data.getPhoneOrder().getStatus() == 4 
					|| data.getPhoneOrder().getStatus() == 1) {
				stateImageView.setVisibility(View.VISIBLE);
			} else {
				stateImageView.setVisibility(View.GONE);
			}
			timeView.setText(data.getPhoneOrder().getTime());
		} else if ("emergency".equals(data.getType())) {
			clinicView.setText(data.getEmergencyCall().clinicName);
			doctorView.setText("快捷电话");
			stateView.setText(data.getEmergencyCall().getStatusText());
			// Statuses n, i and a get the not-yet-called title and a visible icon. Status c gets
			// the called title. Each of these includes the doctor's name when a doctor is
			// attached.
			if (data.getEmergencyCall().status.equals("n")
					|| data.getEmergencyCall().status.equals("i")
					|| data.getEmergencyCall().status.equals("a")) {
				if (data.getEmergencyCall().doctor != null) {
					titleView.setText("尚未与"
							+ data.getEmergencyCall().doctor.mDoctorName
							+ "医生通话");
				} else {
					titleView.setText("尚未与医生通话");
				}
				stateImageView.setVisibility(View.VISIBLE);
			} else if (data.getEmergencyCall().status.equals("c")) {
				if (data.getEmergencyCall().doctor != null) {
					titleView.setText("已与"
							+ data.getEmergencyCall().doctor.mDoctorName
							+ "医生通话");
				} else {
					titleView.setText("已与医生通话");
				}
				stateImageView.setVisibility(View.GONE);
			} else if (data.getEmergencyCall().status.equals("r")) {
				// When a service fee was charged, the refund shown is the price minus the fee. For
				// example, price 50 with servicePrice 10 shows a fee of 10 and a refund of 40.
				// With no fee, the full price of 50 is shown as refunded.
				if (data.getEmergencyCall().servicePrice > 0) {
					titleView.setText("收取" + data.getEmergencyCall().servicePrice
							+ "元服务费，已退款"
							+ (data.getEmergencyCall().price - data.getEmergencyCall().servicePrice)
							+ "元");
				} else {
					titleView.setText("已退款" + data.getEmergencyCall().price
							+ "元");
				}
				stateImageView.setVisibility(View.GONE);
			}
			timeView.setText(data.getEmergencyCall().createTime);
		}
	}
	
	@Override
	public int getViewLayout(PhoneHistory data) {
		// General and emergency rows share this one layout, so setData must set every view it
		// relies on for each type.
		return R.layout.cell_problem_history_list;
	}
}
