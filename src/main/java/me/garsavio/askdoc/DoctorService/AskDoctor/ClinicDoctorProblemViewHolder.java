/*
 * Binds one classic problem to a row: the question, the user name, the remark, a satisfaction
 * label, and the assessment tags. setData maps the assessment level key to a label and color, and
 * hides the remark when it is empty. It then rebuilds the tag area, wrapping tags across
 * horizontal rows by their measured text widths. The home fragment uses this holder directly to
 * show one problem.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.DoctorClassicProblem;

public class ClinicDoctorProblemViewHolder extends G7ViewHolder<DoctorClassicProblem> {
    @ViewBinding(idStr = "doctor_problem_textview_ask")
    private TextView mAskView;

    @ViewBinding(idStr = "doctor_problem_textview_username")
    private TextView mUsernameView;

    @ViewBinding(idStr = "doctor_problem_tv_assess_level")
    private TextView mAssessLevelView;

    @ViewBinding(idStr = "doctor_problem_textview_remark")
    private TextView mRemarkView;

    @ViewBinding(idStr = "doctor_problem_layout_asses_tag")
    private LinearLayout mAssessTagLayout;

    @Override
    public int getViewLayout(DoctorClassicProblem object) {
        return R.layout.cell_clinic_doctor_problem;
    }

    @Override
    protected void setData(Context context, DoctorClassicProblem problem) {
        // 设置问题
        mAskView.setText("问题: " + problem.getQuestion());

        // 设置昵称
        mUsernameView.setText(problem.getUsername());

        // 设置评论内容
        mRemarkView.setText(problem.getAssessRemark());

        // 设置评价
        String level = problem.getAssessLevel();
        // Only "bad", "good" and "best" get a label and color. Any other level blanks the text and
        // leaves the color from the previous bind.
        if (level.equals("bad")) {
            mAssessLevelView.setText("不满意");
            mAssessLevelView.setTextColor(context.getResources().getColor(R.color.assess_level_bad_color));
        } else if (level.equals("good")) {
            mAssessLevelView.setText("满意");
            mAssessLevelView.setTextColor(context.getResources().getColor(R.color.assess_level_good_color));
        } else if (level.equals("best")) {
            mAssessLevelView.setText("很满意");
            mAssessLevelView.setTextColor(context.getResources().getColor(R.color.assess_level_best_color));
        } else {
            mAssessLevelView.setText("");
        }

        if (TextUtils.isEmpty(problem.getAssessRemark())) {
            mRemarkView.setVisibility(View.GONE);
        } else {
            mRemarkView.setVisibility(View.VISIBLE);
        }

        // Existing tag rows are cleared first, so rebinding a reused view does not add rows to the
        // old ones.
        mAssessTagLayout.removeAllViews();
        dynamicFillAssessTagLayout(context, problem.getAssessTags(), mAssessTagLayout);
    }

    /**
     * Lays the tags out left to right in rows and starts a new row when the next tag does not fit.
     * A null or empty list adds nothing.
     */
    private void dynamicFillAssessTagLayout(final Context context, ArrayList<String> list, LinearLayout parent) {
        if (list == null || list.size() <= 0) {
            return;
        }

        int padding = AppUtils.dpToPx(context, 15.0F);
        // Available row width is the screen width minus four 15dp paddings. For example, at 1px
        // per dp on a 360px screen, 360 - 60 = 300.
        int totalWidth = (context.getResources().getDisplayMetrics().widthPixels - padding * 2 - padding * 2);

        int pad = AppUtils.dpToPx(context, 5.0F);
        int margins = pad * 2;
        float width = 0;

        LinearLayout layout = null;
        int layoutWidth = 0;
        // a tag that does not fit is retried on a new row
        for (int i = 0; i < list.size(); ) {
            String tag = list.get(i);

            if (layout == null) {
                layout = new LinearLayout(context);
                layout.setPadding(0, pad * 2, 0, 0);
                layoutWidth = totalWidth;
            }

            TextView child = new TextView(context);
            LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParms.setMargins(0, 0, margins, 0);
            child.setLayoutParams(layoutParms);
            child.setPadding(pad, pad, pad, pad);
            child.setText(tag);
            child.setTextColor(context.getResources().getColorStateList(R.color.checkbox_assess_text_color));
            child.setBackgroundResource(R.drawable.checkbox_assess_bg);

            // A tag's width is its measured text plus left and right padding. It uses up that
            // width plus the right margin, so with pad 5 and margins 10, text of 80 uses 100.
            width = child.getPaint().measureText(tag) + pad * 2;

            // Continuing the example from 300: three tags leave 200, 100, then 0, and the fourth
            // fails 0 > 90 and starts a new row. A tag wider than a whole row is still placed,
            // because an empty row always accepts.
            if (layoutWidth > width || layout.getChildCount() == 0) {
                layoutWidth = (int) (layoutWidth - (margins + width));
                layout.addView(child);
                i++;
            } else {
                // The full row is committed, and i is not advanced, so the same tag is tried again
                // on a fresh row. The loop ends because an empty row always accepts a tag.
                parent.addView(layout);
                layout = null;
            }
        }

        // The last row is never committed inside the loop, so it is added here.
        if (layout != null) {
            parent.addView(layout);
        }

    }

}
