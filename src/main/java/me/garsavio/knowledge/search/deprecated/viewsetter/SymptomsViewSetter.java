/*
 * Shows a symptom's name in a cell whose root view is a TextView, binding in setViewForData so
 * that no view holder is used.
 */
package me.garsavio.knowledge.search.deprecated.viewsetter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.knowledge.db.DbDataType;
import me.garsavio.matdoctor.R;

public class SymptomsViewSetter extends HomoViewSetter<DbDataType.Symptom> {

	/**
	 * No holder is needed: setView is empty because setViewForData does the binding directly on
	 * the view.
	 */
	@Override
	public Object getViewHolder() {
		return null;
	}

	@Override
	public void setView(Context context, Object holder, DbDataType.Symptom data) {
	}

	@Override
	public int getLayoutResId() {
		return R.layout.cell_symptoms_list;
	}
	
	@Override
	public void setViewForData(Context context, View view, DbDataType.Symptom data) {
        // The root of cell_symptoms_list must be a TextView for this cast to succeed.
        TextView symptomsText = (TextView) view;
        symptomsText.setText(data.getName());
	}
}
