/*
 * Shows the personal-doctor layout bound through ContentView and sets its title, doing so in
 * onCreate rather than onContinueCreate.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_personal_doctor")
public class MyPersonalDoctorActivity extends CYSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_doc);
    }
}
