/*
 * Wraps one dedicated thread that runs an Android Looper and posts Runnables to it as tagged
 * messages. The constructor starts the thread, which prepares its Looper, creates the Handler and
 * releases a latch, while the constructor blocks on that latch. run queues a task at the back or
 * the front of the queue, depending on the order taken from the thread type, and clear drops
 * pending tasks by tag.
 */
package io.alvarix.signage.usb.misc.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.alvarix.signage.usb.api.client.APIThread;

import java.util.concurrent.CountDownLatch;

public class NewWorkerThread {

    private Handler handler;
    private WORK_ORDER workOrder;
    private Thread thread;
    private final CountDownLatch handlerReady = new CountDownLatch(1);

    public static NewWorkerThread newInstance(APIThread.THREAD_TYPE type) {
        return new NewWorkerThread(type);
    }

    public enum WORK_ORDER {
        FIFO, LIFO
    }

    public NewWorkerThread(APIThread.THREAD_TYPE type) {
        workOrder = type.work_order;
        thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // handleMessage stays empty because each message is built with a Runnable
                // callback, and the Handler runs that callback instead.
                handler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message msg) {

                    }
                };
                handlerReady.countDown();
                Looper.loop();
            }
        };

        thread.setName(type.threadName);
        thread.setPriority(type.threadPriority);
        thread.start();
        // Waits for the worker's handler, so a task posted right after construction is queued,
        // not dropped.
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Silently ignores a null task.
     */
    public void run(Runnable runnable, int msgCode) {
        if (runnable == null) {
            return;
        }
        // Handler can still be null if the constructor's wait was interrupted before the worker
        // created it.
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain(handler, runnable);
        msg.what = msgCode;
        switch (workOrder) {
            case FIFO: {
                handler.sendMessage(msg);
                return;
            }
            case LIFO: {
                // LIFO puts the newest task next in line, ahead of any already queued.
                handler.sendMessageAtFrontOfQueue(msg);
                return;
            }
        }
    }

    public void clear(int msgCode) {
        if (handler == null) {
            return;
        }
        // Only messages still queued with this code are removed; a task already running is not
        // stopped.
        handler.removeMessages(msgCode);
    }
}
