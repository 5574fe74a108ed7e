package me.garsavio.G7Annotation.OS;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task run on an executor with callbacks on the main thread, like android.os.AsyncTask, except
 * that publishProgress is public so the work itself (e.g. a request) can report progress.
 * onPreExecute runs on the calling thread of executeOnExecutor; then doInBackground on the
 * executor; then onPostExecute, or onCancelled when the task was cancelled, on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FutureTask<Result> mFuture;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mResultPosted = new AtomicBoolean();
    private volatile Status mStatus = Status.PENDING;
    private Params[] mParams;

    public AsyncTask() {
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                Result result = null;
                try {
                    result = doInBackground(mParams);
                } finally {
                    postResult(result);
                }
                return result;
            }
        }) {
            @Override
            protected void done() {
                // Covers a task cancelled before it started: call() never ran, so nothing was
                // posted yet.
                try {
                    get();
                } catch (InterruptedException e) {
                    // nothing to deliver
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    postResult(null);
                }
            }
        };
    }

    public final Status getStatus() {
        return mStatus;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    /**
     * May be called from any thread while doInBackground runs; onProgressUpdate then runs on the
     * main thread. Ignored once the task is cancelled.
     */
    public final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void postResult(final Result result) {
        if (!mResultPosted.compareAndSet(false, true)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
                mStatus = Status.FINISHED;
            }
        });
    }
}
