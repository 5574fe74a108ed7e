/*
 * Abstract activity that places the fragment supplied by a subclass into the list container
 * exactly once, keyed by the runtime class name. onContinueCreate calls getFragment only when no
 * fragment with that tag is attached, so after recreation the restored fragment is kept.
 * getExistingFragment repeats the same tag lookup for subclasses that need the attached instance.
 */
package me.garsavio.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_refreshable_list_demo")
public abstract class RefreshableListViewActivity extends CYSupportNetworkActivity {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        FragmentManager fragManager = getSupportFragmentManager();
        String tag = this.getClass().getName();
        Fragment fragment = fragManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = this.getFragment();
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.add(R.id.refreshablelist_layout_fragment_container, fragment, tag);
            transaction.commit();
        }
    }

    protected Fragment getExistingFragment() {
        FragmentManager fragManager = getSupportFragmentManager();
        String tag = this.getClass().getName();
        return fragManager.findFragmentByTag(tag);
    }

    /**
     * Called only when no tagged fragment is attached; the returned fragment is added to the
     * container under the class-name tag.
     */
    protected abstract Fragment getFragment();
}
