/*
 * Shows a program's tip list in a web view, titled from the "z6" extra, with an unsubscribe button
 * in the action bar. Confirming the dialog sends HealthProgramSubscribeOperation for mProgram's
 * id. On success it marks the program list for refresh, returns to HealthProgramListActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity. It then flags the local push data as
 * changed, starts the "local_tip" service, and clears lose-weight data for a jianfei program.
 */
package me.garsavio.mediacenter.healthprogram;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightDataManager;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramSubscribeOperation;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.widget.dialog.AlertDialogFragment;

@URLRegister(url = "garsavio://mediacenter/healthprogram_tip_list/")
public class HealthProgramTipListActivity extends CommonWebViewActivity40 {

    @IntentArgs(key = "hp7")
    protected HealthProgram mProgram;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // Replaces the action bar's navigation button with an unsubscribe button that asks for
        // confirmation first.
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_gray_40,
                getString(R.string.health_program_unsubscribe), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment dialogFrag = new AlertDialogFragment().setTitle(
                                getString(R.string.health_program_unsubscribe)).setMessage(
                                getString(R.string.health_program_unsubscrube_tip)).setButtons(
                                getString(R.string.ok), getString(R.string.cancel)).setCanCancel(true).setOnButtonClickListener(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 0 is the first button passed to setButtons, the OK
                                        // label; the cancel index does nothing.
                                        if (which == 0) {
                                            unsubscribe();
                                        }
                                    }
                                });
                        showDialog(dialogFrag, "");
                    }
                });
        getCYSupportActionBar().showNaviBtn(true);
    }

    private void unsubscribe() {
        // mProgram must be non-null; it is read from the "hp7" extra.
        HealthProgramSubscribeOperation.Params params = new HealthProgramSubscribeOperation.Params(mProgram.getId());
        getScheduler().sendOperation(new HealthProgramSubscribeOperation(params,
                new EmptyWebOperationCallback(getApplication()) {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
                        super.operationExecutedSuccess(operation, requestResult);

                        // Marks the program list key so the list reloads, since this program is no
                        // longer subscribed.
                        RefreshService.setRefresh(RefreshService.Key.HEALTH_PROGRAM_LIST);
                        // Clear-top brings an existing program list activity to the front with the
                        // program, title and description URL instead of stacking a new one.
                        NV.of(
                                HealthProgramTipListActivity.this,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                                HealthProgramListActivity.class,
                                "hp7",
                                mProgram,
                                "z6",
                                mProgram.getTitle(),
                                "z5",
                                mProgram.getDescUrl());

                        finish();

                        // Flags the local push data as changed, then starts the "local_tip"
                        // service.
                        HealthPlanLocalPushManager.setHasChange(HealthProgramTipListActivity.this, true);
                        SV.startService(HealthProgramTipListActivity.this, "local_tip");

                        // Lose-weight data is cleared only for a jianfei program.
                        if(mProgram.isJianFei()){
                            LoseWeightDataManager.clearData(HealthProgramTipListActivity.this);
                        }

                    }
                }));
    }

    @Override
    protected void parseExtras() {
        super.parseExtras();
        String title = getIntent().getStringExtra("z6");
        // The "z6" extra fills the placeholder in the title string resource.
        setTitle(getString(R.string.health_program_tip_list_title, title));
    }
}
