/*
 * Fills a possible-disease row with the disease name, its probability as a percentage, and a bar
 * whose layout weight comes from that probability.
 */
package me.garsavio.knowledge.search.deprecated.viewsetter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.knowledge.data.PossibleDisease;
import me.garsavio.matdoctor.R;

/**
 * 搜索结果中，可能的疾病的视图设置器
 *
 */
public class PossibleDiseaseViewSetter extends HomoViewSetter<PossibleDisease> {

    /**
     * Views looked up by ViewBinding in the cell layout; getViewHolder hands out a new instance
     * for each row.
     */
    public static class ViewHolder {
        @ViewBinding(idStr="cell_searchresult_possible_disease_textview_name")
        public TextView mDiseaseNameView;
        @ViewBinding(idStr="cell_searchresult_possible_disease_textview_message")
        public TextView mDiseaseMsgView;
        @ViewBinding(idStr="cell_searchresult_possible_disease_view_possibility")
        public View mPossibilityView;
    }
    
    @Override
    public int getLayoutResId() {
        return R.layout.cell_searchresult_possible_disease;
    }

    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void setView(Context context, Object holder, PossibleDisease data) {
        ViewHolder wrapper = (ViewHolder)holder;

        wrapper.mDiseaseNameView.setText(data.getDiseaseName());
        
        // poss is treated as a fraction: 0.253 prints as "25.3%", with one decimal in the device
        // locale.
        double poss = data.getPossibility();
        wrapper.mDiseaseMsgView.setText(String.format(Locale.getDefault(),
                "%.1f%%",
                poss * 100));

        // Weight is (1 - poss) / poss: 0.25 gives 0.75 / 0.25 = 3, 0.5 gives 1, and 1.0 gives 0.
        // It is relative to the weights of the bar's siblings in the layout. A poss of 0 gives
        // infinity in floating point.
        float weight = (float)((1 - poss) / poss);
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wrapper.mPossibilityView.getLayoutParams();
    	layoutParams.weight = weight;
    	wrapper.mPossibilityView.setLayoutParams(layoutParams);
    }

}
