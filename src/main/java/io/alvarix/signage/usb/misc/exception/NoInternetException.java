/*
 * Checked exception with a fixed message reporting no internet connection.
 */
package io.alvarix.signage.usb.misc.exception;

public class NoInternetException extends Exception {
    public NoInternetException() {
        super("Internet Unavailable");
    }
}
