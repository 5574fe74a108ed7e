/*
 * Tracks app packages for the gold-download feature in three collections. One is an in-memory set
 * of packages installed on the device. The other two are lists of packages installed but not yet
 * rewarded and installed but not yet opened, each stored in preferences as a semicolon-joined
 * string. The constructor fills all three. Each add or remove rewrites the stored string and then
 * reloads the matching list, so both lists match storage after every change.
 */
package me.garsavio.about.DownloadApps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.garsavio.G7Annotation.Utils.PreferenceUtils;

public class PackageInstallHistoryManager {

    /**
     * A set, so repeated adds of the same name have no effect. Nothing removes entries, so a
     * package uninstalled after the scan is still reported as installed.
     */
    protected Set<String> mInstalledPackages = new HashSet<String>();
    private ArrayList<String> mInstalledNotGolded = new ArrayList<String>();
    private ArrayList<String> mInstalledNotOpened = new ArrayList<String>();

    public PackageInstallHistoryManager(Context context) {
        explorePackages(context);
        // These two calls read only preferences, so their order relative to the device scan does
        // not matter.
        searchInstalledNotGoldedApps(context);
        searchInstalledNotOpenedApps(context);
    }

    public boolean isPackageInstalled(String packageName) {
        return mInstalledPackages.contains(packageName);
    }

    public void addInstalledPackage(String packageName) {
        mInstalledPackages.add(packageName);
    }

    public void packageInstalled(String packageName) {
        addInstalledPackage(packageName);
    }

    public void explorePackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Each installed application's package name is added. The set is not cleared first, so
        // running this again only adds names.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            addInstalledPackage(packageInfo.packageName);
        }
    }

    public void searchInstalledNotGoldedApps(Context context) {
        // The default is an empty string, so while the key is unset the list stays empty.
        String appsInstalled = PreferenceUtils.getFrom(context, PREF_NAME, KEY_INSTALL_NOT_GOLDED, "");
        mInstalledNotGolded.clear();
        if (!TextUtils.isEmpty(appsInstalled)) {
            // For example, a stored "a;b" gives the list [a, b].
            String[] allInstalledApps = TextUtils.split(appsInstalled, ";");
            for (String packageName : allInstalledApps) {
                mInstalledNotGolded.add(packageName);
            }
        }
    }

    /**
     * The new name is put first and any earlier copy is dropped, so names never repeat. For
     * example, a stored "b;a" plus "a" becomes "a;b".
     */
    public void addInstalledNotGoldedApps(Context context, String packageName) {
        String appsInstalled = PreferenceUtils.getFrom(context, PREF_NAME, KEY_INSTALL_NOT_GOLDED, "");
        ArrayList<String> apps = new ArrayList<String>();
        apps.add(packageName);
        if (!TextUtils.isEmpty(appsInstalled)) {
            String[] allInstalledApps = TextUtils.split(appsInstalled, ";");
            for (String item : allInstalledApps) {
                if (!packageName.equals(item)) {
                    apps.add(item);
                }
            }
        }
        appsInstalled = TextUtils.join(";", apps);
        PreferenceUtils.setTo(context, PREF_NAME, KEY_INSTALL_NOT_GOLDED, appsInstalled);
        // Reloads from storage so the in-memory list matches the string just written.
        searchInstalledNotGoldedApps(context);
    }

    /**
     * Removing a name that is not stored writes the same string back; removing the last name
     * writes an empty string, which reloads as an empty list.
     */
    public void removeInstalledNotGoldedApps(Context context, String packageName) {
        String appsInstalled = PreferenceUtils.getFrom(context, PREF_NAME, KEY_INSTALL_NOT_GOLDED, "");
        ArrayList<String> apps = new ArrayList<String>();
        if (!TextUtils.isEmpty(appsInstalled)) {
            String[] allInstalledApps = TextUtils.split(appsInstalled, ";");
            for (String item : allInstalledApps) {
                if (!packageName.equals(item)) {
                    apps.add(item);
                }
            }
        }
        appsInstalled = TextUtils.join(";", apps);
        PreferenceUtils.setTo(context, PREF_NAME, KEY_INSTALL_NOT_GOLDED, appsInstalled);
        searchInstalledNotGoldedApps(context);
    }

    /**
     * A linear scan of the list loaded from preferences; it does not read storage again.
     */
    public boolean ifIntalledNotGolded(String packageName) {
        for (String item : mInstalledNotGolded) {
            if (item.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as searchInstalledNotGoldedApps, but for the not-opened key.
     */
    public void searchInstalledNotOpenedApps(Context context) {
        String appsInstalled = PreferenceUtils.getFrom(context, PREF_NAME, KEY_INSTALL_NOT_OPENED, "");
        mInstalledNotOpened.clear();
        if (!TextUtils.isEmpty(appsInstalled)) {
            String[] allInstalledApps = TextUtils.split(appsInstalled, ";");
            for (String packageName : allInstalledApps) {
                mInstalledNotOpened.add(packageName);
            }
        }
    }

    /**
     * Same filtering as removeInstalledNotGoldedApps, applied to the not-opened string.
     */
    public void removeInstalledNotOpenedApps(Context context, String packageName) {
        String appsInstalled = PreferenceUtils.getFrom(context, PREF_NAME, KEY_INSTALL_NOT_OPENED, "");
        ArrayList<String> apps = new ArrayList<String>();
        if (!TextUtils.isEmpty(appsInstalled)) {
            String[] allInstalledApps = TextUtils.split(appsInstalled, ";");
            for (String item : allInstalledApps) {
                if (!packageName.equals(item)) {
                    apps.add(item);
                }
            }
        }
        appsInstalled = TextUtils.join(";", apps);
        PreferenceUtils.setTo(context, PREF_NAME, KEY_INSTALL_NOT_OPENED, appsInstalled);
        searchInstalledNotOpenedApps(context);
    }

    /**
     * Moves the name to the front without duplicates, like addInstalledNotGoldedApps.
     */
    public void addInstalledNotOpenedApps(Context context, String packageName) {
        String appsInstalled = PreferenceUtils.getFrom(context, PREF_NAME, KEY_INSTALL_NOT_OPENED, "");
        ArrayList<String> apps = new ArrayList<String>();
        apps.add(packageName);
        if (!TextUtils.isEmpty(appsInstalled)) {
            String[] allInstalledApps = TextUtils.split(appsInstalled, ";");
            for (String item : allInstalledApps) {
                if (!packageName.equals(item)) {
                    apps.add(item);
                }
            }
        }
        appsInstalled = TextUtils.join(";", apps);
        PreferenceUtils.setTo(context, PREF_NAME, KEY_INSTALL_NOT_OPENED, appsInstalled);
        searchInstalledNotOpenedApps(context);
    }

    public boolean ifIntalledNotOpened(String packageName) {
        for (String item : mInstalledNotOpened) {
            if (item.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The preference file name and the two keys; changing any of them leaves the strings already
     * stored under the old names unread.
     */
    final static String PREF_NAME = "me.garsavio.me.garsavio.Common.Modules.CoinModule.DownloadApps";
    final static String KEY_INSTALL_NOT_GOLDED = "me.garsavio.me.garsavio.Common.Modules.CoinModule.DownloadApps.INSTALLED_NOT_GOLDED";
    final static String KEY_INSTALL_NOT_OPENED = "me.garsavio.me.garsavio.Common.Modules.CoinModule.DownloadApps.INSTALLED_NOT_OPENED";

}
