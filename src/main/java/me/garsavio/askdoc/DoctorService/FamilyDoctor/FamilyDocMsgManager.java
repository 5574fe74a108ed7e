/*
 * Stores one MessageListDetail per doctor as JSON text, which serves as FamilyDocMsgListFragment's
 * local cache. getRemoteData is empty, so this manager only reads and writes local data.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.content.Context;

import me.garsavio.model.datamanager.DataManager;

public class FamilyDocMsgManager extends DataManager<FamilyDocMsgListFragment.MessageListDetail> {
    private String docId;

    public FamilyDocMsgManager(String docId) {
        this.docId = docId;
    }

    @Override
    public void getRemoteData(Context context, DataManager.OnGetRemoteDataListener listener) {
    }

    @Override
    protected String getDataFileName() {
        // Doctor id "42" gives "FamilyDocMsgManager_42", which keeps each doctor's cache in its
        // own file.
        return "FamilyDocMsgManager_" + this.docId;
    }

    @Override
    protected FamilyDocMsgListFragment.MessageListDetail localDataFromString(String data) {
        FamilyDocMsgListFragment.MessageListDetail detail = new FamilyDocMsgListFragment.MessageListDetail();
        detail.fromJSONString(data);
        return detail;
    }

    @Override
    protected String localDataToString(FamilyDocMsgListFragment.MessageListDetail data) {
        return data.toJSONObject().toString();
    }
}
