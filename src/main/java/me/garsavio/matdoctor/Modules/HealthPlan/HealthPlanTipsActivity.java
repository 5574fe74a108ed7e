package me.garsavio.matdoctor.Modules.HealthPlan;

import android.content.Intent;

import me.garsavio.mediacenter.healthprogram.HealthProgramTipListActivity;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;

/**
 * 已订阅健康计划的贴士列表。Started with the plan id ("z0", as text) and its title ("d5"); the tip list
 * screen it extends wants the program ("hp7"), its title ("z6") and the list page ("z5"), so these
 * are put on the intent before the extras are read.
 */
public class HealthPlanTipsActivity extends HealthProgramTipListActivity {

    @Override
    protected void parseExtras() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("d5");
        HealthProgram program = new HealthProgram(Integer.parseInt(intent.getStringExtra("z0")), title, null);
        program.generateTipListUrl(this);
        intent.putExtra("hp7", program);
        intent.putExtra("z6", title);
        intent.putExtra("z5", program.getTipListUrl());
        super.parseExtras();
    }
}
