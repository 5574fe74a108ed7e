/*
 * Rating picker with eleven views for scores 0 to 10. Tapping one returns its score as the int
 * extra "k0" with RESULT_OK and closes the screen.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_satisfaction")
@URLRegister(url = "garsavio://usercenter/satisfaction/")
public class SatisfactionActivity extends CYSupportActivity {

	/**
	 * The score comes from the view's tag, set to its index in onContinueCreate.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent data = new Intent();
			data.putExtra("k0", ((Integer) view.getTag()).intValue());
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(R.string.satisfaction_activity_title);

		// Ids are looked up by name, "satisfaction_layout_0" to "satisfaction_layout_10". Only 1
		// to 9 are cast to TextView and labelled; the labels for 0 and 10 are set on separate text
		// views below.
		for (int index = 0; index <= 10; index++) {
			int linearLayoutId = getResources().getIdentifier("satisfaction_layout_" + index, "id",
					getPackageName());
			View linearLayout = findViewById(linearLayoutId);
			if (index >= 1 && index <= 9) {
				((TextView) linearLayout).setText("" + index);
			}
			linearLayout.setTag(Integer.valueOf(index));
			linearLayout.setOnClickListener(mOnClickListener);
		}

		((TextView) findViewById(R.id.satisfaction_textview_rate_10)).setText("10");
		((TextView) findViewById(R.id.satisfaction_textview_rate_0)).setText("0");
	}

}
