/*
 * Models the list of downloadable apps, filled from JSON. JSONDict annotations map JSON keys onto
 * fields, and the base class's fromJSONObject fills those fields. Each AppItem also holds
 * client-side state that is not in the JSON: its status code, its destination file and whether its
 * rules are expanded. When no status has been set, getAppStatus derives one from the gold flag.
 */
package me.garsavio.about.DownloadApps;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

import org.json.JSONObject;

/**
 * APP列表。
 */
public class AppList extends JSONableObject {

    /**
     * Filled from the "apps" array. The field has no initializer, so it stays null unless parsing
     * fills it.
     */
    @JSONDict(key = "apps")
    private ArrayList<AppItem> mApps;

    public ArrayList<AppItem> getAppsList() {
        return mApps;
    }

    public static class AppItem extends JSONableObject {

        /**
         * Status codes for an item. DownloadAppViewHolder.updateViews picks a row state for each
         * code, and any code it does not match, such as VALID, shows the download button.
         */
        public static class ItemStatus
        {
            public final static int GOLD_TAKEN = 1;  // 已经领取金币
            public final static int INSTALLED = 2;  // 已经安装
            public final static int DOWNLOADED = 3;  // 已经下载，等待安装
            public final static int DOWNLOADING = 4; // 下载中，包括已经接受请求，等待下载
            public final static int WAITING = 5; // 等待下载。
            public final static int VALID = 7;  // 可以下载
            public final static int OTHER_INSTALLED = 8;  // 之前已经安装过
            public final static int OPENED = 10;  // 已经打开
        }


        /**
         * Not annotated, so parsing does not set it. 0 means unset, and getAppStatus then falls
         * back to the gold flag.
         */
        private int mAppStatus;

        /**
         * 该应用是否已展开。展开时，需要加载规则说明。
         */
        protected boolean mIsExpanded = false;

        public boolean isExpanded() {
            return mIsExpanded;
        }

        public void setExpanded(boolean expanded) {
            mIsExpanded = expanded;
        }

        @JSONDict(key = "name")
        private String mAppName;

        @JSONDict(key = "image")
        private String mAppIcon;

        @JSONDict(key = "app_id")
        private String mAppPackageName;

        @JSONDict(key = "desc")
        private String mAppDesc;

        /**
         * Set only through setDestFile; nothing in the JSON fills it.
         */
        private String mDestFile;

        @JSONDict(key = "gold_coin")
        private int mAppGold;

        /**
         * Read from "is_install". When true, the row shows the gold-taken view whatever the status
         * is.
         */
        @JSONDict(key = "is_install")
        private boolean mIsGoldToken;

        @JSONDict(key = "download_url")
        private String mAppURL;

        @JSONDict(key = "rules")
        private String mAppRules;

        public String getAppName() {
            return mAppName;
        }

        public String getAppIcon() {
            return mAppIcon;
        }

        public String getAppPackageName() {
            return mAppPackageName;
        }

        public String getAppDesc() {
            return mAppDesc;
        }

        public int getAppGold() {
            return mAppGold;
        }

        public boolean isGoldToken() {
            return mIsGoldToken;
        }

        public String getAppURL() {
            return mAppURL;
        }

        public String getAppRules() {
            return mAppRules;
        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public void setAppIcon(String appIcon) {
            this.mAppIcon = appIcon;
        }

        public void setAppPackageName(String appPackageName) {
            this.mAppPackageName = appPackageName;
        }

        public void setAppDesc(String appDesc) {
            this.mAppDesc = appDesc;
        }

        public void setAppGold(int appGold) {
            this.mAppGold = appGold;
        }

        public void setGoldToken(boolean isGoldToken) {
            this.mIsGoldToken = isGoldToken;
        }

        public void setAppURL(String appURL) {
            this.mAppURL = appURL;
        }


        /**
         * Examples: status 0 with the flag true gives GOLD_TAKEN (1); status 0 with the flag false
         * gives VALID (7); once DOWNLOADING (4) is set, 4 is returned.
         */
        public int getAppStatus() {
            if (mAppStatus == 0) {
                return (mIsGoldToken) ? ItemStatus.GOLD_TAKEN : ItemStatus.VALID;
            } else {
                return mAppStatus;
            }
        }

        /**
         * Passing 0 returns the item to the status derived from the gold flag.
         */
        public void setAppStatus(int mAppStatus) {
            this.mAppStatus = mAppStatus;
        }

        public String getDestFile() {
            return mDestFile;
        }

        public void setDestFile(String destFile) {
            this.mDestFile = destFile;
        }

        @Override
        public Object fromJSONObject(JSONObject jsonObj) {
            // The base call fills the annotated fields first, so mAppPackageName is set before it
            // is trimmed.
            super.fromJSONObject(jsonObj);
            // Trimming lets the name match installed package names exactly. It requires "app_id"
            // to be present in the JSON.
            mAppPackageName = mAppPackageName.trim();
            return this;
        }
    }

}
