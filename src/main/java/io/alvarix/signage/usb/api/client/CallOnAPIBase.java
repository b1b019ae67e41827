/*
 * Base for a concrete API call that is also its own raw callback: subclasses start the request in
 * run and report text results through endCall. endCall fans each result out to every registered
 * APIClientCallBack and records it, and a callback added later is replayed all recorded results in
 * order. Both methods hold this object's lock, so each result reaches each callback exactly once,
 * either live or by replay.
 */
package io.alvarix.signage.usb.api.client;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.alvarix.signage.usb.constants.AppConstants;
import io.alvarix.signage.usb.misc.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CallOnAPIBase extends APICallBack implements CallOnAPI, AppConstants {
    private List<APIClientCallBack> apiClientCallBacks = new CopyOnWriteArrayList<APIClientCallBack>();

    /**
     * Results already delivered, kept for replay to callbacks that register afterwards; nothing
     * here removes entries.
     */
    private List<EndCallData> listEndCalls = new CopyOnWriteArrayList<EndCallData>();

    private String LOG_CLASS;

    public Context mContext;

    protected APIThread.THREAD_TYPE thread_type;

    protected APIClientCallBack.TAG apiClientCallBackTag;

    protected Bundle bundle;

    protected APICallBack apiCallBack;

    public CallOnAPIBase(String LOG_CLASS, Context context, APIClientCallBack apiClientCallBack, APIClientCallBack.TAG apiClientCallBackTag, Bundle bundle, APIThread.THREAD_TYPE thread_type) {
        this.LOG_CLASS = LOG_CLASS;
        mContext = context;

        this.apiClientCallBackTag = apiClientCallBackTag;
        this.bundle = bundle;

        this.thread_type = thread_type;

        // Exposes this object to subclasses as an APICallBack.
        apiCallBack = this;

        addCallback(apiClientCallBack);
    }

    protected synchronized void addCallback(APIClientCallBack apiClientCallBack) {
        // A callback that is already present by equals is ignored, so it is neither added twice
        // nor replayed again.
        if (!apiClientCallBacks.contains(apiClientCallBack)) {
            apiClientCallBacks.add(apiClientCallBack);

            if (listEndCalls != null && !listEndCalls.isEmpty()) {
                // For example, after endCall("a") and endCall("b"), a newly added callback
                // receives "a" and then "b" immediately on registration.
                for (EndCallData endCallData : listEndCalls) {
                    callApiClientSuccess(endCallData.result, endCallData.tag, apiClientCallBack);
                }
            }
        }
    }

    public void endCall(final String result) {
        endCall(result, apiClientCallBackTag);
    }

    public synchronized void endCall(String result, APIClientCallBack.TAG tag) {
        for (APIClientCallBack apiClientCallBack : apiClientCallBacks) {
            callApiClientSuccess(result, tag, apiClientCallBack);
        }

        listEndCalls.add(new EndCallData(result, tag));
    }

    protected void callApiClientSuccess(final String result, final APIClientCallBack.TAG tag, final APIClientCallBack apiClientCallBack) {
        apiClientCallBack.onApiClientSuccess(result, tag);
    }

    public void toast(final String msg) {
        LogUtils.d(LOG_CLASS, "toast", msg);
        try {
            ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable e) { }
    }

    private static class EndCallData {
        String result;
        APIClientCallBack.TAG tag;

        public EndCallData(String result, APIClientCallBack.TAG tag) {
            this.result = result;
            this.tag = tag;
        }
    }
}
