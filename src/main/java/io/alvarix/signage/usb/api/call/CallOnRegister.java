/*
 * Runs a registration request as one API call. run() sends the request through APICall.register,
 * and the answer returns through onApiSuccess or onApiFail. Each of these ends the call: success
 * passes on the value JSONClient.register makes from the response text, and failure passes
 * API_CLIENT_FAILED.
 */
package io.alvarix.signage.usb.api.call;

import android.content.Context;
import android.os.Bundle;

import io.alvarix.signage.usb.api.client.APIBaseCallBack;
import io.alvarix.signage.usb.api.client.APICall;
import io.alvarix.signage.usb.api.client.APIClientCallBack;
import io.alvarix.signage.usb.api.client.APIThread;
import io.alvarix.signage.usb.api.client.CallOnAPIBase;
import io.alvarix.signage.usb.api.json.JSONClient;

public class CallOnRegister extends CallOnAPIBase
{
    private static final String LOG_CLASS = "CallOnRegisterKiosk";
    public CallOnRegister(Context context, APIClientCallBack apiCallBack, APIClientCallBack.TAG tag, Bundle bundle, APIThread.THREAD_TYPE type) {
        super(LOG_CLASS, context, apiCallBack, tag, bundle, type);
    }

    @Override
    public void run()
    {
        registerKiosk();
    }

    /**
     * Status updates are ignored, so only a success or failure callback ends the call.
     */
    @Override
    public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

    }

    @Override
    public void onApiSuccess(String result, APIBaseCallBack.TAG tag)
    {
        // Answers with any tag other than REGISTER are dropped, and the call stays open.
        if (tag == APIBaseCallBack.TAG.REGISTER)
        {
            endCall(JSONClient.register(mContext, result));
        }
    }

    @Override
    public void onApiFail(Exception ex, APIBaseCallBack.TAG tag)
    {
        if (tag == APIBaseCallBack.TAG.REGISTER)
        {
            endCall(API_CLIENT_FAILED);
        }
    }

    private void registerKiosk()
    {
        // Sends the bundle and thread type given to the constructor; the answer comes back to this
        // call (apiCallBack is the call itself), which ends it.
        APICall.register(mContext, bundle, apiCallBack, thread_type);
    }
}
