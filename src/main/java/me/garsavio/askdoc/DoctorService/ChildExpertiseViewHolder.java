/*
 * Binds one string to a list row: the same row layout is used for every item, and the string is
 * written into its text view.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;

public class ChildExpertiseViewHolder extends G7ViewHolder<String> {

    @ViewBinding(idStr = "tv_expertise")
    private TextView expertiseTextView;

    @Override
    public int getViewLayout(String object) {
        return R.layout.cell_doc_service_child_expertise_list_item;
    }

    @Override
    protected void setData(Context context, String data) {
        expertiseTextView.setText(data);
    }

}
