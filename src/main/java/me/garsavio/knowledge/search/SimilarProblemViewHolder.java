/*
 * Binds a SmartSearchProblem to a related-problem cell. The question and answer are rendered from
 * HTML with local CSS, the doctor's name, title and clinic are shown, and the portrait opens the
 * doctor's home screen when tapped. The framework takes the layout from getViewLayout and calls
 * setData for each item; the ViewBinding fields are the views it fills.
 */
package me.garsavio.knowledge.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.matdoctor.R;

public class SimilarProblemViewHolder extends G7ViewHolder<SmartSearchProblem> {

	@ViewBinding(idStr = "diseasedetail_related_problem_textview_ask")
	private TextView mQuestionView;
	@ViewBinding(idStr = "diseasedetail_related_problem_textview_doc_name")
	private TextView mNameView;
	@ViewBinding(idStr = "diseasedetail_related_problem_textview_doc_title")
	private TextView mTitleView;
	@ViewBinding(idStr = "diseasedetail_related_problem_textview_doc_department")
	private TextView mDepartmentView;
	@ViewBinding(idStr = "diseasedetail_related_problem_webimageview_avatar")
	private WebImageView mPortraitView;
	@ViewBinding(idStr = "diseasedetail_related_problem_textview_reply")
	private TextView mAnswerView;

	@Override
	public int getViewLayout(SmartSearchProblem item) {
		return R.layout.cell_disease_related_problem;
	}

    @Override
    protected void setData(final Context context, final SmartSearchProblem item) {
		// The item must carry a non-null question, answer and doctor; the question and answer are
		// trimmed before HTML rendering.
		mQuestionView.setText(SpannableUtility.fromHtmlWithLocalCSS(context, item.getQuestion().trim()));
		mNameView.setText(item.getDoctor().getDoctorName());
		mTitleView.setText(item.getDoctor().getLevelTitle());
		mDepartmentView.setText(item.getDoctor().getClinicName());
		mAnswerView.setMaxLines(4);
		mAnswerView.setText(SpannableUtility.fromHtmlWithLocalCSS(context, item.getAnswer().trim()));
		// The listener is replaced on every bind, so a recycled cell's portrait always opens the
		// current item's doctor.
		mPortraitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a doctor id a tap does nothing; f4 and f5 carry the doctor's id and name
				// to the screen registered for that action string.
				if (!TextUtils.isEmpty(item.getDoctor().getDoctorId())) {
					NV.of(context,
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, "me.garsavio.GarsavioIntent.ACTION_VIEW_DOCTOR_HOME",
                            "f4", item.getDoctor().getDoctorId(),
                            "f5", item.getDoctor().getDoctorName());
				}
			}
		});
		
		// The default portrait is set before the image URL is requested, so a fallback is in place
		// for the load.
		mPortraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
		mPortraitView.setImageURL(item.getDoctor().getDoctorImage(), context);
	}
}
