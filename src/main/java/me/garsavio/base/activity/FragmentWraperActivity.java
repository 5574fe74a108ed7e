/*
 * Hosts one RemoteDataListFragment subclass whose Class arrives in the intent under the annotated
 * key. onContinueCreate looks for a fragment tagged with this activity's runtime class name and
 * calls createFragment only when none is attached, so a fragment restored by the FragmentManager
 * after recreation is kept instead of being added twice. createFragment builds the instance
 * through its no-arg constructor and hands it all intent extras as arguments.
 */
package me.garsavio.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.fragment.RemoteDataListFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_fragment_wraper")
public class FragmentWraperActivity extends CYSupportNetworkActivity {

	/**
	 * Set only by createFragment; when an already attached tagged fragment is found, this stays
	 * unassigned.
	 */
	private RemoteDataListFragment<?> mFragment;

	// in intent
	@IntentArgs(key = "hp13")
	private Class<? extends RemoteDataListFragment<?>> mFragmentClazz;

	protected RemoteDataListFragment<?> getFragment() {
		return mFragment;
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		//check if fragment already created
		FragmentManager fragManager = getSupportFragmentManager();
		// The runtime class name is the tag, so each subclass of this activity gets its own tag.
		String tag = this.getClass().getName();

		Fragment fragment = fragManager.findFragmentByTag(tag);

		if (fragment == null) {
			fragment = this.createFragment(mFragmentClazz);
			FragmentTransaction transaction = fragManager.beginTransaction();
			transaction.add(R.id.refreshablelist_layout_fragment_container, fragment, tag);
			transaction.commit();
		}
	}

	protected RemoteDataListFragment<?> createFragment(Class<? extends RemoteDataListFragment<?>> fragClazz) {
		if (fragClazz == null) {
			// A missing intent argument fails at once with an Error instead of passing null to
			// newInstance.
			throw new IllegalAccessError("fragment class must be assigned from intent arg");
		}

		try {
			// create
			mFragment = fragClazz.newInstance();
			// set intent args
			mFragment.setArguments(this.getIntent().getExtras());

			return mFragment;
		} catch (InstantiationException e) {
			e.printStackTrace();
			// Checked reflection failures are rethrown as the unchecked InstantiationError so
			// callers need no try block.
			throw new InstantiationError(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new InstantiationError(e.getMessage());
		}
	}

}
