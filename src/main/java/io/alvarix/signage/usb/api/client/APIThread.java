/*
 * Runs REST requests off the caller's thread and reports progress and outcome to an
 * APIBaseCallBack. A lazily created singleton keeps one worker thread for each THREAD_TYPE that
 * asks for one. Each public run method wraps its request in a Runnable and passes it to
 * runOnThread, which queues it on the matching worker or runs it inline when there is none. Every
 * request sends STARTED, checks internet access, performs the call and hands the bytes to
 * onApiSuccess, while a caught exception becomes FAILED followed by onApiFail.
 * quitAllDownloadingBlock passes a what value to clear on every worker.
 */
package io.alvarix.signage.usb.api.client;

import android.content.Context;

import io.alvarix.signage.usb.api.restclient.RestClient;
import io.alvarix.signage.usb.misc.exception.NoInternetException;
import io.alvarix.signage.usb.misc.thread.NewWorkerThread;
import io.alvarix.signage.usb.misc.util.WifiUtils;

import java.util.HashMap;
import java.util.Iterator;

public class APIThread {

    /**
     * Created on the first getInstance call, and the worker threads it builds live as long as this
     * instance.
     */
    private static APIThread instance;
    private HashMap<THREAD_TYPE, NewWorkerThread> mapThread;

    private APIThread() {
        mapThread = new HashMap<THREAD_TYPE, NewWorkerThread>();
        THREAD_TYPE[] types = THREAD_TYPE.values();
        if (types != null && types.length > 0) {
            for (THREAD_TYPE type : types) {
                // Only BACKGROUND_THREAD and FOREGROUND_THREAD get a worker here, because NONE has
                // hasWorkerThread false and therefore no map entry.
                if (type.hasWorkerThread) {
                    mapThread.put(type, NewWorkerThread.newInstance(type));
                }
            }
        }
    }

    public static APIThread getInstance() {
        if (instance == null) {
            instance = new APIThread();
        }

        return instance;
    }

