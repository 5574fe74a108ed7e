/*
 * Fills a search-result problem row with the question and reply rendered from HTML with local CSS,
 * the doctor's name and title, the doctor's level title, and the doctor's portrait. The framework
 * creates a ViewHolder from getViewHolder, fills its ViewBinding fields from the layout given by
 * getLayoutResId, then calls setView for each item.
 */
package me.garsavio.knowledge.search.deprecated.viewsetter;

import android.content.Context;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.HomoViewSetter;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.matdoctor.R;

public class SearchResultProblemSetter extends HomoViewSetter<SmartSearchProblem> {

    /**
     * Its fields are filled from the cell_searchresult_problem layout by their ViewBinding ids.
     */
    private static class ViewHolder {
        @ViewBinding(idStr="cell_searchresult_problem_webimageview_portrait")
        public WebImageView portraitView;
        @ViewBinding(idStr="cell_searchresult_problem_textview_doctor")
        public TextView doctorView;
        @ViewBinding(idStr="cell_searchresult_problem_textview_hospital")
        public TextView hospitalView;
        @ViewBinding(idStr="cell_searchresult_problem_textview_title")
        public TextView titleView;
        @ViewBinding(idStr="cell_searchresult_problem_textview_reply")
        public TextView replyView;
    }
    
    @Override
    public Object getViewHolder() {
        return new ViewHolder();
    }

    @Override
    public void setView(Context context, Object holder, SmartSearchProblem data) {
        ViewHolder wrapper = (ViewHolder)holder;

        // Unlike SimilarProblemViewHolder, the question and answer are rendered without trimming.
        wrapper.titleView.setText(SpannableUtility.fromHtmlWithLocalCSS(context, data.getQuestion()));
        // The name and title are joined directly with no separator between them.
        wrapper.doctorView.setText(data.getDoctor().getDoctorName() + data.getDoctor().getDoctorTitle());
        wrapper.replyView.setText(SpannableUtility.fromHtmlWithLocalCSS(context, data.getAnswer()));
        // hospitalView shows the doctor's level title, not a hospital field.
        wrapper.hospitalView.setText(data.getDoctor().getLevelTitle());
        wrapper.portraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
        // The image request gets the application context, not the row's context.
        wrapper.portraitView.setImageURL(data.getDoctor().getDoctorImage(),
                context.getApplicationContext());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cell_searchresult_problem;
    }
}
