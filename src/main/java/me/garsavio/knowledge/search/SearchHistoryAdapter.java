/*
 * Draws each history keyword as a single text cell in the grouped list.
 */
package me.garsavio.knowledge.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.GroupedAdapter;
import me.garsavio.matdoctor.R;

public class SearchHistoryAdapter extends GroupedAdapter<String> {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(String item, View convertView, ViewGroup parent) {
        // An empty item gets a separate empty_view layout, freshly inflated each time.
        if (TextUtils.isEmpty(item)) {
            return getInflater().inflate(R.layout.empty_view, parent, false);
        }

        View rootView = null;
        // A recycled view is reused only when its id marks it as a keyword cell, because empty
        // rows use another layout; the cell's root view is itself cast to TextView.
        if ((convertView != null)
                && (convertView.getId() == R.id.search_history_textview_cell)) {
            rootView = convertView;
        } else {
            rootView = getInflater().inflate(R.layout.cell_search_history, parent,
                    false);
        }

        ((TextView) rootView).setMaxLines(4);
        ((TextView) rootView).setText(item);

        return rootView;
    }
}
