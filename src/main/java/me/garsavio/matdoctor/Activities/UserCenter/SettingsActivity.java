/*
 * Builds the settings screen and keeps its three push switches in step with DeviceSettingManager
 * and the server. onContinueCreate fills the version label, the action-bar button and the row
 * links, then draws the switches from the stored flags. onResume relabels the PIN row. A click on
 * the doctor or tip switch goes to updatePushInfo2, which may ask for confirmation before turning
 * push off. A click on the news switch goes straight to updatePushInfo, which sends
 * SetPushInfoOperation and on success copies the returned flags into DeviceSettingManager before
 * redrawing the switches through refreshPushInfoView.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.about.DownloadApps.GoldModuleDownloadAppsActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.SuggestionActivity;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.matdoctor.Modules.CYAct.CYActWapActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.datamanager.DeviceSettingManager;
import me.garsavio.model.datamanager.PinCodeManager;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetPushInfoOperation;
import me.garsavio.model.network.weboperations.SetPushInfoOperation;
import me.garsavio.model.user.User;
import me.garsavio.widget.dialog.AlertDialogFragment;

/**
 * Settings screen with the device push switches, the version label and links to the PIN code,
 * feedback, help, team and statement pages. It opens through the registered garsavio URL.
 */
@ContentView(idStr = "activity_settings")
@URLRegister(url = "garsavio://usercenter/settings/")
public class SettingsActivity extends CYSupportNetworkActivity {

    /**
     * Each switch's check mirrors one stored flag, and each switch's view tag, a String, names the
     * push type its click handler sends.
     */
    @ViewBinding(idStr = "settings_checked_text_view_doctor_push")
    protected CheckedTextView mDoctorPush;

    @ViewBinding(idStr = "settings_checked_text_view_news_push")
    protected CheckedTextView mNewsPush;

    @ViewBinding(idStr = "settings_checked_text_view_tip_push")
    protected CheckedTextView mTipPush;

