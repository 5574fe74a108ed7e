/*
 * Requests question records by object id instead of question id. It passes a null problem id to
 * the parent and sends MSG_GET_QUESTION_RECORD_BY_OBJECTID_REQ with the current user's name and
 * objectID. The parent's conversion by clazz still applies.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.model.user.User;

public class MatGetQuestionHistoryByObjectOperation  extends MatGetQuestionHistoryOperation {

    private String mObjectID;

    public MatGetQuestionHistoryByObjectOperation(String objectID, Class<?> clazz, WebOperationCallback callback) {
        super(null, clazz, callback);
        mObjectID = objectID;
    }

    @Override
    protected String getRequestData() {
        String requestData = format2MatJsonString("MSG_GET_QUESTION_RECORD_BY_OBJECTID_REQ", new Object[]{
                "userName", User.getUser(context).getUsername(),
                "objectID", mObjectID});
        return requestData;
    }

}
