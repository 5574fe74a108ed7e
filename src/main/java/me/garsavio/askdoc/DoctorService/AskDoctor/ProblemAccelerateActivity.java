/*
 * Screen with a title and one button; a click passes in turn an action string,
 * ProblemHistoryActivity600, and MineProblemDetailActivity with the problem id to NV.o, then
 * closes this screen with finish().
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ProblemHistoryActivity600;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_problem_accelerate")
public class ProblemAccelerateActivity extends CYSupportNetworkActivity {

	/**
	 * Filled from the intent extra "f1" and forwarded under the same key to the detail screen.
	 */
	@IntentArgs(key = "f1")
	private String mProblemId;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(R.string.problemaccelerate_title);
	}

	@ClickResponder(idStr = "problemaccelerate_view")
	private void onViewProblemClicked(View view) {
		NV.o(this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
		NV.o(this, ProblemHistoryActivity600.class);
		NV.o(this, MineProblemDetailActivity.class, "f1", mProblemId, "h0", 1);
		// Closing here means going back does not return to this screen.
		finish();
	}

}
