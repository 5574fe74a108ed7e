/*
 * Fills a list cell showing a title, a subtitle and a trailing arrow, taking the title from a
 * pair's first string and the subtitle from its second. The adapter path calls setView with a
 * holder made by getViewHolder. The setViewForData overloads instead take an already inflated view
 * and fetch its holder through getViewTag. Every route ends in the private setView, which casts
 * the holder to this class's ViewHolder without a check.
 */
package me.garsavio.base.deprecated.viewsetter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;

public class StringsViewSetter extends HomoViewSetter<Pair<String, String>> {

	@Override
	public Object getViewHolder() {
		return new ViewHolder();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.cell_strings_view;
	}
	
	@Override
	public void setView(Context context, Object holder, Pair<String, String> pair) {
		// The adapter path always shows the arrow.
		setView(context, holder, pair.first, pair.second, true);
	}
	
	public void setViewForData(Context context, View view, Pair<String, String> pair, boolean showArrow) {
		setView(context, getViewTag(view), pair.first, pair.second, showArrow);
	}
	
	public void setViewForData(Context context, View view, String title) {
		// With no subtitle the text is set to an empty string, so a reused cell does not keep an
		// earlier row's subtitle.
		setView(context, getViewTag(view), title, "", true);
	}
	
	public void setViewForData(Context context, View view, String title, boolean showArrow) {
		setView(context, getViewTag(view), title, "", showArrow);
	}
	
	public void setViewForData(Context context, View view, String title, String subTitle) {
		setView(context, getViewTag(view), title, subTitle, true);
	}
	
	public void setViewForData(Context context, View view, String title, String subTitle, boolean showArrow) {
		setView(context, getViewTag(view), title, subTitle, showArrow);
	}
	
	private void setView(Context context, Object tag, String title, String subTitle, boolean showArrow) {
		ViewHolder holder = (ViewHolder) tag;
		
		holder.titleView.setText(title);
		holder.subtitleView.setText(subTitle);
		// GONE rather than INVISIBLE, so a hidden arrow takes no room in the row.
		holder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
	}
	
	private static class ViewHolder {
		/**
		 * Each field is filled by the annotation binder from the view whose id name matches idStr.
		 */
		@ViewBinding(idStr = "cell_strings_textview_title")
		public TextView titleView;
		
		@ViewBinding(idStr = "cell_strings_textview_subtitle")
		public TextView subtitleView;
		
		@ViewBinding(idStr = "cell_strings_imageview_arrow")
		public ImageView arrowView;
	}
}
