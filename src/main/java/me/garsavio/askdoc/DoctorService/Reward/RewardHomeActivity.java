/*
 * Entry screen for help requests. An action bar button opens the help page in a web view, and two
 * buttons launch the publish screen and the user's own request list.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import android.os.Bundle;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;

@ContentView(idStr = "activity_reward_home")
public class RewardHomeActivity extends CYSupportActivity {

    @Override
    protected void onContinueCreate(Bundle bundle) {
        super.onContinueCreate(bundle);
        setTitle(R.string.reward_title);
        getCYSupportActionBar().showNaviBtn(true);
        getCYSupportActionBar().setNaviBtnWithBackground(
                R.drawable.button_bkg_cyan, getString(R.string.reward_intro),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The help URL is built at click time from the online host, so it follows
                        // the current network configuration.
                        String url = NetworkConfig.getInstance(RewardHomeActivity.this).onlineHost()
                                + "/api/v5/custom_demand/help";
                        NV.o(RewardHomeActivity.this,
                                CommonWebViewActivity40.class,
                                "z5", url, "z6", getString(R.string.reward_intro_title));
                    }
                });
    }

    /**
     * Bound to the publish button through ClickResponder. It opens RewardPublishActivity with no
     * extras.
     */
    @ClickResponder(idStr = "reward_btn_publish")
    private void onSeekHelpClicked(View view) {
        NV.o(this, RewardPublishActivity.class);
    }

    /**
     * Opens the user's own request list, which requires login.
     */
    @ClickResponder(idStr = "reward_btn_view_my_record")
    private void onViewMyRecordClicked(View view) {
        NV.o(this, MyRewardListActivity.class);
    }
}
