/*
 * Shows the problem history screen. The ContentView annotation names its layout, and
 * onContinueCreate sets the title from the my_problem_his string after the base class's own setup.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.History;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_problem_history_600")
public class ProblemHistoryActivity600 extends CYSupportActivity {
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
        this.setTitle(getString(R.string.my_problem_his));
	}
}
