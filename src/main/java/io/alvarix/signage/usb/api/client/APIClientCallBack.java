/*
 * Receives finished API results as text, labeled with a client-side tag.
 */
package io.alvarix.signage.usb.api.client;

public interface APIClientCallBack {
    public enum TAG { REGISTER, NONE }

    void onApiClientSuccess(String result, TAG tag);
}
