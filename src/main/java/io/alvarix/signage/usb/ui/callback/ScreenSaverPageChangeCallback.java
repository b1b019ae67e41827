/*
 * Lets screen-saver pages ask their host to advance, with or without a delay, or to close.
 */
package io.alvarix.signage.usb.ui.callback;

public interface ScreenSaverPageChangeCallback {

    void changePage(long delay);

    void changePage();

    void closeScreenSaver();

}
