package io.alvarix.signage.usb.misc.exception;

/**
 * Exception for Login Session Failed
 */

public class InvalidLoginSessionException extends Exception {
    /**
     * Checked exception with a fixed message and no cause attached.
     */
    public InvalidLoginSessionException() {
        super("Invalid Login session, Require user login.");
    }
}
