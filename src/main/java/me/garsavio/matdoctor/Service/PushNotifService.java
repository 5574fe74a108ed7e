/*
 * Polls for push messages for the logged-in user and turns new-reply messages into notifications.
 * With a username, doMyJob starts a PushOperation. Its callback decrypts and parses the response,
 * posts a notification for replies that NewReplyManager has not seen yet, and schedules the next
 * run with putAlarm. With no username the service stops without scheduling another run.
 */
package me.garsavio.matdoctor.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import me.garsavio.G7Annotation.Service.ServiceRegister;
import me.garsavio.base.service.GarsavioPollingService;
import me.garsavio.cyutil.garsavio.CryptoUtils;
import me.garsavio.matdoctor.PushNotification.PushOperation;
import me.garsavio.model.datamanager.NewReplyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getRequestCode. The username comes from the "name" preference of the logged-in
 * user ("autologin").
 */
@ServiceRegister(id = "replies_push")
public abstract class PushNotifService extends GarsavioPollingService {
    /**
     * Set from the "autologin" preferences in onStartCommand and read by doMyJob. An empty value
     * stops polling.
     */
    protected String mUsername;

    private PushOperation.PushOperationCallback callback = new PushOperation.PushOperationCallback() {

        @Override
        public void onPushReturn(int err, String responseBody) {
            // Example: err 0, or any code other than 1, waits 5. err 1, a network error, waits 5 *
            // 60 = 300.
            int nextWatingTimeInMinute = 5;
            if (err == 0) {
                try {
                    String body = CryptoUtils.decrypt(responseBody);
                    JSONObject jsonObj = new JSONObject(body);

                    // Only push_type 1 is handled; other types are parsed and ignored. A missing
                    // field throws JSONException, which is caught so that rescheduling still
                    // happens.
                    int type = jsonObj.getInt("push_type");
                    //暂时只处理新的回复
                    if (type == 1) {
                        int problem_id = jsonObj.getInt("problem_id");
                        int content_id = jsonObj.getInt("content_id");
                        String question = jsonObj.getString("push_msg");

                        // The push_msg text is passed as the notification ticker, with a user
                        // count of 1.
                        if (NewReplyManager.getInstance(PushNotifService.this).shouldNotify(problem_id, content_id)) {
                            RepliesPullService.postNewReplyNotification(PushNotifService.this, problem_id, 1, question);

                        }

                        HashMap<String, String> args = new HashMap<String, String>();
                        args.put("problem_id", String.format("%d", problem_id));
                        args.put("content_id", String.format("%d", content_id));
                        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        String time = formater.format(new Date());
                        args.put("time",String.format(time));

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            // 网络错误时延长等待时间
            if (err == 1) {
                nextWatingTimeInMinute *= 60;
            }
            putAlarm(nextWatingTimeInMinute);
            stopSelf();
        }

    };


    @Override
    protected void doMyJob(Intent intent) {
        if (TextUtils.isEmpty(mUsername)) {
            stopSelf();
        } else {
            PushOperation op = new PushOperation(mUsername,
                    callback);
            // 1000 * 5 = 5000 is passed to start as it is.
            op.start(1000 * 5);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-read on every start command, before the job runs. It is empty when the preference is
        // absent.
        mUsername = getSharedPreferences("autologin", Context.MODE_PRIVATE).getString("name", "");
        super.onStartCommand(intent, flags, startId);

        return Service.START_STICKY;
    }

}
