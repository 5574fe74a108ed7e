/*
 * Shows the about screen: a version line, a tappable phone number and a description page loaded
 * from bundled assets into a web view. The views are bound by annotation from the layout named in
 * ContentView. A tap on the phone text starts a call to the feedback number.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.MatUtils;

@ContentView(idStr = "activity_about_us")
public class AboutUsActivity extends CYSupportActivity {
	@ViewBinding(idStr = "activity_about_us_tel")
	TextView mTVTel;

	@ViewBinding(idStr = "activity_about_us_desc_wv")
	WebView mWVDesc;

	@ViewBinding(idStr = "activity_about_us_version")
	TextView mTVVersion;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		String strVersion = MatUtils.getVersionName(AboutUsActivity.this);
		// When the installed version name is empty, the version string resource is used instead,
		// so the label does not end up as a bare "V ".
		if (TextUtils.isEmpty(strVersion)) {
			mTVVersion.setText("V " + getResources().getString(R.string.mat_version));
		} else {
			mTVVersion.setText("V " + MatUtils.getVersionName(AboutUsActivity.this));
		}
		// The phone text is a string resource parsed as HTML, so any markup in it is rendered
		// rather than shown literally.
		mTVTel.setText(Html.fromHtml(getString(R.string.about_us_tel)));
		mWVDesc.loadUrl("file:///android_asset/mat/about.html");
	}

	@ClickResponder(idStr = "activity_about_us_tel")
	private void onTelClick(View v) {
		MashupAppUtils.makeCall(this, getString(R.string.mat_feedback_tel));
	}
}
