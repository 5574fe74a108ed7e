/*
 * Activity bound to its layout and registered under a URL route; on creation it only sets its
 * screen title after the base class continues its setup.
 */
package me.garsavio.matdoctor.Fragment.UserCenter;

import android.annotation.SuppressLint;
import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportNetworkActivity;

@ContentView(idStr = "activity_user_favors_40")
@URLRegister(url = "garsavio://usercenter/favors40/")
@SuppressLint("DefaultLocale")
public class UserFavorsActivity40 extends CYSupportNetworkActivity{
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle("收藏");
	}

	
}
