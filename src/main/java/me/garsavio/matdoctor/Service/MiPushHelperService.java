/*
 * Retries the MiPush setup until three steps are done: SDK init, setting an alias and subscribing
 * to a news topic. Progress is kept as three boolean preferences; this class only reads them or
 * clears them. doMyJob stops at once when all three are true. Otherwise it runs the missing steps
 * in order on an AsyncTask with 5-second pauses, then checks the flags again on the main thread
 * and schedules another run through putAlarm if any is still false. The alias and the topic both
 * come from an MD5 of the device id, so they stay the same for a device across runs.
 */
package me.garsavio.matdoctor.Service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.mipush.sdk.MiPushClient;

import me.garsavio.G7Annotation.Service.ServiceRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.service.GarsavioPollingService;
import me.garsavio.cyutil.garsavio.CryptoUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.matdoctor.MatDoctorApp;

/**
 * 负责mi push的 alias、subscribe
 */

@ServiceRegister(id = "replies_push")
public class MiPushHelperService extends GarsavioPollingService {

    /**
     * Number of news topic buckets. A device's topic ends in a number from 0 to 119.
     */
    private static final long NEWS_GROUP = 120L;
    /**
     * 5000 ms, passed to Thread.sleep between steps.
     */
    private static final long INTERVAL_SLEEP = 1000 * 5;
    /**
     * Value handed to putAlarm when a run ends with steps still pending.
     */
    private static final long INTERVAL_RESTART = 15L;
    //新闻的topic的前缀
    public static final String TOPIC_NEWS_PREFIX = "cy_news_";

    @Override
    protected void doMyJob(Intent intent) {

        LogUtils.debug("doMyJob");
        // 如果全部执行完毕，就不要创建了

        if (isAllStepsDone()) {
            // 不用执行了
            stopSelf();
        } else {
            LogUtils.debug("execute me.garsavio.model.service");
            //没有全部完成的话，安排alarm再次执行
            AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // These sleeps run on the AsyncTask's background thread, not on the main
                    // thread.
                    sleep(INTERVAL_SLEEP);

                    // Init is tried only while its flag is false. Its exception is caught so that
                    // the flag check below still runs.
                    if (!PreferenceUtils.get(getApplicationContext(),
                            "me.garsavio.model.app.PK.KEY_MIPUSH_INIT",
                            false)) {
                        LogUtils.debug("do init");
                        try {
                            ((MatDoctorApp) getApplication()).initMiPush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        sleep(INTERVAL_SLEEP);
                    }

                    // Alias and subscribe depend on init. If the init flag is still false here,
                    // both are skipped and the run ends with a rescheduled alarm.
                    if (PreferenceUtils.get(getApplicationContext(),
                            "me.garsavio.model.app.PK.KEY_MIPUSH_INIT",
                            false)) {

                        try {
                            if (!PreferenceUtils.get(getApplicationContext(),
                                    "me.garsavio.model.app.PK.KEY_MIPUSH_SET_ALIAS",
                                    false)) {
                                LogUtils.debug("do set alias");

                                setAlias(getApplicationContext());

                                sleep(INTERVAL_SLEEP);
                            }
                            // This check does not depend on the alias flag. Subscribing can
                            // therefore be tried in the same run even if the alias call just made
                            // has not set its flag yet.
                            if (!PreferenceUtils.get(getApplicationContext(),
                                    "me.garsavio.model.app.PK.KEY_MIPUSH_SUBSCRIBE",
                                    false)) {
                                LogUtils.debug("do subscribe");
                                sleep(INTERVAL_SLEEP);
                                subscribeNews(getApplicationContext());
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The flags are read again after the background work, so steps that finished
                    // during this run end the retries.
                    if (!isAllStepsDone()) {
                        LogUtils.debug("not all steps done");
                        putAlarm(INTERVAL_RESTART);
                    }
                    stopSelf();
                }
            };

            asyncTask.execute();

        }
    }

    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void setAlias(Context context) {
        String deviceId = DeviceUtils.getInstance(context).getDeviceId();
        // The alias is the MD5 string of the device id, not the raw id.
        String alia = CryptoUtils.encodeMD5String(deviceId);
        MiPushClient.setAlias(context, alia, null);
        LogUtils.debug("alias: " + alia);

    }

    public void subscribeNews(Context context) {
        String topic = buildNewsTopicName(context);
        MiPushClient.subscribe(context, topic, null);
        LogUtils.debug("subscribe topic: " + topic);
    }

    @Override
    protected int getRequestCode() {
        return 100;
    }

    /**
     * Example: if the MD5 string's hashCode has an absolute value of 245, the code is 245 % 120 =
     * 5 and the topic is "cy_news_5".
     */
    private String buildNewsTopicName(Context context) {

        String deviceId = DeviceUtils.getInstance(context).getDeviceId();

        String cryptId = CryptoUtils.encodeMD5String(deviceId);
        int hash = Math.abs(cryptId.hashCode());
        long code = hash % NEWS_GROUP;
        String topic = TOPIC_NEWS_PREFIX + code;

        return topic;
    }

    /**
     * Sets all three flags to false in one call. The next doMyJob then redoes init, alias and
     * subscribe.
     */
    public static void resetAllSteps(Context context) {
        PreferenceUtils.set(context,
                "me.garsavio.model.app.PK.KEY_MIPUSH_INIT",
                false,
                "me.garsavio.model.app.PK.KEY_MIPUSH_SET_ALIAS",
                false,
                "me.garsavio.model.app.PK.KEY_MIPUSH_SUBSCRIBE",
                false
        );
    }

    /**
     * Short-circuits, so flags after the first false one are not read. A missing key counts as
     * false.
     */
    public boolean isAllStepsDone() {

        boolean allResult = true;

        allResult = allResult && PreferenceUtils.get(
                getApplicationContext(),
                "me.garsavio.model.app.PK.KEY_MIPUSH_INIT",
                false);
        allResult = allResult && PreferenceUtils.get(
                getApplicationContext(),
                "me.garsavio.model.app.PK.KEY_MIPUSH_SET_ALIAS",
                false);
        allResult = allResult && PreferenceUtils.get(
                getApplicationContext(),
                "me.garsavio.model.app.PK.KEY_MIPUSH_SUBSCRIBE",
                false);

        return allResult;
    }
}
