/*
 * Hosts CYAssistListFragment in a refreshable list screen with the assistant title. When a new
 * intent reaches the running activity, it reuses the existing fragment and reloads it.
 */
package me.garsavio.matdoctor.Modules.CYAssist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.widget.ListStatus;

public class CYAssistListActivity extends RefreshableListViewActivity {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.assist_title);
    }

    @Override
    protected Fragment getFragment() {
        return new CYAssistListFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The cast holds only because getFragment always creates a CYAssistListFragment.
        CYAssistListFragment fragment = (CYAssistListFragment) getExistingFragment();
        // The loading state is set before the reload is requested, so the list shows it until the
        // new data arrives.
        fragment.setListStatus(ListStatus.STATE_LOADING);
        // Manually reload if new intent
        fragment.onRequestReload();
    }
}
