/*
 * GroupedAdapter whose item rows all come from the one layout a HomoViewSetter supplies.
 * getItemView inflates that layout when there is no suitable convert view, then passes the view
 * and the bean to the setter to fill. Title and footer rows still come from GroupedAdapter's own
 * views, and the setter must be set before the first item row is drawn.
 */
package me.garsavio.G7Annotation.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 几乎所有的List视图中的Item只需要根据传进来的BO或者其他数据模型，去对Child进行setter。见 {@link HomoViewSetter}
 *
 * @param <T>
 */
@Deprecated
public class HomoCellAdapter <T> extends GroupedAdapter<T> {
    public HomoCellAdapter(Context context) {
        super(context);
    }

    public HomoCellAdapter(Context context, HomoViewSetter<T> viewSetter) {
        super(context);
        setViewSetter(viewSetter);
    }

    public void setViewSetter(HomoViewSetter<T> viewSetter) {
        this.mViewSetter = viewSetter;
    }

    public HomoViewSetter<T> getViewSetter() {
        return mViewSetter;
    }

    @Override
    public View getItemView(T bean, View convertView, ViewGroup parent) {
        //如果convertView的id和当前的id不同，则重新初始化
        if (convertView == null || convertView.getId() != mViewId) {
            // After the first inflation, mViewId holds the id of the layout's root (View.NO_ID if
            // it has none), and later convert views are reused only when their id equals it.
            convertView = inflateNewView(parent);
            mViewId = convertView.getId();
        }

        // The setter attaches and binds its holder on the view's tag the first time it sees the
        // view, then fills it from bean.
        mViewSetter.setViewForData(getContext(), convertView, bean);
        return convertView;
    }

    protected View inflateNewView(ViewGroup parent) {
        return getInflater().inflate(mViewSetter.getLayoutResId(), parent, false);
    }

    private HomoViewSetter<T> mViewSetter;
    private int mViewId;
}
