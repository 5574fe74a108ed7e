/*
 * Keeps one boolean login flag in its own private preferences file, apart from the default
 * preferences. insertLoginFlag writes it with a synchronous commit, and getLoginFlag reads it and
 * returns false until a value has been stored.
 */
package me.garsavio.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLoginUtility {

    public static final String FIRST_LOGIN = "firstlogin_xml";
    public static final String FIRST_LOGIN_FLAG = "firstlogin_flag";

    public static void insertLoginFlag(Context c, boolean isFirstLogin){
        SharedPreferences firstloginPreferences = c.getSharedPreferences(FIRST_LOGIN,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor firstloginEditor = firstloginPreferences.edit();
        firstloginEditor.putBoolean(FIRST_LOGIN_FLAG, isFirstLogin);
        firstloginEditor.commit();
    }

    public static boolean getLoginFlag(Context c){
        SharedPreferences firstloginPreferences = c.getSharedPreferences(FIRST_LOGIN,
                Context.MODE_PRIVATE);
        return firstloginPreferences.getBoolean(FIRST_LOGIN_FLAG, false);
    }


}
