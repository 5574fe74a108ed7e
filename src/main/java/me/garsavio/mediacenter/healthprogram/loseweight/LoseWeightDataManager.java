/*
 * Keeps the lose-weight program's user data (weight, nickname, photo path and a record day) in
 * preferences through PreferenceUtils, with one fixed key per value. Every method is static and
 * keeps no state, so callers only pass a Context. Setters strip a unit suffix from weight strings,
 * and getters fall back to an empty string or 0 when a key was never written.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.content.Context;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;

public class LoseWeightDataManager {

    public static void clearData(Context ctx)
    {
        // Removes all four keys, including the record day that setData leaves untouched.
        PreferenceUtils.remove(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_RECORD_DAY");
        PreferenceUtils.remove(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_WEIGHT");
        PreferenceUtils.remove(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_PHOTO_PATH");
        PreferenceUtils.remove(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_NICKNAME");
    }

    /**
     * Writes weight, nickname and photo path in one call; weight must not be null because contains
     * is called on it.
     */
    public static void setData(Context ctx, String weight, String nickName, String photoPath)
    {
        // strip the "kg" unit suffix before storing
        if(weight.contains("\u516c\u65a4")) {
            // replace drops every occurrence, not only a trailing one, so the stored weight holds
            // just the number: "65.5" followed by the suffix becomes "65.5".
            weight = weight.replace("\u516c\u65a4", "");
        }
        PreferenceUtils.set(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_WEIGHT", weight,
                            "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_NICKNAME", nickName,
                            "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_PHOTO_PATH", photoPath);
    }

    public static String getWeight(Context ctx)
    {
        return PreferenceUtils.get(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_WEIGHT", "");
    }

    public static String getPhotoPath(Context ctx)
    {
        return PreferenceUtils.get(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_PHOTO_PATH", "");
    }

    public static String getNick(Context ctx)
    {
        return PreferenceUtils.get(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_NICKNAME", "");
    }

    public static void setWeight(Context ctx, String weight)
    {
        // strip the "kg" unit suffix before storing
        if(weight.contains("\u516c\u65a4")) {
            weight = weight.replace("\u516c\u65a4", "");
        }
        PreferenceUtils.set(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_WEIGHT", weight);
    }

    public static void setPhotoPath(Context ctx, String photoPath)
    {
        PreferenceUtils.set(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_PHOTO_PATH", photoPath);
    }

    public static void setNick(Context ctx, String nick)
    {
        PreferenceUtils.set(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_NICKNAME", nick);
    }

    public static int getRecordDate(Context ctx)
    {
        // Returns 0 when no record day has been stored.
        return PreferenceUtils.get(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_RECORD_DAY", 0).intValue();
    }

    public static void setRecordDate(Context ctx, int date)
    {
        PreferenceUtils.set(ctx, "me.garsavio.model.app.PK.KEY_LOSE_WEIGHT_RECORD_DAY", date);
    }
}
