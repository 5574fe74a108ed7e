package me.garsavio.matdoctor.ViewSetter.GroupedList;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;

/**
 * 分组信息（头）ViewSetter.
 *
 * 所需数据：
 *      图片资源号
 *      需要显示的文本
 *
 */
public class GroupedTitleViewSetter extends HomoViewSetter<Object> {
    /**
     * GroupedTitleViewSetter 需要的的 ViewHolder ，这里模式化了 ViewHolder 的定义
     */
    private static class ViewHolder {
        @ViewBinding(idStr = "cell_grouped_listtitle_imageview_icon")
        public ImageView iconView;

        @ViewBinding(idStr = "cell_grouped_listtitle_textview_title")
        public TextView titleView;
    }

    private int mIconResId;
    private String mTitle;

    /**
     * 构造方法
     * @param iconResId 图片资源号
     * @param title 想要显示的文本
     */
    public GroupedTitleViewSetter(int iconResId, String title) {
        super();
        mIconResId = iconResId;
        mTitle = title;
    }

    /**
     * 模式化 viewHolder
     */
    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    /**
     * 设置ViewHolder内容.
     *
     * @param inflater 上下文
     * @param viewHolder ViewHolder，里面包含了各个需要处理的控件
     * @param data 这里的 data 没有用处
     */
    @Override
    public void setView(Context inflater, Object viewHolder, Object data) {
        ViewHolder holder = (ViewHolder) viewHolder;

        holder.titleView.setText(mTitle);
        holder.iconView.setImageResource(mIconResId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_grouped_listview_title;
    }
}
