/*
 * Binds one Reward to a row of the reward history list, using the cell_reward_history layout for
 * every item.
 */
package me.garsavio.askdoc.DoctorService.Reward.ViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.R;

public class RewardListViewHolder extends G7ViewHolder<Reward> {

    @ViewBinding(idStr = "reward_history_textview_amount")
    private TextView mAmountView;

    @ViewBinding(idStr = "reward_history_textview_amount_none")
    private TextView mNoneAmountView;

    @ViewBinding(idStr = "reward_history_textview_title")
    private TextView mContentView;

    @ViewBinding(idStr = "reward_history_textview_doctors")
    private TextView mDoctorsView;

    @ViewBinding(idStr = "reward_history_textview_time")
    private TextView mTimeView;

    @Override
    public int getViewLayout(Reward item) {
        return R.layout.cell_reward_history;
    }

    @Override
    protected void setData(Context context, Reward item) {

        // A price of zero or less shows the no-amount view and hides the amount. Any other price
        // is shown with "元" appended, so 20 becomes "20元".
        if (item.getPrice() <= 0) {
            mNoneAmountView.setVisibility(View.VISIBLE);
            mAmountView.setVisibility(View.GONE);
        } else {
            mNoneAmountView.setVisibility(View.GONE);
            mAmountView.setVisibility(View.VISIBLE);
            mAmountView.setText(item.getPrice() + "元");
        }
        mContentView.setText(item.getContent());
        mDoctorsView.setText(item.getDoctorNum() + "位医生可帮忙");
        // The created time string is formatted against the current clock, read at bind time. A row
        // redrawn later can therefore show different text for the same reward.
        mTimeView.setText(TimeUtils.getDisplayedTimestamp2(System.currentTimeMillis(), item.getCreatedTime()));
    }
}
