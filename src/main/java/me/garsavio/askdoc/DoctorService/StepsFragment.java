/*
 * Draws a horizontal row of step indicators, one cell per text, each holding a status dot, a label
 * and connecting lines on either side. initSteps builds the row only when the root layout is empty
 * and records each cell's dot and label in parallel lists; calls after that leave the row
 * unchanged, even with different texts. setStep and setCurrentStep then restyle the dots as
 * finished, current or unfinished. setCurrentStep does not build the row itself, so it depends on
 * setTexts or setStep having run first.
 */
package me.garsavio.askdoc.DoctorService;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "fragment_steps")
public class StepsFragment extends CYDoctorFragment{
	@ViewBinding(idStr = "fragment_steps_layout_root")
	private LinearLayout mRootLayout;
	/**
	 * Indexed by step position; both lists get one entry per cell in the same loop, so their sizes
	 * always match.
	 */
	private ArrayList<ImageView> stepViews = new ArrayList<ImageView>();
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	private void initSteps(String[] texts) {
		// Because of this check the row is built only once; a later call with more or fewer texts
		// adds or removes no cells.
		if (mRootLayout.getChildCount() == 0) {
			for (int i = 0; i < texts.length; i++) {
				LinearLayout view = (LinearLayout) getActivity()
						.getLayoutInflater().inflate(
								R.layout.cell_step_fragment_step, null);

				// The first cell's left line and the last cell's right line get colour 0, which is
				// transparent, so the line runs only between dots. A single text takes this first
				// branch and keeps a gray right line.
				if (i == 0) {
					view.findViewById(R.id.cell_step_fragment_view_left_line)
							.setBackgroundColor(0);

					view.findViewById(R.id.cell_step_fragment_view_right_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.add_reg_grogress_gray));
				} else if (i == texts.length - 1) {
					view.findViewById(R.id.cell_step_fragment_view_left_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.add_reg_grogress_gray));

					view.findViewById(R.id.cell_step_fragment_view_right_line)
							.setBackgroundColor(0);
				} else {
					view.findViewById(R.id.cell_step_fragment_view_left_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.add_reg_grogress_gray));

					view.findViewById(R.id.cell_step_fragment_view_right_line)
							.setBackgroundColor(
									getResources().getColor(
											R.color.add_reg_grogress_gray));
				}

				((TextView) view.findViewById(R.id.cell_step_fragment_tv_tip))
						.setText(texts[i]);
				
				stepViews.add((ImageView)view.findViewById(R.id.cell_step_fragment_iv_status));
				textViews.add((TextView)view.findViewById(R.id.cell_step_fragment_tv_tip));
				// Width 0 with weight 1 gives every cell an equal share of the row.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
				mRootLayout.addView(view, layoutParams);
			}
		}
	}
	
	public void setTexts(String[] texts) {//状态图设置
		initSteps(texts);
	}
	
	/**
	 * Dots 0 through completeStep become finished, the rest unfinished, and curStep is then
	 * overwritten as current. For example, curStep 2 and completeStep 1 over four steps give
	 * finished, finished, current, unfinished. Every dot gets the margin14 size, and an index past
	 * the last step throws IndexOutOfBoundsException.
	 */
	public void setStep(int curStep, int completeStep,String[] list) {
		initSteps(list);
		for(int i = 0; i <= completeStep; i++) {
			ViewGroup.LayoutParams lp = stepViews.get(i).getLayoutParams();
			lp.width = getResources().getDimensionPixelSize(R.dimen.margin14);
			lp.height = lp.width;
			stepViews.get(i).setLayoutParams(lp);
			stepViews.get(i).setImageResource(R.drawable.dot_steps_finished);
		}
		for(int i = completeStep + 1; i < stepViews.size(); i++) {
			ViewGroup.LayoutParams lp = stepViews.get(i).getLayoutParams();
			lp.width = getResources().getDimensionPixelSize(R.dimen.margin14);
			lp.height = lp.width;
			stepViews.get(i).setLayoutParams(lp);
			stepViews.get(i).setImageResource(R.drawable.dot_steps_unfinished);
		}
		ViewGroup.LayoutParams lp = stepViews.get(curStep).getLayoutParams();
		lp.width = getResources().getDimensionPixelSize(R.dimen.margin14);
		lp.height = lp.width;
		stepViews.get(curStep).setLayoutParams(lp);
		stepViews.get(curStep).setImageResource(R.drawable.dot_steps_current);
	}
	
	/**
	 * Dots before step are finished, the dot at step is current and later dots are unfinished and
	 * shrunk to margin10. For example, step 1 of three gives finished, current and one small
	 * unfinished dot. If the row was never built the loop does nothing.
	 */
	public void setCurrentStep(int step) {
		for (int i=0; i<textViews.size(); i++) {
			ImageView imageView = stepViews.get(i);
			if (i < step) {
				imageView.setImageResource(R.drawable.dot_steps_finished);
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				lp.width = getResources().getDimensionPixelSize(R.dimen.margin14);
				lp.height = lp.width;
				imageView.setLayoutParams(lp);
			} else if (i == step) {
				imageView.setImageResource(R.drawable.dot_steps_current);
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				lp.width = getResources().getDimensionPixelSize(R.dimen.margin14);
				lp.height = lp.width;
				imageView.setLayoutParams(lp);
			} else {
				imageView.setImageResource(R.drawable.dot_steps_unfinished);
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				lp.width = getResources().getDimensionPixelSize(R.dimen.margin10);
				lp.height = lp.width;
				imageView.setLayoutParams(lp);
			}
		}
	}
}