    /**
     * Its text switches between the set and delete PIN code labels in refreshViews.
     */
    @ViewBinding(idStr = "settings_text_view_local_password")
    protected TextView mLocalPassword;


    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.setting);

        ((TextView) findViewById(R.id.settings_text_view_version)).setText(
                VersionInfo.getVendoredAppVersion());

        // 下载其他软件
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan,
                getString(R.string.softwares),
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NV.o takes the target class followed by extras as key, value pairs: the
                        // string resource under c000 and true under c001.
                        NV.o(SettingsActivity.this,
                                GoldModuleDownloadAppsActivity.class, "c000",
                                SettingsActivity.this
                                        .getString(R.string.register_selection_login_before_downloadapp),
                                "c001", true);
                    }
                });
        // Draws the switches from the locally stored flags, so the screen shows the last known
        // state before any network call.
        refreshPushInfoView(DeviceSettingManager.getDeviceSetting(getApplicationContext()));
        // Each ClickUtils.c call makes a row open an activity; the help, team and statement rows
        // also pass a web path under z5 and a title under z6.
        ClickUtils.c(this, R.id.settings_text_view_local_password, PinCodeActivity.class);
        ClickUtils.c(this, R.id.settings_text_view_suggestion, SuggestionActivity.class);
        ClickUtils.c(this, R.id.settings_text_view_help,
                CommonWebViewActivity40.class, "z5", "/webapp/help/", "z6",
                getString(R.string.help));
        ClickUtils.c(this, R.id.settings_text_view_team,
                CYActWapActivity.class, "z5", "/webapp/team/", "z6", getString(R.string.our_team));
        ClickUtils.c(this, R.id.settings_text_view_statement, CommonWebViewActivity40.class, "z5",
                "/webapp/statement/", "z6", getString(R.string.declaration));

        DeviceSettingManager.getDeviceSetting(getApplicationContext()).getUserPushInfo();
    }

    /**
     * Click handler for the doctor and tip switches; unlike the news switch, it asks before
     * turning push off.
     */
    @ClickResponder(idStr = {"settings_checked_text_view_tip_push",
            "settings_checked_text_view_doctor_push"})
    protected void updatePushInfo2(final View view) {
        // "d" and "s" choose which stored flag is read; any other tag leaves push true, so the
        // change is sent without a prompt.
        String type = (String) view.getTag();
        String desc = "";
        DeviceSettingManager settingManager = DeviceSettingManager.getDeviceSetting(getApplicationContext());
        // push is the state being asked for, the negation of the stored flag; for example, doctor
        // push stored on gives push false, which takes the confirmation path.
        boolean push = true;
        if (type.equals("d")) {
            push = !settingManager.getIsRevDocPush();
        } else if (type.equals("s")) {
            push = !settingManager.getIsRevShortNewsPush();
        }

        if (!push) {
            AlertDialogFragment dlgFrag = new AlertDialogFragment();
            dlgFrag.setTitle(this.getString(R.string.settings_garsavio_helper)).setButtons(
                    getString(R.string.settings_keep_push_on),
                    getString(R.string.settings_force_push_off));
            dlgFrag.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int id) {
                    // any button other than the first ("keep push on") turns the push off
                    if (id != 0) {
                        // updatePushInfo reads the stored flag again and sends its negation, so
                        // the off state it sends is the one confirmed here.
                        SettingsActivity.this.updatePushInfo(view);
                    }
                }
            });
            // Only "d" and "s" can reach this branch, so every tag other than "d" gets the tip
            // message.
            if (type.equals("d")) {
                dlgFrag.setMessage(this.getString(R.string.settings_doctor_push_alert));
            } else {
                dlgFrag.setMessage(this.getString(R.string.settings_tip_push_alert));
            }

            showDialog(dlgFrag, desc);
        } else {
            // Turning push on needs no confirmation.
            updatePushInfo(view);
        }
    }

    /**
     * Also called from updatePushInfo2 once the change is settled. It encodes the requested state
     * as 0 when the stored flag is on and 1 when it is off; unknown tags send 1.
     */
    @ClickResponder(idStr = "settings_checked_text_view_news_push")
    protected void updatePushInfo(final View view) {
        String type = (String) view.getTag();

        DeviceSettingManager settingManager = DeviceSettingManager.getDeviceSetting(getApplicationContext());
        int push = 1;
        if (type.equals("d")) {
            push = settingManager.getIsRevDocPush() ? 0 : 1;
        } else if (type.equals("n")) {
            push = settingManager.getIsRevNewsPush() ? 0 : 1;
        } else if (type.equals("s")) {
            push = settingManager.getIsRevShortNewsPush() ? 0 : 1;
        }

        // The progress dialog is tagged "waiting" so that both callbacks can dismiss it by that
        // tag.
        showDialog(new ProgressDialogFragment().setTitle(getString(R.string.please_wait)),
                "waiting");
        SetPushInfoOperation setPushInfo = new SetPushInfoOperation(type, push,
                new EmptyWebOperationCallback(getApplication()) {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        dismissDialog("waiting");

                        DeviceSettingManager settingManager = DeviceSettingManager.getDeviceSetting(getApplicationContext());

                        // The result data is cast to GetPushInfoOperation.PushInfo, and all three
                        // flags are taken from it, so the server's answer, not the request,
                        // decides what is stored and shown.
                        GetPushInfoOperation.PushInfo pushInfo = (GetPushInfoOperation.PushInfo) result
                                .getData();

                        settingManager.setIsRevDocPush(pushInfo.isRevDocPush);
                        settingManager.setIsRevNewsPush(pushInfo.isRevNewsPush);
                        settingManager.setIsRevShortNewsPush(pushInfo.isRevShortNewsPush);

                        refreshPushInfoView(settingManager);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation,
                            Exception exception) {
                        // On failure nothing is stored, so the switches keep their previous
                        // checks.
                        super.operationExecutedFailed(operation, exception);
                        dismissDialog("waiting");
                    }
                });
        getScheduler().sendOperation(setPushInfo);
    }

    private void refreshPushInfoView(DeviceSettingManager settingManager) {
        mDoctorPush.setChecked(settingManager.getIsRevDocPush());
        mNewsPush.setChecked(settingManager.getIsRevNewsPush());
        mTipPush.setChecked(settingManager.getIsRevShortNewsPush());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the PIN label is current after returning from PinCodeActivity.
        refreshViews();
    }

    private void refreshViews() {
        User.getUser(this).isLoggedIn();
        mLocalPassword
                .setText(PinCodeManager.isPinCodeEnabled(this) ? R.string.del_my_pin_code
                        : R.string.set_my_pin_code);
    }
}
