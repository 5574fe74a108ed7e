/*
 * Renders a title, a subtitle and a right arrow in one row. The HomoViewSetter entry point takes a
 * string pair and always shows the arrow. The public setViewForData overloads take a recycled row,
 * fetch its holder with getViewTag, and fill in defaults. All paths end in the private setView,
 * which writes the three views.
 */
package me.garsavio.matdoctor.ViewSetter;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;

public class StringsViewSetter extends HomoViewSetter<Pair<String, String>> {

    /**
     * Filled from the row layout by its ViewBinding ids.
     */
    private static class ViewHolder {
        @ViewBinding(idStr = "cell_strings_textview_title")
        public TextView titleView;
        @ViewBinding(idStr = "cell_strings_textview_subtitle")
        public TextView subtitleView;
        @ViewBinding(idStr = "cell_strings_imageview_arrow")
        public ImageView arrowView;
    }

    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_strings_view;
    }

    @Override
    public void setView(Context context, Object vh, Pair<String, String> data) {
        // The pair's first value is the title and its second the subtitle, with the arrow shown.
        setView(context, vh, data.first, data.second, true);
    }

    /**
     * 设置显示的内容
     * @param context
     * @param convertView
     * @param data
     * @param showArrow 是否显示右侧箭头图标
     */
    public void setViewForData(Context context, View convertView, Pair<String, String> data, boolean showArrow) {
        // convertView must carry a tag of this class's ViewHolder, otherwise the cast in setView
        // throws.
        setView(context, getViewTag(convertView), data.first, data.second, showArrow);
    }

    /**
     * When no subtitle is given, the overloads pass "" so a recycled row's previous subtitle is
     * cleared. When showArrow is omitted, it defaults to true.
     */
    public void setViewForData(Context context, View convertView, String title) {
        setView(context, getViewTag(convertView), title, "", true);
    }

    public void setViewForData(Context context, View convertView, String title, boolean showArrow) {
        setView(context, getViewTag(convertView), title, "", showArrow);
    }

    public void setViewForData(Context context, View convertView, String title, String subtitle) {
        setView(context, getViewTag(convertView), title, subtitle, true);
    }

    /**
     * 设置显示的内容
     * @param context
     * @param convertView
     * @param title 标题
     * @param subtitle 副标题
     * @param showArrow 是否显示右侧箭头图标
     */
    public void setViewForData(Context context, View convertView, String title, String subtitle, boolean showArrow) {
        setView(context, getViewTag(convertView), title, subtitle, showArrow);
    }

    /**
     * GONE removes the arrow's space when hidden.
     */
    private void setView(Context context, Object vh, String title, String subtitle, boolean showArrow) {
        ViewHolder viewHolder = (ViewHolder) vh;
        viewHolder.titleView.setText(title);
        viewHolder.subtitleView.setText(subtitle);
        viewHolder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
    }

}
