/*
 * Binds a DocGoodAt item to a list row, showing its category text in a single TextView; every item
 * uses the same row layout whatever its content.
 */
package me.garsavio.askdoc.DoctorService;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.DocGoodAt;

public class ExpertiseViewHolder extends G7ViewHolder<DocGoodAt> {
    @ViewBinding(idStr = "tv_expertise")
    private TextView expertiseTextView;

    @Override
    public int getViewLayout(DocGoodAt obj) {
        return R.layout.cell_doc_service_expertise_list_item;
    }

    @Override
    protected void setData(Context context, DocGoodAt obj) {
        expertiseTextView.setText(obj.category);
    }
}
