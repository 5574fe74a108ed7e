/*
 * Hosts the one-yuan VIP screen from the activity_one_yuan_vip layout, titled with the same string
 * the reminder notification uses.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_one_yuan_vip")
public class OneYuanVipActivity extends CYSupportNetworkActivity {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.one_yuan_vip_title);
    }
}
