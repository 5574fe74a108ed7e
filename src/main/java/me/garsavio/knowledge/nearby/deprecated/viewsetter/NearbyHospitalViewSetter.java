/*
 * Binds a hospital record into the shared two-line cell layout, with its name as the title and its
 * distance as the subtitle, divided by 1000 and printed to one decimal place.
 */
package me.garsavio.knowledge.nearby.deprecated.viewsetter;

import android.content.Context;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.nearby.HospitalInfo;

public class NearbyHospitalViewSetter extends HomoViewSetter<HospitalInfo> {
	
	private static class ViewHolder {
		@ViewBinding(idStr="cell_strings_textview_title")
		public TextView titleView;
		@ViewBinding(idStr="cell_strings_textview_subtitle")
		public TextView subTitleView;
	}

	@Override
	public void setView(Context context, Object holder, HospitalInfo data) {
		ViewHolder h = (ViewHolder) holder;
		h.titleView.setText(data.getName());
		// Dividing by 1000.0 keeps the fraction, so 1500 becomes "1.5公里"; the default locale
		// decides the decimal separator.
		h.subTitleView.setText(String.format(Locale.getDefault(), "%.1f公里", data.getDistance() / 1000.0));
	}

	@Override
	public Object getViewHolder() {
		return new ViewHolder();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.cell_strings_view;
	}
}
