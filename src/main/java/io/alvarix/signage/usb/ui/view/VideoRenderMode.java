/*
 * Two video rendering choices, NATIVE and MEDIA3_EXO_PLAYER.
 */
package io.alvarix.signage.usb.ui.view;

public enum VideoRenderMode {
    NATIVE,
    MEDIA3_EXO_PLAYER
}
