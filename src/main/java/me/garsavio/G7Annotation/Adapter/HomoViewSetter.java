/*
 * Fills a reusable item view from a bean. The first time a view is seen, a holder from
 * getViewHolder is stored as its plain tag and bound to the view's children through ViewBinder;
 * later calls reuse that tag and pass it to setView along with the new bean.
 */
package me.garsavio.G7Annotation.Adapter;

import android.content.Context;
import android.view.View;

import me.garsavio.G7Annotation.Utils.ViewBinder;

/**
 * 用于只需要通过数据Bean来显示Data、并且可以被重用的View。
 *  在使用前，需要继承自该类，并且实现Setter和Getter
 */
@Deprecated
public abstract class HomoViewSetter<T> {

    /**
     * 将bean 中的新数据填充View中。如果convertView没有设置对应的tag值，则将convertView绑定上tag值
     * @param context
     * @param convertView
     * @param bean
     */
    public void setViewForData(Context context, View convertView, T bean) {
        Object tag = getViewTag(convertView);
        setView(context, tag, bean);
    }

    protected Object getViewTag(View convertView) {
        // Any existing tag is taken to be the holder, so views passed here must not carry some
        // other plain tag.
        if (convertView.getTag() == null) {
            convertView.setTag(getViewHolder());
            // Binding runs once per view, right after the holder is attached.
            ViewBinder.bindView(convertView, convertView.getTag());
        }
        return convertView.getTag();
    }

    /**
     * 对convertView里面对应的View进行setter
     * @param tag
     * @param bean
     */
    public abstract void setView(Context context, Object tag, T bean);

    public abstract Object getViewHolder();

    public abstract int getLayoutResId();
}
