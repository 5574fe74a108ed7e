/*
 * Test settings screen. It fills a radio group with one button per entry in the servers string
 * array and checks the button whose index is saved under "test_server". On any change it saves the
 * new index and tells NetworkConfig to switch host. The step-counter and accelerometer controls
 * are visible only when ConfigUtils.isOnTest() is true. A button asks the server for the current
 * user name and shows it in a toast.
 */
package me.garsavio.matdoctor.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.CYDoctorActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.SimpleOperation;

@ContentView(idStr = "activity_test_settings")
public class TestSettingsActivity extends CYDoctorActivity40 {

    @ViewBinding(idStr = "test_rg_server")
    private RadioGroup mRgServers;

    @ViewBinding(idStr = "user_center_button_clear_step_counter")
    private View mClearStepCounterView;

    @ViewBinding(idStr = "user_center_check_box_log_accelerometer")
    private CheckBox mLogAccelerometer;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        final String[] servers = getResources().getStringArray(R.array.servers);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        // The listener is attached before the buttons are added, so checking the saved button
        // during setup also fires it, re-saving the same index and calling switchHost once when
        // the screen opens.
        mRgServers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored value is the child's position, found by matching ids, not the id
                // itself. For example, checking the third button stores 2.
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getId() == checkedId) {
                        PreferenceUtils.set(TestSettingsActivity.this, "test_server", i);
                        NetworkConfig.getInstance(TestSettingsActivity.this).switchHost(TestSettingsActivity.this, false);
                        break;
                    }
                }
            }
        });

        // Defaults to the first server; a saved index at or beyond the array length leaves no
        // button checked.
        int selected = PreferenceUtils.get(this, "test_server", 0);
        for (int i = 0; i < servers.length; i++) {
            String server = servers[i];
            RadioButton rb = new RadioButton(this);
            rb.setText(server);
            mRgServers.addView(rb, lp);
            if (i == selected)
                rb.setChecked(true);
        }

        mLogAccelerometer.setVisibility(ConfigUtils.isOnTest() ? View.VISIBLE : View.GONE);
        mLogAccelerometer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // Always starts unchecked when the screen opens.
        mLogAccelerometer.setChecked(false);

        mClearStepCounterView.setVisibility(ConfigUtils.isOnTest() ? View.VISIBLE : View.GONE);
        mClearStepCounterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @ClickResponder(idStr = "show_username")
    protected void onClickUsername(View v) {
        WebOperationScheduler scheduler = new WebOperationScheduler(this);
        // Requests /api/test/username and parses the reply into UsernameResult. On success it
        // toasts the name; on failure it toasts a fixed error message.
        scheduler.sendOperation(new SimpleOperation("/api/test/username", UsernameResult.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                UsernameResult obj = (UsernameResult) result.getData();
                showToast(obj.username);
            }
            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                showToast("访问失败");
            }
        }));
    }

    /**
     * JSON reply holding a single field, read from the key "username".
     */
    public static class UsernameResult extends JSONableObject {
        @JSONDict(key = "username")
        public String username;
    }
}
