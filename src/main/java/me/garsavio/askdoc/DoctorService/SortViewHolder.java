/*
 * Draws one sort-option string into tv_sort_type of cell_doc_service_sort_list_item; SortWindow
 * registers it as the holder for String rows.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;

public class SortViewHolder extends G7ViewHolder<String> {

	@ViewBinding(idStr = "tv_sort_type")
	private TextView sortTypeView;

	@Override
	public int getViewLayout(String obj) {
		return R.layout.cell_doc_service_sort_list_item;
	}

	@Override
	protected void setData(Context context, String obj) {
		sortTypeView.setText(obj);
	}

}
