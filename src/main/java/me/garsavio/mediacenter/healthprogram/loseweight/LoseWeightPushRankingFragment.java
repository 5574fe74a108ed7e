/*
 * Variant of the ranking fragment that offers to record weight now or later. Recording opens
 * LoseWeightRecordActivity for a result. A successful result, the later button and the host
 * activity's back key all end in gotoTipDetail, which finishes the host and opens
 * HealthProgramTipActivity with a tip URL built from the local push data.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.mediacenter.healthprogram.HealthProgramTipActivity;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.data.HealthProgramTip;
import me.garsavio.mediacenter.healthprogram.data.LocalHealthProgram;
import me.garsavio.model.app.NetworkConfig;

@ContentView(idStr = "fragment_lose_weight_push_ranking")
public class LoseWeightPushRankingFragment extends LoseWeightRankingFragment {

    /**
     * Lets onActivityResult tell the record screen's answer apart from other results.
     */
    private final static int REQ_CODE_RECORD = 0x8042;

    @ClickResponder(idStr = "loseweightranking_btn_record")
    protected void onClickRecord(View view) {
        // Passes the inherited program and tip ids plus a return_immediately flag.
        NV.or(this, REQ_CODE_RECORD, LoseWeightRecordActivity.class,
                "hp5", mProgramId, "hp6", Integer.valueOf(mTipId), "return_immediately", Boolean.valueOf(true));
    }

    @ClickResponder(idStr = "loseweightranking_btn_later")
    protected void onClickLater(View view) {
        this.gotoTipDetail();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful recording closes this screen and moves on; cancels and other request
        // codes go to the parent handler.
        if (requestCode == REQ_CODE_RECORD && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
            onClickLater(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean shouldShowSplash() {
        return false;
    }

    public void gotoTipDetail() {
        // The program is looked up by tip id among locally pushed programs; if none is found,
        // nothing happens and the host stays open.
        LocalHealthProgram program = HealthPlanLocalPushManager.getInstance().getProgram(mTipId);
        if (program != null) {
            HealthProgram healthProgram = new HealthProgram();
            healthProgram.setId(program.getPlanId());
            healthProgram.setType("jianfei");
            healthProgram.setTitle(program.getTitle());
            HealthProgramTip programtip = new HealthProgramTip();
            programtip.setId(mTipId);
            healthProgram.setTip(programtip);
            getActivity().finish();
            // With program 12 and tip 34 this gives "<host>/webapp/health_program/12/tip/34/".
            String tip_url = String.format("%s/webapp/health_program/%d/tip/%d/",
                    NetworkConfig.getInstance(getAppContext()).onlineHost(), mProgramId, Integer.valueOf(mTipId));
            Intent intent = NV.buildIntent(getActivity(), HealthProgramTipActivity.class, "hp7", healthProgram,
                    "z6", healthProgram.getTitle(), "z5", tip_url);
            intent.setAction("me.garsavio.GarsavioApp.ACTION_FROM_PULL");
            startActivity(intent);
        }
    }
}
