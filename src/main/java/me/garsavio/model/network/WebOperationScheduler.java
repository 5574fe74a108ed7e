/*
 * Submits WebOperation requests to the shared G7HttpClient and records each task id it gets back,
 * so destroy can cancel them together. The constructors and setContext keep a weak reference to
 * the application context and, when given a FragmentActivity, that activity. sendOperation hands
 * both to the operation before the request goes out. The operation is always the first callback,
 * ahead of any caller callbacks. sendBlockOperation adds a tagged progress dialog on top of
 * sendOperation, shown on start and dismissed on return or cancel.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Network.Http.G7HttpClient;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpRequestCallback;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;
import me.garsavio.matdoctor.R;

public class WebOperationScheduler {

    /**
     * Holds the application context rather than the caller's context, so an Activity passed in is
     * not kept alive through this reference.
     */
    protected WeakReference<Context> mContext;

    /**
     * Set only when the context given is a FragmentActivity; otherwise it stays null after
     * construction, or keeps whatever setContext assigned earlier.
     */
    protected FragmentActivity mFragmentActivity;

    /**
     * Every task id returned by the client is appended here and never removed, so destroy cancels
     * all of them, whether finished or not.
     */
    protected List<Integer> mAsyncTaskIds;

    public WebOperationScheduler(Context context) {
        this(context, 0);
    }

    public WebOperationScheduler(Context context, int priority) {
        mContext = new WeakReference<Context>(context.getApplicationContext());

        if (context instanceof FragmentActivity) {
            mFragmentActivity = (FragmentActivity) context;
        }

        mAsyncTaskIds = new ArrayList<Integer>();
    }

    protected void setContext(Context context) {
        mContext = new WeakReference<Context>(context.getApplicationContext());

        if (context instanceof FragmentActivity) {
            mFragmentActivity = (FragmentActivity) context;
        }
    }

    protected Context getContext() {
        return mContext.get();
    }

    /**
     * Builds the callback array with the operation itself first and the extra callbacks after it
     * in the given order, sends it at the operation's own priority and records the returned id.
     * For example, one extra callback yields an array of two: the operation, then that callback.
     */
    public int sendOperation(WebOperation operation, G7HttpRequestCallback... callbacks) {
        operation.setContext(getContext());
        operation.setFragmentActivity(mFragmentActivity);
        ArrayList<G7HttpRequestCallback> callbackList = new ArrayList<G7HttpRequestCallback>();
        callbackList.add(operation);
        // A null or empty varargs array adds nothing, leaving the operation as the only callback.
        if (callbacks != null && callbacks.length > 0) {
            callbackList.addAll(Arrays.asList(callbacks));
        }

        int taskId = G7HttpClient.getInstance(getContext()).sendRequest(operation.getPriority(), operation,
                callbackList.toArray(new G7HttpRequestCallback[] {}));
        mAsyncTaskIds.add(taskId);
        return taskId;
    }

    /**
     * The id stays in mAsyncTaskIds, so destroy will pass it to cancelTask again.
     */
    public void cancelOperation(int taskId) {
        G7HttpClient.getInstance(getContext()).cancelTask(taskId);
    }

    public int sendBlockOperation(final FragmentActivity activity, WebOperation operation) {
        // Uses the app's loading string resource as the dialog title.
        return sendBlockOperation(activity, operation, getContext().getString(R.string.loading));
    }

    public int sendBlockOperation(final FragmentActivity activity, WebOperation operation, final String message) {
        // The dialog is found only by the fixed tag web_loading: it is shown when the request
        // starts, and looked up and dismissed on return or cancel.
        G7HttpRequestCallback callback = new G7HttpRequestCallback() {

            String dialogId = "web_loading";

            @Override
            public void onRequestStart() {
                ProgressDialogFragment dialog = new ProgressDialogFragment().setTitle(message);
                // Showing can throw, for instance once the activity has saved its state; the
                // exception is only printed, so the request still proceeds.
                try {
                    dialog.show(activity.getSupportFragmentManager(), dialogId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestReturn(G7HttpResponse httpResponse) {
                DialogFragment dialogFrag = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                        dialogId);
                // The dialog may never have been added if show failed, so a missing tag is
                // skipped.
                if (dialogFrag != null) {
                    try {
                        dialogFrag.dismiss();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestProgress(Integer... values) {
            }

            @Override
            public void onRequestCancelled(G7HttpResponse httpResponse) {
                DialogFragment dialogFrag = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                        dialogId);
                if (dialogFrag != null) {
                    try {
                        dialogFrag.dismiss();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        return sendOperation(operation, callback);
    }

    /**
     * Cancels every id recorded by sendOperation, using the client obtained through the current
     * weak context.
     */
    public void destroy() {
        G7HttpClient httpClient = G7HttpClient.getInstance(getContext());
        for (int taskId : mAsyncTaskIds) {
            httpClient.cancelTask(taskId);
        }
    }

}
