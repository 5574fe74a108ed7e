/*
 * Decides whether a newer app version is available, from the last version information the server
 * returned. That information is held in mUpdateInfo and mirrored in the SharedPreferences file
 * "version". Each check starts an asynchronous MSG_CHECK_UPDATES_REQ request but answers from the
 * values already stored, so a fresh response only affects later checks. A "later" choice hides the
 * prompt for 48 hours, and a "pendingDownload" flag in preferences records an update the user has
 * started.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.matdoctor.MatDoctorApp;
import me.garsavio.matdoctor.tools.MatUtils;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatOperation;

public class ProgramUpdateManager {

    /**
     * The context passed to the first getInstance call. It is reused for version lookups and for
     * every update request.
     */
    private Context mContext;
    private String newVersionName = "1.0.0";
    private int newVersionID = 0;
    private String newUpdates = "";
    /**
     * Seconds since the epoch when the user last chose "later". Zero means never, or that
     * updateNow reset it.
     */
    private int lastDelayTime = 0;

    private static ProgramUpdateManager manager;

    private SharedPreferences pref = null;

    private UpdateResult mUpdateInfo = new UpdateResult();

    /**
     * pref is always null for a new instance, so cached state is always loaded from preferences
     * here.
     */
    private ProgramUpdateManager(Context con) {
        // check shared preferences
        if (pref == null) {
            pref = con.getSharedPreferences("version", Context.MODE_PRIVATE);
            newVersionName = pref.getString("versionName", "1.0.0");
            newUpdates = pref.getString("newUpdates", "");
            lastDelayTime = pref.getInt("lastDelayTime", 0);
            newVersionID = pref.getInt("newVersionID", 0);

            mUpdateInfo.versionID = pref.getInt("versionID", 0);
            mUpdateInfo.forceID = pref.getInt("forceID", 0);
            // Reads the same "versionName" key that getNewVersionName returns and that
            // checkNewVersion writes.
            mUpdateInfo.versionName = pref.getString("versionName", "V1.0.0");
            mUpdateInfo.dlUrl = pref.getString("dlUrl", "");
            mUpdateInfo.updateDate = pref.getLong("updateDate", 0);
        }

        mContext = con;
    }

    public static ProgramUpdateManager getInstance(Context con) {
        if (manager == null) {
            manager = new ProgramUpdateManager(con);
        }
        return manager;
    }

    public boolean hasNewVersion() {
        return this.hasNewVersion(false);
    }

    public boolean hasNewVersion(boolean forceUpdate) {

        // Time in seconds, compared against 48 hours, which is 172800 s. Choosing "later" 10 hours
        // ago gives 36000, so this returns false unless forceUpdate is true.
        int now = (int) (System.currentTimeMillis() / 1000);
        int delay = now - lastDelayTime;

        boolean checkVersionFile = checkIfHasNewVersion(MatUtils.getVersionCode(mContext));
        if (!checkVersionFile) {
            // When no newer version is known, any pending download flag is cleared.
            this.cancelPendingDownload();
        }

        return checkVersionFile && (delay > 48 * 60 * 60 || forceUpdate);
    }

    public boolean canGetNewVersion() {

        boolean checkVersionFile = checkIfHasNewVersion(MatUtils.getVersionCode(mContext));
        if (!checkVersionFile) {
            this.cancelPendingDownload();
        }

        return checkVersionFile;
    }

    /**
     * The ID and notes are stored only while a newer version is known.
     */
    public void setNewVersion(int versionID, String versionUpdates) {
        boolean checkVersionFile = checkIfHasNewVersion(MatUtils.getVersionCode(mContext));
        if (checkVersionFile) {
            pref.edit().putInt("newVersionID", versionID).commit();
            newVersionID = versionID;
            newUpdates = versionUpdates;
        }
    }

    public String getNewVersionName() {
        if (pref != null) {
            return pref.getString("versionName", "1.0.0");
        } else {
            return newVersionName;
        }
    }

    public String getNewUpdates() {
        return newUpdates;
    }

    public void updateLater() {
        lastDelayTime = (int) (System.currentTimeMillis() / 1000);
        pref.edit().putInt("lastDelayTime", lastDelayTime).commit();
    }

    public void updateNow(Context con) {
        // Clears the "later" delay and marks a download as pending before starting it.
        pref.edit().putInt("lastDelayTime", 0).putInt("pendingDownload", 1).commit();
        lastDelayTime = 0;
        startDownload(con);
    }

    private void startDownload(Context con) {
        MatDoctorApp.startDownloadUpdate(con);
    }

    private void cancelPendingDownload() {
        pref.edit().putInt("pendingDownload", 0).commit();
    }

    public boolean hasPendingDownload() {
        int hasPending = pref.getInt("pendingDownload", 0);
        return hasPending == 1 ? true : false;
    }

    /**
     * checkNewVersion only starts a request, so this comparison uses the current mUpdateInfo. For
     * example, a stored versionID of 12 against a running version of 11 returns true.
     */
    public boolean checkIfHasNewVersion(int currentVersionID) {
        // 异步请求最新版本信息，这里使用当前已有的结果判断

        checkNewVersion();
        if (mUpdateInfo == null || mUpdateInfo.versionID <= currentVersionID) {
            return false;
        } else {
            return true;
        }
    }

    public void checkNewVersion() {

        // A new scheduler is created for each request.
        final WebOperationScheduler mOperatorScheduler = new WebOperationScheduler(mContext);

        MatOperation operation = new MatOperation(mContext, "MSG_CHECK_UPDATES_REQ", new Object[] {
                "osType", 1
        }, false, false, UpdateResult.class, new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                // A successful response replaces the in-memory info and persists its fields in a
                // single commit. The desc field is not stored.
                mUpdateInfo = (UpdateResult) result.getData();

                pref.edit().putInt("versionID", mUpdateInfo.versionID).putInt("forceID", mUpdateInfo.forceID)
                        .putString("versionName", mUpdateInfo.versionName).putString("dlUrl", mUpdateInfo.dlUrl)
                        .putLong("updateDate", mUpdateInfo.updateDate).commit();

            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exception) {
                // On failure the exception text is shown as a toast, and the cached version info
                // is left unchanged.
                Toast.makeText(mContext, exception.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        mOperatorScheduler.sendOperation(operation);
    }

    /**
     * An update is mandatory only when a newer version exists and the running version is below
     * forceID. For example, with versionID 20 and forceID 15, version 14 must update but version
     * 15 need not.
     */
    public boolean isMustUpdate() {
        int forceID = pref.getInt("forceID", 0);
        int versionID = pref.getInt("versionID", 0);
        int code = MatUtils.getVersionCode(MatDoctorApp.getInstance());
        if (versionID > code && code < forceID) {
            return true;
        }
        return false;
    }

    /**
     * Fields are filled from the JSON keys named in each annotation.
     */
    public static class UpdateResult extends MatOperation.MatResonseJsonObject {
        @JSONDict(key = "versionID")
        public int versionID;

        @JSONDict(key = "desc")
        public String desc;

        @JSONDict(key = "forceID")
        public int forceID;

        @JSONDict(key = "versionName")
        public String versionName;

        @JSONDict(key = "dlUrl")
        public String dlUrl;

        @JSONDict(key = "updateDate")
        public long updateDate;
    }
}
