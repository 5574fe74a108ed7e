/*
 * Binds an encyclopedia search result into the cell_searchresult_pedia layout. Title and message
 * always fill the upper text views. A lower section with a portrait and a doctor line appears only
 * when the result lists at least one doctor, and is removed from layout otherwise.
 */
package me.garsavio.knowledge.nearby.deprecated.viewsetter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.knowledge.data.search.SmartSearchPedia;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.Doctor40;

public class SearchResultPediaSetter extends HomoViewSetter<SmartSearchPedia> {
	
	private static class ViewHolder {
		@ViewBinding(idStr="cell_searchresult_pedia_textview_title")
		public TextView titleView;
		@ViewBinding(idStr="cell_searchresult_pedia_textview_content")
		public TextView contentView;
		@ViewBinding(idStr="cell_searchresult_pedia_webimageview_portrait")
		public WebImageView portraitView;
		@ViewBinding(idStr="cell_searchresult_pedia_textview_doctor")
		public TextView doctorView;
		@ViewBinding(idStr="cell_searchresult_pedia_view_lowerlayout")
		public View lowerView;
		@ViewBinding(idStr="cell_searchresult_pedia_view_lowerdivider")
		public View lowerDivider;
		
	}

	@Override
	public void setView(Context context, Object holder, SmartSearchPedia data) {
		ViewHolder h = (ViewHolder) holder;
		h.titleView.setText(data.getTitle());
		h.contentView.setText(data.getMessage());
		
		// Set before the branch, so the placeholder is in place whether or not a doctor image URL
		// follows.
		h.portraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
		
		// getDoctorList must not return null. Only the first doctor is shown and any further
		// entries are ignored. Both branches set visibility on the lower layout and divider, so
		// the outcome never depends on their earlier state.
		if (data.getDoctorList().size() > 0) {
			Doctor40 doc0 = data.getDoctorList().get(0);
			h.portraitView.setImageURL(doc0.getDoctorImage(), context.getApplicationContext());
			h.doctorView.setText(String.format(context.getString(R.string.searchresult_pedia_doctor), doc0.getDoctorName()));
			h.lowerView.setVisibility(View.VISIBLE);
			h.lowerDivider.setVisibility(View.VISIBLE);
		} else {
			h.lowerView.setVisibility(View.GONE);
			h.lowerDivider.setVisibility(View.GONE);
		}
	}

	@Override
	public Object getViewHolder() {
		return new ViewHolder();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.cell_searchresult_pedia;
	}
}
