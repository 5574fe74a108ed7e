/*
 * Draws one clinic problem row inside the shared grouped-list cell. inflateView inflates that
 * cell, adds the problem layout into its container and then binds the annotated fields. setData
 * fills those fields from a ClinicProblem and hides the time line when there is no time.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicProblem;

public class ClinicProblemsViewHolder extends G7ViewHolder<ClinicProblem>
{

  @ViewBinding(idStr="cell_searchresult_problem_textview_doctor")
  private TextView doctorView;

  @ViewBinding(idStr="cell_searchresult_problem_textview_hospital")
  private TextView hospitalView;

  @ViewBinding(idStr="cell_searchresult_problem_webimageview_portrait")
  private WebImageView portraitView;

  @ViewBinding(idStr="cell_searchresult_problem_textview_reply")
  private TextView replyView;

  @ViewBinding(idStr="cell_searchresult_problem_textview_time")
  private TextView timeView;

  @ViewBinding(idStr="cell_searchresult_problem_textview_title")
  private TextView titleView;

  public int getViewLayout(ClinicProblem problem)
  {
    return R.layout.cell_grouped_lisview_middle;
  }

  public View inflateView(Context context, ClinicProblem problem, ViewGroup viewGroup)
  {
    // The base inflation returns the grouped cell for getViewLayout. The problem layout is added
    // into the cell's container below, because the bound views live in that inner layout.
    View view = super.inflateView(context, problem, viewGroup);
    RelativeLayout container = (RelativeLayout)view.findViewById(R.id.cell_groupedlistview_layout_container);
    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View problemView = layoutInflater.inflate(R.layout.cell_searchresult_problem, null);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    problemView.setLayoutParams(layoutParams);
    container.addView(problemView);
    // Binding has to run after addView: the @ViewBinding ids belong to cell_searchresult_problem,
    // and they are only found once that layout is inside the view.
    ViewBinder.bindView(view, this);
    return view;
  }

  protected void setData(Context context, ClinicProblem problem)
  {
    this.titleView.setText(problem.getProblem());
    // The doctor name and title are joined with no separator, and a null name becomes "null"
    // through String.valueOf.
    this.doctorView.setText(new StringBuilder(String.valueOf(problem.getDoctorName())).append(problem.getDoctorTitle()).toString());
    this.replyView.setText(problem.getAnswer());
    this.hospitalView.setText(problem.getLevelTitle());
    // The default portrait is set before the URL, so it is in place while the image loads or if
    // the URL fails.
    this.portraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
    this.portraitView.setImageURL(problem.getDoctorImage(), context.getApplicationContext());
    // The empty and null cases both hide the time. The else branch sets VISIBLE again, so a view
    // that hid the time for one problem shows it for the next.
    if (TextUtils.isEmpty(problem.getTime()))
    {
      this.timeView.setVisibility(View.GONE);
    }
    else
    {
      this.timeView.setText(problem.getTime());
      this.timeView.setVisibility(View.VISIBLE);
    }
  }
}
