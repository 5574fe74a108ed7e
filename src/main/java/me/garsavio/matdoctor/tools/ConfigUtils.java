/*
 * Reads the integer resource server_type to pick the server a build talks to.
 */
package me.garsavio.matdoctor.tools;

import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.matdoctor.R;

public class ConfigUtils {
    /**
     * check server is test server or release server
     * @return true:test server,false:release server
     */
    public static boolean isOnTest(){
        int serverType = MatDoctorApp.mApp.getResources().getInteger(
                R.integer.server_type);
        boolean onTest;
        // Only 0 means the release server; any other value, e.g. 1 or 2, makes isOnTest return
        // true, while getServerType below returns the raw number.
        switch (serverType) {
            case 0:
                onTest = false;
                break;
            default:
                onTest = true;
        }
        return onTest;
    }
    public static int getServerType(){
        return MatDoctorApp.mApp.getResources().getInteger(
                      R.integer.server_type);
    }
}
