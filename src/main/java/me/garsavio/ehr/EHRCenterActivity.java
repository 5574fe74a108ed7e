/*
 * Screen that hosts the health data section: login is required, with the given login entry; the
 * layout comes from the annotation; and the title is set once creation continues.
 */
package me.garsavio.ehr;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;

@LoginRequired(entry = GarsavioLoginActivity40.class)
@ContentView(idStr = "activity_ehr_center")
public class EHRCenterActivity extends CYSupportActivity {
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle("健康数据");
    }
}
