/*
 * Generic host activity whose onContinueCreate is empty and skips super; getFragment returns a
 * field this class never assigns.
 */
package me.garsavio.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentWrapperActivity2<T extends Fragment> extends CYDoctorActivity40 {

	private Fragment mFragment;
	
	protected Fragment getFragment() {
		return mFragment;
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
	}
	
}
