package me.garsavio.model.datamanager;

import android.content.Context;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.model.app.VersionInfo;

/**
 * Decides when to ask for a rating by counting launches in preferences since the last app version
 * change. shouldRate is true only when the count is exactly 3 and the current short version is not
 * marked rated.
 */
public class RatingManager {
    public static void appLaunched(final Context context) {
        int nLaunchTime = PreferenceUtils.get(context.getApplicationContext(), "me.garsavio.model.app.PK.KEY_LAUNCH_TIME", 0);
        String strVersion = PreferenceUtils.get(context.getApplicationContext(), "me.garsavio.model.app.PK.KEY_LAUNCH_VERSION", "0");
        boolean bRated = PreferenceUtils.get(context.getApplicationContext(), "me.garsavio.model.app.PK.KEY_RATED" + VersionInfo.getShortAppVersion(), false);

        // A new full version resets the count to 0, stores that version and clears the rated flag.
        // The launch that triggers the reset is not counted.
        if ( ! strVersion.equals(VersionInfo.getAppVersion())) {
            PreferenceUtils.set(context.getApplicationContext(),
                    "me.garsavio.model.app.PK.KEY_LAUNCH_TIME", 0, "me.garsavio.model.app.PK.KEY_LAUNCH_VERSION", VersionInfo.getAppVersion(), "me.garsavio.model.app.PK.KEY_RATED" + VersionInfo.getShortAppVersion(), false);
            return;
        }
        
        if (!bRated) {
            PreferenceUtils.set(context.getApplicationContext(),
                    "me.garsavio.model.app.PK.KEY_LAUNCH_TIME", nLaunchTime + 1);
        }
    }

    
    public static boolean shouldRate(final Context context) {
        boolean bRated = PreferenceUtils.get(context.getApplicationContext(), "me.garsavio.model.app.PK.KEY_RATED" + VersionInfo.getShortAppVersion(), false);
        if (bRated) {
            return false;
        }
        
        int nLaunchTime = PreferenceUtils.get(context.getApplicationContext(), "me.garsavio.model.app.PK.KEY_LAUNCH_TIME", 0);
        if (nLaunchTime == 3) {
            return true;
        }
        
        return false;
    }

    /**
     * The rated flag is keyed by short version, while the reset is triggered by the full version.
     * Any new full version therefore clears the flag again.
     */
    public static void rated(final Context context) {
        PreferenceUtils.set(context.getApplicationContext(),
                "me.garsavio.model.app.PK.KEY_RATED" + VersionInfo.getShortAppVersion(), true, "me.garsavio.model.app.PK.KEY_LAUNCH_VERSION", VersionInfo.getAppVersion());
    }
    
    public static void cancel(final Context context) {
        // Counts two launches. With the same version and no rating, a count of 3 becomes 5, so
        // shouldRate stays false for this version.
        appLaunched(context);
        appLaunched(context);
    }


}
