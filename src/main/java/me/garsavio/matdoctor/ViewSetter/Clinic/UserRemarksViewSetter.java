/*
 * Fills one list cell with a user's star rating of a doctor: getViewHolder hands out an empty
 * holder whose fields carry view id names from cell_user_remarks, and once those fields point at
 * views, setView copies a UserRemark's remark text, time and star count into them.
 */
package me.garsavio.matdoctor.ViewSetter.Clinic;

import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.UserRemark;

/**
 * 用户对医生（助手）的打星评价 ViewSetter
 *
 */
public class UserRemarksViewSetter extends HomoViewSetter<UserRemark> {

    /**
     * UserRemarksViewSetter 需要的的 ViewHolder ，这里模式化了 ViewHolder 的定义
     */
    private static class ViewHolder {
        @ViewBinding(idStr = "userremark_textview_comment")
        public TextView commentView;

        @ViewBinding(idStr = "userremark_ratingbar_rating")
        public RatingBar ratingBar;

        @ViewBinding(idStr = "userremark_textview_time")
        public TextView timeView;
    }

    /**
     * 模式化 viewHolder
     */
    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    /**
     * @param data 用户对医生（助手）的打星评价
     */
    @Override
    public void setView(Context inflater, Object viewHolder, UserRemark data) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.commentView.setText(data.getRemark());
        holder.timeView.setText(data.getProblemTime());
        // getStar is cast to float for setRating, so a star value of 4 is shown as a rating of
        // 4.0.
        holder.ratingBar.setRating((float) data.getStar());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_user_remarks;
    }
}
