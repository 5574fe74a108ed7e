/*
 * Entry screen shown full screen before the rest of the app. On creation it may queue a one-time
 * push-setting update and records screen size and density after a short delay. On preinstalled
 * builds it asks the user to accept data and location use, unless they ticked the checkbox on an
 * earlier launch. Accepting, or skipping the prompt, sends local broadcasts for app init and data
 * permission and then routes the user: a logged-in user goes to the launch URI after WAIT_TIME,
 * and anyone else goes straight to RegisterActivity40. Declining closes the screen.
 */
package me.garsavio.matdoctor.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.FullScreen;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.activity.CYDoctorActivity40;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.Activities.Account.RegisterActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.model.datamanager.DeviceSettingManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.GetPushInfoOperation;
import me.garsavio.model.network.weboperations.SetPushInfoOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_mat_welcome")
@FullScreen
public class MatWelcomeActivity extends CYDoctorActivity40 {

    /**
     * Milliseconds a logged-in user stays on this screen before the next one opens.
     */
    private static int WAIT_TIME = 2000;
    /**
     * Preference key set to true once the push update succeeds, so later launches skip the update.
     */
    private static String CLOSE_HEALTH_PUSH = "CLOSE_HEALTH_PUSH";

    @Override
    protected boolean needCheckPinCode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewBinder.bindView(this, this);
        if (!PreferenceUtils.get(this, CLOSE_HEALTH_PUSH, false)) {
            this.updateHealthPlanPush();
        }

        Handler handler = new Handler(getMainLooper());
        // Runs 200 ms after creation. If anything throws, the resolution is recorded as 0 by 0 and
        // the density is left as it was.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager wm = getWindowManager();
                    Display display = wm.getDefaultDisplay();
                    int screenHeight = display.getHeight();
                    int screenWidth = display.getWidth();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    DeviceUtils.getInstance(getApplicationContext()).setScreenResolution(screenHeight, screenWidth);
                    DeviceUtils.getInstance(getApplicationContext()).setScreenDensity(dm.density);
                } catch (Exception e) {
                    DeviceUtils.getInstance(getApplicationContext()).setScreenResolution(0, 0);
                }
            }
        }, 200);

        // The prompt shows only when the build is marked preinstalled and the user has not ticked
        // "don't remind again" before; otherwise init runs at once.
        boolean is_preinstalled = getResources().getBoolean(R.bool.is_preinstalled);
        if (is_preinstalled && !PreferenceUtils.get(this.getApplicationContext(), "me.garsavio.GarsavioDoctor.Activities.WelcomeActivity.YUZHUANG", false)) {

            LinearLayout layout = new LinearLayout(this);
            final CheckBox checkbox = new CheckBox(this);
            checkbox.setText("不再提示");
            checkbox.setTextColor(getResources().getColor(android.R.color.white));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin20);
            checkbox.setLayoutParams(lp);
            layout.addView(checkbox);
            new AlertDialog.Builder(this).setTitle("系统提示").
                    setMessage("欢迎使用和健康客户端软件，客户端完全免费，在使用过程中会定位您的地址位置；产生流量费，流量费请咨询当地运营商，是否允许建立连接？")
                    .setView(layout)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            boolean checked = checkbox.isChecked();
                            // The preference is saved only when the box is ticked, so accepting
                            // without it brings the prompt back on the next launch.
                            if ( checked ) {
                                PreferenceUtils.set(MatWelcomeActivity.this.getApplicationContext(), "me.garsavio.GarsavioDoctor.Activities.WelcomeActivity.YUZHUANG", true);
                            }
                            initAppAndOpenGPRSAndWaitSeconds();
                        }
                    })

                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining closes the screen without sending the init broadcasts, so
                            // the app goes no further.
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            this.initAppAndOpenGPRSAndWaitSeconds();
        }

    }

    /**
     * Sends a SetPushInfoOperation. On success it copies three push flags from the reply into
     * DeviceSettingManager and then sets CLOSE_HEALTH_PUSH. On failure it does nothing, so the
     * flag stays false and the next launch tries again.
     */
    private void updateHealthPlanPush() {
        WebOperation op = new SetPushInfoOperation("s", 0, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                DeviceSettingManager deviceSetting = DeviceSettingManager.getDeviceSetting(getApplicationContext());
                GetPushInfoOperation.PushInfo info = (GetPushInfoOperation.PushInfo)result.getData();
                deviceSetting.setIsRevDocPush(info.isRevDocPush);
                deviceSetting.setIsRevNewsPush(info.isRevNewsPush);
                deviceSetting.setIsRevShortNewsPush(info.isRevShortNewsPush);

                PreferenceUtils.set(MatWelcomeActivity.this, CLOSE_HEALTH_PUSH, true);
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exception) {

            }
        });

        WebOperationScheduler scheduler = new WebOperationScheduler(this);
        scheduler.sendOperation(op);
    }


    private void initAppAndOpenGPRSAndWaitSeconds() {
        // Both broadcasts are local, so only receivers registered with LocalBroadcastManager in
        // this process hear them. They are sent before routing, whichever way routing goes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("me.garsavio.GarsavioApp.ACTION_APP_INIT"));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("me.garsavio.GarsavioApp.ACTION_ALLOW_GPRS"));

        User user = User.getUser(getApplicationContext());
        // A logged-in user sees this screen for WAIT_TIME ms; then it finishes and opens the
        // launch URI. Setting the package means only this app's activities can resolve the URI.
        if (user.isLoggedIn()) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(getNextURL()));
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                }
            }, WAIT_TIME);
        } else {
            // Not logged in: opens RegisterActivity40 at once with extra "k5" set to "noLogin" and
            // closes this screen, skipping the wait.
            Intent intent = new Intent(getApplicationContext(), RegisterActivity40.class);
            intent.putExtra("k5", "noLogin");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Fixed URI opened for logged-in users; because the method is public and not final, a subclass
     * can override it to route elsewhere.
     */
    public String getNextURL() {
        return "garsavio://launch/service";
    }
}
