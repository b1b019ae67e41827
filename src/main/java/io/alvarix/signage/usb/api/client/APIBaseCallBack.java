/*
 * Callback contract for raw API requests: byte results, failures and progress status, each labeled
 * with the tag of the request.
 */
package io.alvarix.signage.usb.api.client;

public interface APIBaseCallBack {
    public enum STATUS { STARTED, DOWNLOADED, FAILED, NONE }

    void onApiSuccess(byte[] result, TAG tag);

    void apiStatusCallback(STATUS status, TAG tag);

    void onApiFail(Exception e, TAG tag);

    public enum TAG {REGISTER , NONE}
}
