/*
 * Shows each item as a single TextView holding the item's toString() text, reusing recycled views
 * when their id matches.
 */
package me.garsavio.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.matdoctor.R;

public class StringListAdapter40 extends G7BaseAdapter  {

    public StringListAdapter40(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View viewForObject(Object oItem, View oConvertView, ViewGroup oParent) {

        View view;
        // A recycled view is reused only if its id is the content TextView's id; otherwise
        // cell_string_list is inflated without being attached to the parent.
        if (oConvertView != null && oConvertView.getId() == R.id.stringlist_textview_content) {
            view = oConvertView;
        } else {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_string_list, oParent, false);
        }

        // The cast requires the root of cell_string_list to be a TextView.
        TextView textView = (TextView) view;
        // A null item throws here, because toString() is called on it.
        textView.setText(oItem.toString());
        return view;
    }

}
