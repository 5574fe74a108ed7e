/*
 * Renders one possible disease from a smart search: its name, its message, and a possibility bar
 * whose layout weight comes from the disease's rate.
 */
package me.garsavio.matdoctor.ViewSetter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.data.search.SmartSearchDisease;
import me.garsavio.matdoctor.R;

public class SearchResultDiseaseSetter extends HomoViewSetter<SmartSearchDisease> {

    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void setView(Context context, Object viewHolder, SmartSearchDisease disease) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.mDiseaseNameView.setText(disease.getDiseaseName());
        holder.mDiseaseMsgView.setText(disease.getMessge());

        // The weight is (1 − p) / p. For p = 0.25 that is 0.75 / 0.25 = 3, p = 0.5 gives 1 and p =
        // 1 gives 0. A rate of 0 divides in double arithmetic and yields infinity instead of
        // throwing.
        double possibility = disease.getRate();
        float weight = (float) ((1.0 - possibility) / possibility);
        // The cast needs the possibility view's parent to be a LinearLayout. The params are set
        // back so the new weight triggers a relayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mPossibilityView.getLayoutParams();
        layoutParams.weight = weight;
        holder.mPossibilityView.setLayoutParams(layoutParams);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_searchresult_possible_disease;
    }

    public static class ViewHolder {
        @ViewBinding(idStr = "cell_searchresult_possible_disease_textview_name")
        public TextView mDiseaseNameView;
        @ViewBinding(idStr = "cell_searchresult_possible_disease_textview_message")
        public TextView mDiseaseMsgView;
        @ViewBinding(idStr = "cell_searchresult_possible_disease_view_possibility")
        public View mPossibilityView;
    }

}
