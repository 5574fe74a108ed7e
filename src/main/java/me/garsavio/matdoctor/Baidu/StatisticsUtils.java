/*
 * Sets up the Baidu mobile statistics service in one static call: session timeout, reporting
 * switch, log sending with no delay at app start, and debug output.
 */
package me.garsavio.matdoctor.Baidu;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

public class StatisticsUtils {
    public StatisticsUtils() {
    }

    public static void statisticsInit(Context context) {
        StatService.setSessionTimeOut(30);
        StatService.setOn(context, 1);
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 0);
        StatService.setDebugOn(true);
    }
}
