/*
 * Hosts the PIN code dialog fragment. The title reads as removing the PIN when one is enabled and
 * as setting one otherwise; it is chosen from the current PIN state each time the activity is
 * created.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.dialog.PinCodeDialogFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.datamanager.PinCodeManager;

@ContentView(idStr = "activity_pin_code")
@URLRegister(url = "garsavio://usercenter/pincode/")
public class PinCodeActivity extends CYSupportActivity {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        if (PinCodeManager.isPinCodeEnabled(this)) {
            setTitle(R.string.del_my_pin_code);
        } else {
            setTitle(R.string.set_my_pin_code);
        }
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is tagged with the class name and looked up first. After a configuration
        // change, the restored fragment is reused instead of a second copy being added to
        // R.id.content.
        String tag = getClass().getName();
        Fragment f1 = fm.findFragmentByTag(tag);
        if (f1 == null) {
            f1 = new PinCodeDialogFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, f1,tag);
            ft.commit();
        }
    }
}