    public void runReadRequestOnThread(final Context context, final APIBaseCallBack apiCallBack, final APIBaseCallBack.TAG tag, final String url, final boolean isText, THREAD_TYPE thread_type) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                runReadRequest(context, apiCallBack, tag, url, isText);
            }
        }, APIConstant.THREAD_WHAT_API, thread_type);
    }

    private void runReadRequest(Context context, APIBaseCallBack apiCallBack, APIBaseCallBack.TAG tag, String url, boolean isText) {
        try {
            // STARTED goes out before the connectivity check, so a missing connection still yields
            // STARTED, then FAILED and onApiFail with a NoInternetException.
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.STARTED, tag);

            RestClient restClient = RestClient.getInstance();

            if (!WifiUtils.isInternetAccess(context)) {
                throw new NoInternetException();
            }

            // When isText is true, the three-argument get is used with null extra arguments;
            // otherwise the one-argument get is used.
            byte[] buffers = (isText ? restClient.get(url, null, null) : restClient.get(url));

            // An exception thrown by the callback's own onApiSuccess is also caught below and
            // reported as FAILED.
            apiCallBack.onApiSuccess(buffers, tag);
        } catch (Exception e) {
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.FAILED, tag);
            apiCallBack.onApiFail(e, tag);
        }
    }

    public void runWriteMultipartRequestOnThread(final Context context, final APIBaseCallBack apiCallBack, final APIBaseCallBack.TAG tag, final String url, final byte[] buffer, final String boundary, THREAD_TYPE thread_type) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                try {
                    apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.STARTED, tag);

                    RestClient restClient = RestClient.getInstance();

                    if (!WifiUtils.isInternetAccess(context)) {
                        throw new NoInternetException();
                    }

                    byte[] buffers = restClient.postMultipart(url, buffer, boundary);

                    apiCallBack.onApiSuccess(buffers, tag);
                } catch (Exception e) {
                    apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.FAILED, tag);
                    apiCallBack.onApiFail(e, tag);
                }
            }
        }, APIConstant.THREAD_WHAT_API, thread_type);
    }

    public void runWriteRequestOnThread(final Context context, final RestClient.RequestMethod requestMethod, final APIBaseCallBack apiCallBack, final APIBaseCallBack.TAG tag, final String url, final String json, THREAD_TYPE thread_type) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                runWriteRequest(context, requestMethod, apiCallBack, tag, url, json);
            }
        }, APIConstant.THREAD_WHAT_API, thread_type);
    }

    private void runWriteRequest(Context context, RestClient.RequestMethod requestMethod, APIBaseCallBack apiCallBack, APIBaseCallBack.TAG tag, String url, String json) {
        // This check sits outside the try, so a null or GET method throws IllegalArgumentException
        // out of the Runnable instead of reaching onApiFail.
        if (requestMethod == null || requestMethod == RestClient.RequestMethod.GET) {
            throw new IllegalArgumentException("wrong request method.");
        }
        try {
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.STARTED, tag);

            RestClient restClient = RestClient.getInstance();

            if (!WifiUtils.isInternetAccess(context)) {
                throw new NoInternetException();
            }

            // A method with no case in the switch leaves buffers null, and onApiSuccess then
            // receives null.
            byte[] buffers = null;

            switch (requestMethod) {
                case POST:
                    buffers = restClient.post(url, json);
                    break;
                case PUT:
                    buffers = restClient.put(url, json);
                    break;
                case PATCH:
                    buffers = restClient.patch(url, json);
                    break;
                case DELETE:
                    buffers = restClient.delete(url, json);
                    break;
            }

            apiCallBack.onApiSuccess(buffers, tag);
        } catch (Exception e) {
            apiCallBack.apiStatusCallback(APIBaseCallBack.STATUS.FAILED, tag);
            apiCallBack.onApiFail(e, tag);
        }
    }

    public void runOnThread(Runnable r, int what, THREAD_TYPE thread_type) {
        // An unmapped type, which includes NONE and a null thread_type, runs the request
        // synchronously on the caller's thread, so the callbacks fire before this method returns.
        NewWorkerThread thread = mapThread.get(thread_type);
        if (thread == null) {
            r.run();
        } else {
            // The what value here is APIConstant.THREAD_WHAT_API for every request in this class,
            // and quitAllDownloadingBlock can later pass the same value to clear.
            thread.run(r, what);
        }
    }

    public void quitAllDownloadingBlock(int what) {
        // Calls clear with the given what on each worker thread; requests that ran inline have
        // nothing to clear.
        Iterator<THREAD_TYPE> it = mapThread.keySet().iterator();
        while (it.hasNext()) {
            THREAD_TYPE type = it.next();
            clearThread(mapThread.get(type), what);
        }
    }

    private void clearThread(NewWorkerThread thread, int what) {
        if (thread != null) {
            thread.clear(what);
        }
    }

    /**
     * Chooses where a request runs. Each value records a thread name, whether a worker exists, its
     * priority and a work order, which is FIFO for all three because the shorter constructors fill
     * it in.
     */
    public enum THREAD_TYPE {
        //background process
        BACKGROUND_THREAD("background_thread"),
        /**
         * FOREGROUND_THREAD runs at maximum priority, while BACKGROUND_THREAD gets normal priority
         * through the one-argument constructor.
         */
        FOREGROUND_THREAD("foreground_thread", true, Thread.MAX_PRIORITY),
        
        /**
         * NONE gets no worker, so its requests run inline.
         */
        NONE("none", false, Thread.MIN_PRIORITY);

        public NewWorkerThread.WORK_ORDER work_order;
        public String threadName;
        public boolean hasWorkerThread;
        public int threadPriority;
        THREAD_TYPE(String threadName) {
            this(threadName, true, Thread.NORM_PRIORITY);
        }
        THREAD_TYPE(String threadName, boolean worker, int priority) {
            this(NewWorkerThread.WORK_ORDER.FIFO, threadName, worker, priority);
        }
        THREAD_TYPE(NewWorkerThread.WORK_ORDER order, String threadName, boolean worker, int priority) {
            this.work_order = order;
            this.threadName = threadName;
            this.hasWorkerThread = worker;
            this.threadPriority = priority;
        }
    }
}
