/*
 * Shows each symptom as a one-text cell by writing its name straight onto the cell view in
 * setViewForData; the holder path is left empty, with getViewHolder giving null and setView doing
 * nothing.
 */
package me.garsavio.matdoctor.ViewSetter.Knowledge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.knowledge.db.DbDataType;
import me.garsavio.matdoctor.R;

/**
 * 症状 ViewSetter. <p>
 *
 * 每一个单元格的数据 对应一个症状
 */
public class SymptomsViewSetter extends HomoViewSetter<DbDataType.Symptom> {
    @Override
    public Object getViewHolder() {
        return null;
    }

    /**
     * @param data 症状所需数据
     */
    @Override
    public void setView(Context inflater, Object viewHolder, DbDataType.Symptom data) { }

    /**
     * The root view of cell_symptoms_list must be a TextView, since setViewForData casts the whole
     * cell to one.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.cell_symptoms_list;
    }

    /**
     * 显示症状的名称
     */
    @Override
    public void setViewForData(Context inflater, View view, DbDataType.Symptom data) {
        ((TextView)view).setText(data.getName());
    }
}
