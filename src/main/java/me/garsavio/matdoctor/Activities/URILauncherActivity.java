/*
 * Turns an incoming link into a screen: onCreate reads the intent's data URI and processUri tests
 * it against a series of URL patterns, where the first match wins and the rest are skipped.
 */
package me.garsavio.matdoctor.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicProblemsActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.OthersProblemDetailActivity;
import me.garsavio.base.activity.CYSupportActivity;

/**
 * Launch page for parsing URIs.
 */
public class URILauncherActivity extends CYSupportActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Intent intent = getIntent();
		Uri uri = intent.getData();
		
		processUri(uri);
	}
	
	protected void processUri(Uri uri) {
		// The launcher finishes itself before routing, so it does not stay on the back stack
		// whichever branch is taken.
		finish();
		
		try {
			String url = uri.toString();
			
			// 检测其他处理模式
			Pattern p = Pattern.compile("/clinics/(\\d+)/problems");
			Matcher m = p.matcher(url);
			if (m.find()) {
				Log.e("URI", "clinic problems: " + m.group(1));
				// Digits too many for an int make parseInt throw, which lands in the catch and
				// opens MainActivity2 instead.
				NV.o(
						URILauncherActivity.this, ClinicProblemsActivity.class, 
						"f2", Integer.parseInt(m.group(1)));
				return;
			}
			
			p = Pattern.compile("/problem/(\\d+)");
			m = p.matcher(url);
			if (m.find()) {
				Log.e("URI", "problem id: " + m.group(1));
				NV.of(URILauncherActivity.this, 
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, 
						OthersProblemDetailActivity.class, "f1", m.group(1));
				return;
			}
			
			// The doctor page link (webapp/doctor/home?doctor_id=X) carries the id in its query.
			p = Pattern.compile("/doctor/(?:home\\?doctor_id=)?(\\w+)");
			m = p.matcher(url);
			if (m.find()) {
				Log.e("URI", "doctor id: " + m.group(1));
				NV.o(
						URILauncherActivity.this, ClinicDoctorHomeActivity.class, 
						"f4", m.group(1));
				return;
			}
			
			p = Pattern.compile("/articles/(\\d+)");
			m = p.matcher(url);
			// Article links are only logged; no screen is opened.
			if (m.find()) {
				Log.e("URI", "news id: " + m.group(1));
				return;
			}
			
			if (url.contains("pedometer")) {
				Log.e("URI", "pedometer competition success");
				// For ...pedometer?union_id=abc&token=xyz this gives abc; without union_id= the
				// index 1 is out of bounds and the catch takes over.
				String unionId = url.split("union_id=")[1].split("&token")[0];
				getAccountInfoFromServer(unionId);
			}
		} catch (Exception e) {
			// A null URI or any parsing failure falls back to MainActivity2.
			e.printStackTrace();
			NV.o(
					URILauncherActivity.this, MainActivity2.class);
		}
	}
	
	private void getAccountInfoFromServer(String unionId){
	}

}
