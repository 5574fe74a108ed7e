/*
 * Shows one province name in a cell_filter row by setting the string as the text of the filter_tv
 * view; SortFilterViewHolder uses the same layout and id.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;

public class ProvinceFilterViewHolder extends G7ViewHolder<String> {

    @ViewBinding(idStr = "filter_tv")
    TextView mTextView;

    @Override
    public int getViewLayout(String obj) {
        return R.layout.cell_filter;
    }

    @Override
    protected void setData(Context context, String data) {
        mTextView.setText(data);
    }

}
