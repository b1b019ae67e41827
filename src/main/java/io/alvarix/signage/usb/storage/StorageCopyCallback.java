/*
 * Adds run state, USB detection, UI refresh, and start and end notifications for copying and
 * deleting on top of copy progress.
 */
package io.alvarix.signage.usb.storage;

public interface StorageCopyCallback extends CopyFileCallback {

    void setRunning(boolean isRunning);

    boolean isRunning();

    void usbFound(boolean value);

    void refreshUI();

    void copyProcessStart(String usbLabel, String usbPath);

    void copyProcessEnd();

    void deleteProcessStart();
}
