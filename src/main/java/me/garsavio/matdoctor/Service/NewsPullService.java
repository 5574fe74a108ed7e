/*
 * Polls the server for health alerts through HealthAlertPullOperation and reschedules itself with
 * putAlarm. Each pull sends the previous pull's time and outcome, which are kept in the service
 * preferences. A returned tip push or activity push is handed to MiPushHandler. A failure counter
 * in the same preferences spaces out retries: short waits for up to three failures in a row, then
 * a longer pause. Every callback path sets the next alarm before calling stopSelf.
 */
package me.garsavio.matdoctor.Service;

import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.garsavio.G7Annotation.Service.ServiceRegister;
import me.garsavio.base.service.GarsavioPollingService;
import me.garsavio.matdoctor.MiPush.Data.CYActPush;
import me.garsavio.matdoctor.MiPush.MiPushHandler;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.model.data.push.PushResult;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.HealthAlertPullOperation;

@ServiceRegister(id = "news_pull")
public class NewsPullService extends GarsavioPollingService {

    /**
     * Preference key counting failed pulls in a row. It is reset to 0 by a successful pull with
     * data and after giving up.
     */
    private static final String FAILED_TIMES = "failed";

    //criteria.
    private static final long NORMAL_INTERVAL = 4 * 3600;
    /**
     * NORMAL_INTERVAL is 4 * 3600 = 14400. This is 300 and GIVEUP_INTERVAL is 7200, all in the
     * unit putAlarm takes.
     */
    private static final long ERROR_INTERVAL = 5 * 60;
    private static final long GIVEUP_INTERVAL = 2 * 3600;
    /**
     * Example: failures one to three raise the counter to 1, 2 and 3 and each waits
     * ERROR_INTERVAL. The fourth failure sees 3, resets the counter to 0 and waits
     * GIVEUP_INTERVAL.
     */
    private static final int MAX_FAILED_TIME = 3;
    // Do not change these at any time.

    // 记录pull 的 log
    private static final  String LAST_PULL_RESULT = "last_pull_result";
    private static final  String LAST_PULL_TIME = "last_pull_time";

    public static final int MEDIA_NOTIFICATION_ID = 49837139;
    private WebOperationScheduler mScheduler = null;

    /**
     * Created on first use and kept for the service's lifetime. onDestroy releases it only if it
     * was created.
     */
    private WebOperationScheduler getScheduler() {
        if (mScheduler == null) {
            mScheduler = new WebOperationScheduler(this);
        }
        return mScheduler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScheduler != null) {
            mScheduler.destroy();
        }
    }

    @Override
    protected void doMyJob(Intent intent) {
        // When no pull has been recorded, the last time reads as "0" and the last result as false.
        // Both values are read before setPullTime overwrites the time.
        SharedPreferences preferences = getPref();

        //自己总结log
        String lastPullTime = preferences.getString(LAST_PULL_TIME,"0");
        boolean lastPullResult = preferences.getBoolean(LAST_PULL_RESULT,false);
        getScheduler().sendOperation(new HealthAlertPullOperation(
                lastPullTime,
                lastPullResult,
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                                                         WebOperation.WebOperationRequestResult result) {
                        // A null payload reschedules at the normal interval but leaves the failure
                        // counter and the last pull result unchanged.
                        if (result.getData() == null) {
                            //这个错误应该不属于网络错误，所以还是直接下一次吧
                            putAlarm(NORMAL_INTERVAL);
                            stopSelf();
                        } else {

                            PushResult pushRet = (PushResult) result.getData();

                            // A payload that is neither a tip push nor an activity push is
                            // dropped, yet the pull still counts as a success.
                            if(((PushResult) result.getData()).isTipPush()){
                                MiPushHandler.onTipPush(
                                        getApplicationContext(),
                                        (HealthProgram)pushRet.getBody(),
                                        "pull"
                                );
                            }else if(pushRet.isCYActPush()){
                                MiPushHandler.onCYActPush(
                                        getApplicationContext(),
                                        (CYActPush)pushRet.getBody()
                                );
                            }
                            putAlarm(NORMAL_INTERVAL);
                            // On success the failure counter is reset.
                            setFailedTimes(0);
                            setPullResult(true);
                            stopSelf();
                        }

                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        int failedTimes = getFailedTimes();
                        if (failedTimes >= MAX_FAILED_TIME) {
                            setFailedTimes(0);
                            putAlarm(GIVEUP_INTERVAL);
                        } else {
                            setFailedTimes(failedTimes + 1);
                            putAlarm(ERROR_INTERVAL);
                        }
                        // A give-up also records the result as false.
                        setPullResult(false);
                        stopSelf();
                    }


                }
        ));

        // record the time of pull
        setPullTime();

    }

    private int getFailedTimes() {
        SharedPreferences preferences = getPref();
        return preferences.getInt(FAILED_TIMES, 0);
    }

    private void setFailedTimes(int times) {
        getPref().edit().putInt(FAILED_TIMES, times).commit();
    }

    @Override
    protected int getRequestCode() {
        return 101;
    }

    /**
     * Stores month, day and 24-hour time without the year. The value is only read back to be sent
     * with the next pull.
     */
    private void setPullTime(){
        // 月日_时分秒
        SimpleDateFormat df = new SimpleDateFormat("MM-dd_HH:mm:ss");
        String pullTime = df.format(new Date()).toString();
        getPref().edit().putString(LAST_PULL_TIME,pullTime).commit();
    }

    /**
     * commit writes synchronously, so the result is stored before stopSelf is called.
     */
    private void setPullResult(boolean result){
        getPref().edit().putBoolean(LAST_PULL_RESULT, result).commit();
    }

}
