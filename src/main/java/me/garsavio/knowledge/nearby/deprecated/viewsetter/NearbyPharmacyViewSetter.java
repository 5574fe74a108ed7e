/*
 * Binds a pharmacy record into the same two-line cell layout the hospital setter uses, with the
 * name as the title and the distance as the subtitle.
 */
package me.garsavio.knowledge.nearby.deprecated.viewsetter;

import android.content.Context;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.nearby.SogouPharmacy;

public class NearbyPharmacyViewSetter extends HomoViewSetter<SogouPharmacy> {
	
	private static class ViewHolder {
		@ViewBinding(idStr="cell_strings_textview_title")
		public TextView titleView;
		@ViewBinding(idStr="cell_strings_textview_subtitle")
		public TextView subTitleView;
	}

	@Override
	public void setView(Context context, Object holder, SogouPharmacy data) {
		ViewHolder h = (ViewHolder) holder;
		h.titleView.setText(data.getName());
		// Unlike the hospital setter, the distance is printed as it is with no division, so a
		// value of 0.84 shows as "0.8公里".
		h.subTitleView.setText(String.format(Locale.getDefault(), "%.1f公里", data.getDistance()));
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
