/*
 * Callback that MultiTapDetector invokes when a tap streak reaches the configured count.
 */
package io.alvarix.signage.usb.ui.listener;

public interface MultiTapListener {
    public void onMultiTap();
}
