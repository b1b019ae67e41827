/*
 * Entry point for API calls: each call is wrapped in a CallOnAPI object and run at once, with a
 * null-safe run helper.
 */
package io.alvarix.signage.usb.api.client;

import android.content.Context;
import android.os.Bundle;

import io.alvarix.signage.usb.api.call.CallOnRegister;

public class APIClient {
    private static void run(final CallOnAPI callOnAPI) {
        if (callOnAPI != null) {
            callOnAPI.run();
        }
    }

    public static void register(final Context context, final APIClientCallBack apiClientCallBack, final APIThread.THREAD_TYPE thread_type) {
        // Registration gets the REGISTER tag and an empty Bundle.
        run(new CallOnRegister(context, apiClientCallBack, APIClientCallBack.TAG.REGISTER, new Bundle(), thread_type));
    }

    public static String getRedirectUrl(String key) {
        // The key is appended as given; for example, key "k1" yields URI_REDIRECT_SIGNAGE followed
        // by "k1".
        return APIConstant.URI_REDIRECT_SIGNAGE + key;
    }
}
