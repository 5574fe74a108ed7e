package me.garsavio.knowledge;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_symptom")
public class SymptomActivity extends CYSupportActivity {
	/**
	 * Stays 0 when the "j2" extra is absent.
	 */
	@IntentArgs(key = "j2")
	private int mBodyId = 0;

	@Override
	public void onContinueCreate(Bundle savedInstanceStated) {
		super.onContinueCreate(savedInstanceStated);
		setTitle(R.string.slefcheck_symptom_selection_title);
		
		SymptomFragment fragment = new SymptomFragment();
		fragment.setBodyId(mBodyId);
		
		// commitAllowingStateLoss does not throw if the state is already saved. The transaction
		// may then be lost on restore. replace drops a fragment restored after recreation, so one
		// list shows, for the body part from "j2".
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.symptom_ll_container, fragment)
				.commitAllowingStateLoss();
	}
}
