/*
 * Checked exception whose two constructors pass a message, and optionally a cause, straight to
 * Exception.
 */
package com.valvitix.fad3.model;

public class FADException extends Exception {
    public FADException(final String message) {
        super(message);
    }

    public FADException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
