/*
 * Fetches the user's comment nickname from the server and caches it as the plain-text data file
 * that DataManager manages. getInstance returns one shared instance. getRemoteData sends a GET
 * through the scheduler shared by all DataManager subclasses. On success it stores the nickname
 * with setLocalData and reports it to the optional listener. On failure it flags the
 * COMMENT_NICKNAME key in RefreshService and reports an empty string along with the exception.
 */
package me.garsavio.model.datamanager;

import android.content.Context;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.utils.RefreshService;

public class CommentNicknameManager extends DataManager<String> {

    public static class CommentNicknameRequestResult extends JSONableObject {
        
        private static final long serialVersionUID = 4230385705147469875L;
        /**
         * Maps the "nick_name" field of the response JSON to mNickname.
         */
        @JSONDict(key = "nick_name")
        public String mNickname;
    }
    
    private static CommentNicknameManager sManager = null;
    public static CommentNicknameManager getInstance() {
        if (sManager == null) {
            sManager = new CommentNicknameManager();
        }
        return sManager;
    }
    
    @Override
    protected String getDataFileName() {
        return "CommentNicknameManager";
    }

    @Override
    protected String localDataFromString(String localString) {
        // The file holds the nickname text itself; when the file read fails, readDataFile yields
        // null and getLocalData returns null.
        return localString;
    }

    @Override
    protected String localDataToString(String data) {
        return data;
    }

    @Override
    public void getRemoteData(Context context, final OnGetRemoteDataListener listener) {
            SimpleOperation op = new SimpleOperation("/api/v4/get_nick_name/", CommentNicknameRequestResult.class, 
                    G7HttpMethod.GET, new WebOperation.WebOperationCallback() {

                        @Override
                        public void operationExecutedSuccess(WebOperation operation,
                                WebOperation.WebOperationRequestResult result) {
                            CommentNicknameRequestResult data = (CommentNicknameRequestResult)result.getData();
                            setLocalData(data.mNickname);
                            if ( listener != null ) {
                                listener.onGetRemoteDataFinish(data.mNickname, null);
                            }
                        }
                        
                        @Override
                        public void operationExecutedFailed(WebOperation operation, Exception exception) {
                            // The cached file is left untouched on failure; only the refresh flag
                            // records that a new fetch is needed.
                            RefreshService.setRefresh(RefreshService.Key.COMMENT_NICKNAME);
                            if ( listener != null ) {
                                listener.onGetRemoteDataFinish("", exception);
                            }
                        }
                    });
            op.sendOperation(getScheduler(context));
    }
        
}
