/*
 * Activity that hosts one RefreshableListFragment whose concrete class arrives as an intent
 * argument. On creation it looks for the fragment by a tag equal to the activity's class name. If
 * none exists, it instantiates the class by reflection, passes it the intent extras as arguments
 * and adds it to the fragment container. Otherwise it reuses the instance the fragment manager
 * restored.
 */
package me.garsavio.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_fragment_wraper")
public class FragmentWraperActivity2 extends CYSupportNetworkActivity {
	@IntentArgs(key = "hp13")
	private Class<? extends RefreshableListFragment> mFragmentClazz;

	private RefreshableListFragment mFragment;
	
	protected RefreshableListFragment getFragment() {
		return mFragment;
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		FragmentManager fragManager = getSupportFragmentManager();
		// Subclasses get their own tag, so a restored fragment is found again after the activity
		// is recreated.
		String tag = this.getClass().getName();
		Fragment f = fragManager.findFragmentByTag(tag);
		if (f == null) {
			f = createFragment(mFragmentClazz);
		
			FragmentTransaction transaction = fragManager.beginTransaction();
			transaction.add(R.id.refreshablelist_layout_fragment_container, f, tag);
			// commit runs asynchronously, but createFragment has already set mFragment, so
			// getFragment returns it at once.
			transaction.commit();
		} else {
			mFragment = (RefreshableListFragment) f;
		}
	}

	protected RefreshableListFragment createFragment(Class<? extends RefreshableListFragment> fragClazz) {
		if (fragClazz == null) {
			throw new IllegalAccessError("fragment class must be assigned from intent arg");
		}

		try {
			// The class needs a public no-argument constructor. Reflection failures are rethrown
			// as errors, so a bad class stops the activity from being created.
			mFragment = fragClazz.newInstance();
			mFragment.setArguments(getIntent().getExtras());
			
			return mFragment;
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new InstantiationError(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new InstantiationError(e.getMessage());
		}
	}
	
}
