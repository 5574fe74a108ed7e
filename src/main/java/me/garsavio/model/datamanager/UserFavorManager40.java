/*
 * Base class for a favorites list of string ids. The list lives locally through DataManager as
 * newline-joined text and is mirrored to the server when the user is logged in. toggleFavor flips
 * an id locally first and then, if logged in, sends a SimpleOperation built from the subclass's
 * URL and params, reporting the outcome through OnOperateFavorListener. Logged-out users get an
 * immediate success report. fetchRemoteList builds, but does not send, a FetchListOperation whose
 * success hands the result list to the subclass's processRemoteList.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

public abstract class UserFavorManager40 extends DataManager<ArrayList<String>> {

    /**
     * The context is not used.
     */
    public UserFavorManager40(Context context) {
    }

    @Override
    public void getRemoteData(Context context, DataManager.OnGetRemoteDataListener listener) {
    }

    public interface OnOperateFavorListener {
        public void onOperationFavorReturn(String id, boolean success);
    }

    /**
     * For each id that isFavored does not find, the list is read, the id appended and the list
     * written back, one id at a time.
     */
    public void addFavord(List<String> favorIds) {
        for (String strId : favorIds) {
            if (!isFavored(strId)) {
                ArrayList<String> history = getLocalData();
                history.add(strId);
                setLocalData(history);
            }
        }
    }

    public void toggleFavor(String favor, OnOperateFavorListener listener, Context context) {
        boolean isFavor;
        // The new state is the opposite of the current one: a favored id becomes false and is
        // removed, and any other id becomes true and is added.
        if (isFavored(favor)) {
            isFavor = false;
        } else {
            isFavor = true;
        }

        // The local list changes before the server call. A failed sync only reports false to the
        // listener, and the local change stays.
        toggleFavorLocally(favor, isFavor);

        if (needSyncToServer(context)) {
            syncFavor(favor, isFavor, listener, context);
        } else if (listener != null) {
            listener.onOperationFavorReturn(favor, true);
        }
    }

    protected void toggleFavorLocally(String favor, boolean isFavor) {
        if (!TextUtils.isEmpty(favor)) {
            ArrayList<String> history = getLocalData();
            // remove drops only the first matching entry. add appends without checking, so
            // toggleFavor relies on isFavored to avoid doubles.
            if (!isFavor) {
                // remove existing favor for this user
                history.remove(favor);

            } else {

                // add new favor
                history.add(favor);
            }
            setLocalData(history);
        }
    }

    private void syncFavor(final String favor, final boolean isFavor,
            final OnOperateFavorListener listener, final Context context) {
        WebOperation op = syncFavorOperation(favor, isFavor, listener);
        this.getScheduler(context).sendOperation(op);
    }

    abstract protected String getModRequestUrl(final String favor, final boolean isFavor);

    abstract protected String[] getModRequestParams();

    protected G7HttpMethod getModRequestMethod(boolean isFavor) {
        // "add to server if isFavor is true"
        return isFavor ? G7HttpMethod.POST : G7HttpMethod.DELETE;
    }

    protected G7HttpMethod getFetchListMethod(boolean isLogin) {
        return !isLogin ? G7HttpMethod.POST : G7HttpMethod.GET;
    }
    
    /**
     * The caller must send the returned operation. page and pageSize are passed to getFetchListUrl
     * as start and limit, together with whether the user is logged in.
     */
    public WebOperation fetchRemoteList(int page, int pageSize,
            final WebOperation.WebOperationCallback callback, final Context context) {
        boolean isLogin = User.getUser(context).isLoggedIn();
        String url = getFetchListUrl(page, pageSize, needSyncToServer(context));
        WebOperation op = new FetchListOperation(url, getItemClass(),
                getFetchListParams(isLogin), getFetchListMethod(User
                        .getUser(context).isLoggedIn()), needForceLoad(),
                getCacheDuration(), new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult requestResult) {
                        // The caller's callback runs before processRemoteList. A null result stops
                        // after that callback; otherwise the data is cast to List and processed.
                        if (callback != null) {
                            callback.operationExecutedSuccess(operation,
                                    requestResult);
                        }
                        if (requestResult == null) {
                            return;
                        }

                        List<?> list = (List<?>) requestResult.getData();
                        processRemoteList(list);
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation,
                            Exception exception) {
                        if (callback != null) {
                            callback.operationExecutedFailed(operation,
                                    exception);
                        }
                    }

                });
        return op;
    }
    
    abstract protected boolean needForceLoad();
    
    abstract protected int getCacheDuration();
    
    abstract protected String[] getFetchListParams(boolean isLogin);
    
    abstract protected String getFetchListUrl(int start, int limit, boolean syncFromServer);
    
    abstract protected void processRemoteList(List list);

    abstract protected Class<?> getItemClass();

    /**
     * Used by syncFavor. The default callback turns success and failure into
     * onOperationFavorReturn(favor, true) and onOperationFavorReturn(favor, false).
     */
    protected WebOperation syncFavorOperation(final String favor,
            final boolean isFavor, final OnOperateFavorListener listener) {
        String mUrl = getModRequestUrl(favor, isFavor);
        WebOperation op = new SimpleOperation(mUrl, null,
                getModRequestParams(), getModRequestMethod(isFavor),
                defaultOperationCallback(favor, listener));
        return op;
    }
    
    protected WebOperation.WebOperationCallback defaultOperationCallback(final String favor, final OnOperateFavorListener listener) {
        return new WebOperation.WebOperationCallback() {
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult requestResult) {
                if (listener != null) {
                    listener.onOperationFavorReturn(favor, true);
                }
            }

            public void operationExecutedFailed(WebOperation operation,
                    Exception exception) {
                if (listener != null) {
                    listener.onOperationFavorReturn(favor, false);
                }
            }
        };
    }

    /**
     * A linear scan by equals over the locally stored ids.
     */
    public boolean isFavored(String favor) {
        ArrayList<String> history = getLocalData();
        for (String his : history) {
            if (his.equals(favor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ArrayList<String> localDataFromString(String str) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(str)) {
            String[] keys = str.split("\n");
            for (String key : keys) {
                // Blank lines are skipped, so the "" written for an empty list reads back as an
                // empty list.
                if (!TextUtils.isEmpty(key)) {
                    list.add(key);
                }
            }
        }

        return list;
    }

    @Override
    protected String localDataToString(ArrayList<String> favors) {
        if (favors == null || favors.size() == 0) {
            return "";
        }
        return TextUtils.join("\n", favors);
    }

    /**
     * Being logged in decides whether changes are synced, and which URL flag and HTTP method
     * fetchRemoteList uses.
     */
    public boolean needSyncToServer(Context context) {
        return User.getUser(context).isLoggedIn();
    }

}
