/*
 * Fills one list cell (layout cell_add_reg) from an AddRegDetail, showing the doctor portrait and
 * name, the creation time, the status label and an optional badge drawable.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;

public class AddRegDetailViewHolder extends G7ViewHolder<AddRegDetail> {
	@ViewBinding(idStr = "add_reg_iv_portrait")
	private WebImageView portaitView;

	@ViewBinding(idStr = "add_reg_tv_doc_name")
	private TextView nameView;

	@ViewBinding(idStr = "add_reg_tv_datetime")
	private TextView datetimeView;

	@ViewBinding(idStr = "add_reg_tv_status")
	private TextView statusView;

	@Override
	protected void setData(Context context, AddRegDetail data) {
		// Doctor fields are written only when doctor is present; without one, the portrait and
		// name views keep whatever they showed before.
		if (data.doctor != null) {
			portaitView.setImageURL("" + data.doctor.mAvatar, context);
			nameView.setText(context.getString(R.string.add_reg_title,data.doctor.mDoctorName));
		}

		// Prepending "" makes a null value show as the text "null" instead of failing.
		datetimeView.setText("" + data.createTime);
		statusView.setText("" + data.getStatusText());
		// 如果有徽章
		if (data.hasBadge) {
			statusView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.status_badge, 0, 0, 0);
		} else {
			// The drawable is cleared explicitly so that a view that earlier showed a badged
			// record does not keep the badge.
			statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	@Override
	public int getViewLayout(AddRegDetail data) {
		return R.layout.cell_add_reg;
	}

}
