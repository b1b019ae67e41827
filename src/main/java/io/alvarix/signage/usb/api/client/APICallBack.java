/*
 * Adapts raw byte responses to text: a response that passes the JSON check is passed on as a
 * string, and anything else becomes a failure.
 */
package io.alvarix.signage.usb.api.client;

import io.alvarix.signage.usb.api.json.JSONReader;
import io.alvarix.signage.usb.misc.exception.InvalidJSONResponseException;

public abstract class APICallBack implements APIBaseCallBack {

    @Override
    public void onApiSuccess(byte[] result, TAG tag) {
        String json = "";
        // A null or empty body stays the empty string, and other bytes decode with the platform
        // default charset.
        if (result != null && result.length > 0) {
            json = new String(result, 0, result.length);
        }

        if (JSONReader.isValidJSON(json)) {
            // The DOWNLOADED or FAILED status is always sent before the result or failure
            // callback.
            apiStatusCallback(STATUS.DOWNLOADED, tag);
            onApiSuccess(json, tag);
        } else {
            apiStatusCallback(STATUS.FAILED, tag);
            onApiFail(new InvalidJSONResponseException(), tag);
        }
    }

    public abstract void onApiSuccess(String result, TAG tag);

}
