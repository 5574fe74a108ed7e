/*
 * Runs HTTP requests as background tasks spread over several thread pools, one per priority level,
 * and reports their progress and outcome to callbacks on the main thread. getInstance creates one
 * shared client whose constructor reads the static pool settings, builds the executors and
 * installs a process-wide cookie handler, so those settings must be changed before the first
 * getInstance call. sendRequest wraps a request in an AsyncTask via obtainTask and hands the task
 * to the request. dispatchRequest then records the task in mTasks under a new id and picks an
 * executor. cancelTask finds a task by that id, and a task removes its own entry when it returns
 * uncanceled or is cancelled.
 */
package me.garsavio.G7Annotation.Network.Http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7CookieStore;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7CookieStore22;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpRequest;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpRequestCallback;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.OS.CookieManager;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.OS.CookiePolicy;
import me.garsavio.G7Annotation.OS.AsyncTask;

public class G7HttpClient {
    private static G7HttpClient sHttpClient = null;
    /**
     * Posts callbacks to the main looper of the context passed to the first getInstance call.
     */
    private static Handler sHandler = null;
    private Context mContext;
    /**
     * Pairs of task id and weakly held task; an entry whose task has been collected returns null
     * from get. A plain ArrayList shared by dispatchRequest, cancelTask and the task callbacks.
     */
    protected List<Pair<Integer, WeakReference<AsyncTask>>> mTasks;

    /**
     * Shared counter behind the ids that sendRequest returns. It is pre-incremented, so the first
     * id is 1.
     */
    private static int TASK_ID = 0;

    private ThreadPoolExecutor mExecutors[] = null;
    private static final int DEF_CORE_POOL_SIZE = 2;
    private static final int DEF_MAX_POOL_SIZE = 2;

    public static final int MIN_PRIORITY = -1;
    /**
     * 0 is the first pool, which has the highest priority. MIN_PRIORITY is a marker that
     * dispatchRequest turns into the last pool index.
     */
    public static final int MAX_PRIORITY = 0;
    private static final int DEF_PRIORITY_LEVEL = 3;

    private static int sPriorityLevel = DEF_PRIORITY_LEVEL;
    private static int sCorePoolSize = DEF_CORE_POOL_SIZE;
    private static int sMaxPoolSize = DEF_MAX_POOL_SIZE;

