/*
 * Hosts the topic list for one doctor. It titles the screen with the doctor name followed by a
 * fixed suffix and hands the doctor id to the list fragment.
 */
package me.garsavio.askdoc.DoctorService.Topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.RefreshableListViewActivity;

public class TopicListActivity extends RefreshableListViewActivity {
    @IntentArgs(key = "f4")
    private String mDoctorId;

    @IntentArgs(key = "f5")
    private String mDoctorName;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(mDoctorName + "医生话题讨论");
    }

    @Override
    protected Fragment getFragment() {
        TopicListFragment fragment = new TopicListFragment();
        // The id must be set before the fragment loads, because its request URL embeds it.
        fragment.setDoctorId(mDoctorId);
        return fragment;
    }
}
