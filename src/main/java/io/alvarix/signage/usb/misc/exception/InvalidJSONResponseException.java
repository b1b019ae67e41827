/*
 * Checked exception with a fixed message for unparseable JSON responses.
 */
package io.alvarix.signage.usb.misc.exception;

public class InvalidJSONResponseException extends Exception {
    public InvalidJSONResponseException() {
        super("Invalid JSON in API Response.");
    }
}
