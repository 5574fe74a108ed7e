/*
 * Shows a program's description page in the shared web view screen and adds a subscribe button to
 * the action bar. The program arrives under "hp7", the key HealthProgramAdapter's JumpListener
 * uses. The button hands NV.or the subscribe activity matching isYuer or isJianFei along with
 * REQCODE_HEALTH_PROBLEM_SUB.
 */
package me.garsavio.mediacenter.healthprogram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightSubscribeActivity;
import me.garsavio.model.app.RequestCode;

@URLRegister(url = "garsavio://mediacenter/healthprogram_desc/")
public class HealthProgramDescActivity extends CommonWebViewActivity40 {

    @IntentArgs(key = "hp7")
    private HealthProgram mProgram;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan,
                getString(R.string.subscribe),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Programs matching neither flag leave the button without effect; the
                        // request code passed in both branches is the one onActivityResult checks.
                        if (mProgram.isYuer()) {
                           NV.or(
                                    HealthProgramDescActivity.this, 
                                    RequestCode.REQCODE_HEALTH_PROBLEM_SUB, 
                                    HealthProgramSubscribeActivity.class, 
                                    "z0", mProgram.getId());
                        } else if (mProgram.isJianFei()) {
                            NV.or(
                                    HealthProgramDescActivity.this, 
                                    RequestCode.REQCODE_HEALTH_PROBLEM_SUB, 
                                    LoseWeightSubscribeActivity.class,
                                    "z0", mProgram.getId());
                        }
                    }
                });

        getCYSupportActionBar().showNaviBtn(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to the subscribe request closes this page; any other result code
        // leaves it open.
        if (requestCode == RequestCode.REQCODE_HEALTH_PROBLEM_SUB && resultCode == RESULT_OK) {
            finish();
        }
    }
}
