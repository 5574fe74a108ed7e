/*
 * Base list adapter that keeps the Context it was built with and gets a LayoutInflater from it on
 * first use, so subclasses and the header and footer helpers share one inflater. createHeaderView
 * and createFooterView inflate a layout against the ListView and attach it to the list in one
 * call.
 */
package me.garsavio.G7Annotation.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 下拉列表的控制基类
 */
@Deprecated
public abstract class BaseListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;

    protected Context getContext() {
        return mContext;
    }

    protected LayoutInflater getInflater() {
        // Fetched on first use and then cached, so the context given to the constructor must be
        // non-null by the time anything is inflated.
        if (mInflater == null)
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return mInflater;
    }

    public BaseListAdapter(Context context) {
        super();

        this.mContext = context;
    }

    public View createHeaderView(int layoutId, ListView listView) {
        // Inflated with the ListView as parent so it gets the list's layout params, but not
        // attached; addHeaderView does the attaching.
        View view = getInflater().inflate(layoutId, listView, false);
        listView.addHeaderView(view);
        return view;
    }

    public View createFooterView(int layoutId, ListView listView) {
        View view = getInflater().inflate(layoutId, listView, false);
        listView.addFooterView(view);
        return view;
    }
}
