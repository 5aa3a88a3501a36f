/*
 * Checked exception with a fixed message for an unrecognised order type.
 */
package com.elrorel.fitsleepble.exception;

public class InvalidTypeException extends Exception {
    private static final long serialVersionUID = 603148989338852825L;

    public InvalidTypeException() {
        super("Invalid Order Type!");
    }

}