    /**
     * 构造函数，初始化网络组件
     *
     * @param context 上下文对象
     */
    private G7HttpClient(Context context) {
        this.mContext = context;
        mTasks = new ArrayList<Pair<Integer, WeakReference<AsyncTask>>>();
        // Pool count and sizes are read once here; changing the static settings later does not
        // affect an existing client.
        mExecutors = new ThreadPoolExecutor[sPriorityLevel];
        for (int i = 0; i < mExecutors.length; i++) {
            // With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor never grows past its
            // core size, so each pool runs at most sCorePoolSize tasks at once. Invalid sizes
            // (core below 0, max 0 or below, or max below core) make this constructor throw.
            mExecutors[i] = new ThreadPoolExecutor(sCorePoolSize, sMaxPoolSize,
                    60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            //Android 2.2以下版本限制keep-alive
            System.setProperty("http.keepAlive", "false");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            //启用G7提供的cookie实现
            CookieHandler cookieManager = new CookieManager(
                    new G7CookieStore22(context), CookiePolicy.ACCEPT_ALL);
            // CookieHandler.setDefault is process-wide, so every HttpURLConnection in the app uses
            // this store.
            CookieHandler.setDefault(cookieManager);
        } else {
            //启用G7提供的cookie实现
            java.net.CookieManager cookieManager = new java.net.CookieManager(
                    new G7CookieStore(context), java.net.CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
        }
    }

    public static G7HttpClient getInstance(Context context) {
        // The instance is created only on the first call; later calls ignore their context.
        if (sHttpClient == null) {
            sHttpClient = new G7HttpClient(context);
            sHandler = new Handler(context.getMainLooper());
        }

        return sHttpClient;
    }

    /**
     * 可以选择在application的onCreate前，设置优先级数目<br/>
     * 默认设置为3
     *
     * @param level 优先级数目
     */
    public static void setPriorityLevel(int level) {
        // Zero or negative levels are ignored, keeping the previous count.
        if (level > 0) {
            sPriorityLevel = level;
        }
    }

    /**
     * 可以选择在application的onCreate前，设置每个队列的core数目<br/>
     * 默认设置为2
     *
     * @param size 核心线程池数目
     */
    public static void setCorePoolSize(int size) {
        // Not checked here; a bad value only fails when the pools are built in the constructor.
        sCorePoolSize = size;
    }

    /**
     * 可以选择在application的onCreate前，设置每个队列的max数目<br/>
     * 默认设置为2
     *
     * @param size 最大线程池数目
     */
    public static void setMaxPoolSize(int size) {
        sMaxPoolSize = size;
    }

    public int sendRequest(G7HttpRequest request, G7HttpRequestCallback... callbacks) {
        return sendRequest(MAX_PRIORITY, request, callbacks);
    }

    /**
     * 发送HTTP请求的API
     *
     * @param priority  指定请求执行的优先级。0表示最高优先级，整数越大优先级越低
     *                  -1表示被指定到最低优先级
     * @param request   请求对象
     * @param callbacks 请求对应的回调对象，<br/>
     *                  可以对相同请求注册多个回调，但是注册的回调都是在同一个handle
     *                  中回调的
     * @return 返回值为请求对应的唯一id，可用于cancelTask取消请求
     */
    public int sendRequest(int priority,
                           G7HttpRequest request,
                           G7HttpRequestCallback... callbacks) {
        AsyncTask<Void, Integer, G7HttpResponse> task = obtainTask(request, callbacks);
        request.setTask(task);
        return dispatchRequest(task, priority);
    }

    private AsyncTask obtainTask(final G7HttpRequest request,
                                 final G7HttpRequestCallback... callbacks) {
        return new AsyncTask<Object, Integer, G7HttpResponse>() {

            // Matches by identity of the weakly referenced task and breaks right after removing,
            // because continuing a for-each over an ArrayList after a removal throws
            // ConcurrentModificationException.
            protected void removeFromList() {
                for (Pair<Integer, WeakReference<AsyncTask>> i : mTasks) {
                    if (i.second.get() == this) {
                        mTasks.remove(i);
                        break;
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                // Called, not posted, so each start runs on the main thread before the request is sent.
                for (final G7HttpRequestCallback callback : callbacks) {
                    callback.onRequestStart();
                }
            }

            @Override
            protected G7HttpResponse doInBackground(Object... params) {
                G7HttpResponse response = request.execute();
                return response;
            }

            @Override
            protected void onProgressUpdate(final Integer... values) {
                // Progress is posted to the main looper once per callback, so callbacks run in
                // registration order.
                for (final G7HttpRequestCallback callback : callbacks) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestProgress(values);
                        }
                    });
                }
            }

            @Override
            protected void onPostExecute(final G7HttpResponse result) {
                super.onPostExecute(result);
                // A canceled request skips the return callbacks and does not remove its entry
                // here.
                if (!request.isCanceled()) {
                    removeFromList();
                    for (final G7HttpRequestCallback callback : callbacks) {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onRequestReturn(result);
                            }
                        });
                    }
                }
            }

            @Override
            protected void onCancelled(final G7HttpResponse result) {
                super.onPostExecute(result);
                // Marks the request itself canceled, removes the entry and posts
                // onRequestCancelled with whatever result the task produced.
                request.cancel();
                removeFromList();
                for (final G7HttpRequestCallback callback : callbacks) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestCancelled(result);
                        }
                    });
                }
            }
        };
    }

    /**
     * 把task分发到对于的executor去执行
     *
     * @param task     需要分发的task
     * @param priority 指定的优先级，<br/>
     *                 当其中一个级别(代表一个线程池)没空的时候，则顺延<br/>
     *                 如果优先级的线程池全部满的时候，在等待队列最短的线程池中执行</br>
     *                 </br>
     *                 传递-1，表示直接到最后一个队列中等待
     * @return 返回该任务的id
     */
    private int dispatchRequest(AsyncTask task, int priority) {
        // The id is registered before the task starts, so cancelTask can find it at once.
        mTasks.add(new Pair<Integer, WeakReference<AsyncTask>>(
                ++TASK_ID, new WeakReference<AsyncTask>(task)));

        //MIN_PRIORITY设置到队例的最后
        if (MIN_PRIORITY == priority) priority = sPriorityLevel - 1;
        int minQueueLen = -1;//记录最小的队列
        // Example with 3 levels: priority 0 checks pools 0 and 1 only, since the loop stops before
        // the last pool. The first pool with fewer active threads than its core size runs the
        // task; if both are busy, the one with the shorter wait queue gets it, the earlier one on
        // a tie. MIN_PRIORITY becomes 2, the loop is skipped and pool 2 is used. A priority of 3
        // or more also skips the loop and falls back to pool 0.
        int minIndex = priority < sPriorityLevel ? priority : 0;
        for (int i = priority; i < sPriorityLevel - 1; i++) {
            int count = mExecutors[i].getActiveCount();//获取当前执行的task
            if (count < mExecutors[i].getCorePoolSize()) {
                task.executeOnExecutor(mExecutors[i]);
                return TASK_ID;
            } else {
                //当前的线程池已经满了，记录等待队列最短的线程池下标
                int wqlen = mExecutors[i].getQueue().size();
                if (minQueueLen < 0 || wqlen < minQueueLen) {
                    minQueueLen = wqlen;
                    minIndex = i;
                }
            }
        }

        //前面的线程池都已满，直接加入等待队列最短的线程池
        task.executeOnExecutor(mExecutors[minIndex]);
        return TASK_ID;
    }

    /**
     * 根据回调id，取消一个任务
     *
     * @param id 回调id
     */
    public void cancelTask(int id) {
        for (Pair<Integer, WeakReference<AsyncTask>> i : mTasks) {
            // An unknown id matches nothing and the call does nothing.
            if (i.first != id) continue;
            AsyncTask task = i.second.get();
            if (task != null) task.cancel(true);//停止当前线程运行
            // The entry is removed even when its task has already been collected, then the loop
            // breaks so the for-each never continues after a removal.
            mTasks.remove(i);
            break;
        }
    }

    /**
     * 设置全局User-Agent
     *
     * @param agent
     */
    public void setUserAgent(String agent) {
        // http.agent is the system property HttpURLConnection reads for its default User-Agent, so
        // this applies to the whole process, not just this client.
        System.setProperty("http.agent", agent);
    }

    /**
     * 配置系统的SSLSocketFactory的KeyStore
     *
     * @param ks 信任证书的KeyStore
     */
    public void setSSLKeyStore(KeyStore ks) {
        try {
            // If building the factory throws, the exception is dropped and the previous default
            // factory stays in place.
            SSLSocketFactoryEx sf = new SSLSocketFactoryEx(ks);
            HttpsURLConnection.setDefaultSSLSocketFactory(sf.getSSLSocketFactory());
        } catch (Exception e) {
        }
    }

    /**
     * 配置系统的hostnameVerifier
     *
     * @param verifier
     */
    public void setSSLVerifier(HostnameVerifier verifier) {
        // Applies to every HttpsURLConnection created afterwards in the process.
        HttpsURLConnection.setDefaultHostnameVerifier(verifier);
    }
}
