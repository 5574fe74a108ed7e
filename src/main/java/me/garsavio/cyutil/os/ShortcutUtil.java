/*
 * Adds and removes home-screen shortcuts by sending launcher install and uninstall broadcasts.
 * createShortcut is guarded by a boolean default-preference flag keyed by the shortcut name, which
 * it sets after sending; neither delete method clears that flag, so a later createShortcut with
 * the same name does nothing. deleteShortcutFromName and hasShortcut instead query the launcher's
 * favorites table through a provider found by scanning installed packages for a matching read
 * permission.
 */
package me.garsavio.cyutil.os;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class ShortcutUtil {

    private static final String TAG = "ShortcutUtils";
    /**
     * Prefix of the per-name preference key used by setShortcutPreferences and
     * hasShortcutPreferences.
     */
    private static final String SHORTCUT_KEY = "me.garsavio.GarsavioDoctor.shortcut";

    private static final String ACTION_CREATE_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";


    /**
     * 创建快捷方式
     * 
     * @param activity
     * @param detailName 快捷方式名字
     * @param detailLogo 快捷方式图标
     * @param detailCls 目标Activity, 可传null, null表示传{@param activity}为目标Activity
     */
    public static void createShortcut(Activity activity,
            String detailName,
            int detailLogo,
            Class<? extends Activity> detailCls) {
        // Only the preference flag is consulted, not the launcher, so a shortcut the user removed
        // by hand is not recreated.
        if (hasShortcutPreferences(activity, detailName)) {
            Log.i("DEBUG" + TAG,
                    "已经创建快捷方式方式[首选项]");
            return;
        } else {
            Log.i("DEBUG" + TAG, "正在创建快捷方式方式");
        }

        // A null detailCls makes the shortcut open the calling activity's own class.
        Intent myIntent = getIntent(activity, detailCls == null ? activity.getClass() : detailCls);

        Intent addIntent = new Intent(ACTION_CREATE_SHORTCUT);
        // 设置快捷方式名称
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, detailName);
        // 设置快捷方式图标
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                activity, detailLogo));
        // 设置快捷方式的Intent
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        // 设置快捷方式是否可重复创建
        addIntent.putExtra("duplicate", false);
        // 发送广播创建快捷方式
        activity.sendBroadcast(addIntent);
        // The flag is set once the broadcast is sent, whether or not any launcher handled it.
        setShortcutPreferences(activity,
                detailName);
    }

    /**
     * 方法一，通过广播删除快捷方式
     * 
     * @param activity
     * @param detailName
     * @param detailLogo
     * @param detailCls
     */
    public static void deleteShortcutFromIntent(Activity activity,
            String detailName,
            int detailLogo,
            Class<? extends Activity> detailCls) {
        // 1.intent
        Intent myIntent = getIntent(activity, detailCls == null ? activity.getClass() : detailCls);

        // Built with the same name, icon and getIntent target as createShortcut, so its extras
        // match those sent at creation.
        Intent delIntent = new Intent(ACTION_REMOVE_SHORTCUT);
        // 设置快捷方式名称
        delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, detailName);
        // 设置快捷方式图标
        delIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                activity, detailLogo));

        // 设置快捷方式的Intent
        delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        // 设置快捷方式是否可重复创建
        delIntent.putExtra("duplicate", false);
        // 发送广播删除快捷方式
        activity.sendBroadcast(delIntent);
    }

    /**
     * 根据名称删除快捷方式，方法二，需要 <uses-permission
     * android:name="com.android.launcher.permission.READ_SETTINGS" />
     * 
     * @param activity
     * @param detailName
     */
    public static void deleteShortcutFromName(Activity activity, String detailName) {
        ContentResolver resolver = activity.getContentResolver();
        final Uri favoritesFUri = Uri.parse("content://" +
                getAuthorityFromPermission(activity) +
                "/favorites?notify=true");
        // Selects every favorites row whose title equals detailName, so all shortcuts sharing that
        // name are removed.
        Cursor cursor = resolver.query(
                favoritesFUri, new String[] {
                        "_id", "title", "iconPackage"
                }, "title=?", new String[] {
                    detailName
                }, null);
        if (cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // Each row is deleted with notify=false and one change notification is sent after the
            // loop; the authority is looked up again for every row.
            resolver.delete(Uri.parse("content://" + getAuthorityFromPermission(activity)
                    + "/favorites/" + id + "?notify=false"), null, null);
        }

        cursor.close();
        // Uses the notify=true table URI, so observers of the whole favorites table hear about the
        // batch once.
        resolver.notifyChange(favoritesFUri, null);
    }

    /**
     * 判断快捷方式是否已经还存在
     * 
     * @param activity
     * @param detailName
     * @return
     */
    public static boolean hasShortcut(Activity activity, String detailName) {
        boolean result = false;
        // Builds the same favorites URI as deleteShortcutFromName.
        String uriStr = getAuthorityFromPermission(activity);
        uriStr = "content://" + uriStr + "/favorites?notify=true";
        final Uri CONTENT_URI = Uri.parse(uriStr);
        final ContentResolver cr = activity.getContentResolver();
        Cursor c = cr.query(CONTENT_URI, new String[] {
                "title", "iconResource"
        }, "title=?", new String[] {
            detailName
        }, null);
        // Any row with a matching title counts; a null cursor gives false.
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * 保存快捷方式到首选项
     * 
     * @param context
     * @param detailName
     */
    public static void setShortcutPreferences(Activity context,
            String detailName) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is SHORTCUT_KEY with the name appended, e.g. name "X" ->
        // "me.garsavio.GarsavioDoctor.shortcutX".
        preference.edit()
                .putBoolean(SHORTCUT_KEY + detailName, true)
                .commit();
    }

    /**
     * 判断首选项该快捷方式是否有存在
     * 
     * @param context
     * @param detailName
     * @return
     */
    public static boolean hasShortcutPreferences(Activity context,
            String detailName) {
        // Returns false when the flag was never written.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(SHORTCUT_KEY + detailName, false);
    }

    /**
     * 查找读权限包含 READ_SETTINGS 的 ContentProvider（即桌面的快捷方式数据）
     * 
     * @return 该 ContentProvider 的 authority，找不到时为null
     */
    private static String getAuthorityFromPermission(Activity activity) {
        String uri = null;
        String permission = null;
        // Matched as a substring, so any read permission containing this text qualifies, and the
        // first provider found in package-list order wins.
        permission = "READ_SETTINGS";
        List<PackageInfo> packInfos = activity.getPackageManager()
                .getInstalledPackages(PackageManager.GET_PROVIDERS);

        if (packInfos == null) {
            // With no package list, or no match below, the result is null.
            return null;
        }
        for (PackageInfo info : packInfos) {
            ProviderInfo[] providers = info.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (provider.readPermission != null && provider.readPermission.contains(permission)) {
                        uri = provider.authority;
                        return uri;
                    }
                }
            }
        }
        return uri;
    }

    private static Intent getIntent(Activity context, Class<? extends Activity> toActivityClass) {
        Intent toActivity = new Intent(context, toActivityClass);
        // The MAIN action plus the LAUNCHER category make the shortcut start the activity the way
        // a launcher icon does.
        toActivity.setAction(Intent.ACTION_MAIN);
        toActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        return toActivity;
    }

}
