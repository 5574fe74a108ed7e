/*
 * Test screen, bound to its layout by annotation, that logs this package's info including
 * permissions when created and passes activity results on to the mTencent client when one exists.
 */
package me.garsavio.matdoctor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.tencent.tauth.Tencent;

import java.net.URLEncoder;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYDoctorActivity40;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.app.VersionInfo;

@ContentView(idStr = "activity_test_layout")
public class TestActivity extends CYDoctorActivity40 {
    @ViewBinding(idStr = "button_test")
	private Button mButton;
	private String mUrl = "http://media.site.example/media/images/2014/07/15/27d5f15d4aa7.jpg";
	private Tencent mTencent;

	/**
	 * Formats the share host, the fixed number 12345 in the articles path, the display width in
	 * pixels as w, and the URL-encoded short API version.
	 */
	private String buildShareUrl() {
		return String.format("%s/articles/%d?w=%d&source=wx&platform=android&version=%s",
				NetworkConfig.getInstance(getApplicationContext()).onlineShareHost(),
				12345, this.getWindowManager().getDefaultDisplay().getWidth(), URLEncoder.encode(VersionInfo.getShortApiVersion()));
	}
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		// A failed package lookup is only printed, so creation carries on.
		try {
			String json = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).toString();
			Log.e("DEBUG, info", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach mTencent only when it is non-null.
		if(mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
}
