/*
 * Single-method contract for an API call that starts when run is invoked.
 */
package io.alvarix.signage.usb.api.client;

public interface CallOnAPI {
    void run();
}
