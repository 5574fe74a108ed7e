/*
 * Fetches new messages from the server and stores them through MessageDatabaseHelper, whose read
 * and update methods this class also passes through. startSync builds the request path from the
 * stored last-sync time and sends a FetchListOperation. On success it filters the returned list,
 * deletes stored rows that the new ones replace, inserts the rest, records the newest stored
 * message time, and reports the outcome to the listener. A static flag shared by all instances
 * makes startSync return at once while a request is pending.
 */
package me.garsavio.matdoctor.DataManager40;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.matdoctor.Db.MessageDatabaseHelper;
import me.garsavio.model.data.usercenter.MessageInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.FetchListOperation;

public class MessageDataManager {

    public interface MessageSyncListener {
        void onSyncEnd(boolean success);
    }

    private Context mContext;
    private MessageSyncListener mSyncListener;
    /**
     * Static, so it is shared across instances: it is set before the request is sent and cleared
     * in both callbacks.
     */
    private static boolean mIsSync = false;
    private MessageDatabaseHelper mDB;

    public MessageDataManager(Context context) {
        mContext = context;
        mDB = new MessageDatabaseHelper(context);
    }

    public void setSyncListener(MessageSyncListener listener) {
        mSyncListener = listener;
    }

    /**
     * build url
     * */
    private String buildUrl() {
        String sUrl = null;
        String mLastTime = getLastTime();
        // With no stored sync time the whole list is requested; otherwise only messages after that
        // time, with spaces encoded as %20 so the query string stays valid.
        if (TextUtils.isEmpty(mLastTime)) {
            sUrl = String.format("/api/v6/message_center/");
        }
        else {
            sUrl = String.format("/api/v6/message_center/?last_message_time=%s", mLastTime.replace(" ", "%20"));
        }
        return sUrl;
    }

    /**
     * fetch new messages from the server and store them locally
     * */
    public void startSync() {
        if (mIsSync) {
            return;
        }

        mIsSync = true;
        WebOperationScheduler scheduler = new WebOperationScheduler(mContext);
        // The callback runs when the request finishes; until then mIsSync stays true and further
        // startSync calls do nothing.
        scheduler.sendOperation(new FetchListOperation(buildUrl(), MessageInfo.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {

                // The flag is cleared before any processing, so a later sync can still start even
                // if the code below throws.
                mIsSync = false;
                ArrayList<MessageInfo> list = (ArrayList<MessageInfo>)result.getData();
                if (list != null) {
                    if (list.size() > 0) {

                        //drop news and wearable messages
                        for (int i = 0; i < list.size(); ++i) {
                            String s = list.get(i).type;
                            // Removing an item shifts the later ones left, so i is decremented to
                            // check the item that moved into this slot.
                            if (s.equals("news") || s.equals("wearable_data") || s.equals("wearable_report")) {
                                list.remove(i);
                                --i;
                            }
                        }

                        //keep only the latest graph/tel message per problemid
                        for (int i = list.size() - 1; i >= 0; --i) {
                            for (int j = i - 1; j >= 0; --j) {
                                String ss = list.get(j).type;
                                if (ss.equals(list.get(i).type) && (ss.equals("graph") || ss.equals("tel"))) {
                                    if (list.get(i).extraInfo.problemId.equals(list.get(j).extraInfo.problemId)) {
                                        list.remove(j);
                                        --i;
                                    }
                                }
                            }
                        }

                        //whether contains a same problemid, delete it
                        for (int i = 0; i < list.size(); ++i) {
                            String ss = list.get(i).type;
                            if (ss.equals("graph") || ss.equals("tel")) {
                                if (mDB.checkProblemId(list.get(i).extraInfo.problemId)) {
                                    mDB.deleteItemByProblemId(list.get(i).extraInfo.problemId);
                                }
                            }
                        }
                    }

                    // res counts the rows inserted; an empty list gives 0, which is reported as
                    // false even though the request succeeded.
                    int res = mDB.insertGroup(list);
                    // The newest stored message time is saved as the sync time that buildUrl sends
                    // as last_message_time on the next sync.
                    String lastTime = mDB.getTime();
                    if (!TextUtils.isEmpty(lastTime)) {
                        mDB.updateLastTime(lastTime);
                    }
                    if (res > 0) {
                        // mSyncListener must be set through setSyncListener before startSync,
                        // because every outcome calls it.
                        mSyncListener.onSyncEnd(true);
                    }
                    else {
                        mSyncListener.onSyncEnd(false);
                    }
                }
                else {
                    mSyncListener.onSyncEnd(false);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                // A failure also clears the flag, so a retry can run.
                mSyncListener.onSyncEnd(false);
                mIsSync = false;
            }
        }));
    }

    /**
     * get databasehelper's method(public)
     * */
    public List getItems(int num) {
        // These pass straight through to MessageDatabaseHelper, which limits these queries to the
        // current user's rows.
        return mDB.getItems(num);
    }

    public List getItems(String lastTime, int num) {
        return mDB.getItems(lastTime, num);
    }

    public int deleteAll() {
        return mDB.deleteAll();
    }

    public String getLastTime() {
        return mDB.getLastTime();
    }

    public int getNewCount() {
        return mDB.getNewCount();
    }

    public int updateAllRead() {
        return mDB.updateAllRead();
    }
}
