package me.garsavio.model.coins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Activities.G7Activity;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "dialog_level_up")
public class LevelUpActivity extends G7Activity {

    /**
     * The mission travels as its JSON string and is parsed back in onCreate; (0, 0) turns off the
     * open animation.
     */
    public static void launch(Activity activity, CoinMission data) {
        Intent intent = new Intent(activity, LevelUpActivity.class);
        intent.putExtra("coin_task", data.toString());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        CoinMission mission = (CoinMission)new CoinMission().fromJSONString(intent.getStringExtra("coin_task"));

        TextView levelTv = (TextView)findViewById(R.id.level_up_tv_level);
        levelTv.setText("Lv" + mission.level);
        TextView privilegeTv = (TextView)findViewById(R.id.level_up_tv_privilege);
        // level is 1-based: it must lie between 1 and privilege.size(), or get() throws.
        privilegeTv.setText(mission.privilege.get(mission.level - 1).introduction);

        View goTv = findViewById(R.id.level_up_tv_go);
        goTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog first, then opens the privilege page.
                onBackPressed();
                NV.o(LevelUpActivity.this, "me.garsavio.GarsavioIntent.USER_PRIVILEGE");
            }
        });

        View dismissLl = findViewById(R.id.level_up_fl_container);
        dismissLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes with no animation, to match launch().
        finish();
        overridePendingTransition(0, 0);
    }
}
