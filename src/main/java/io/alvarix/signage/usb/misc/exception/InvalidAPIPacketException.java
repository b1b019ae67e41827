/*
 * Checked exception with a fixed message for an invalid API packet.
 */
package io.alvarix.signage.usb.misc.exception;

public class InvalidAPIPacketException extends Exception {
    public InvalidAPIPacketException() {
        super("Invalid API Packet.");
    }
}
