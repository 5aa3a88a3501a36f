/*
 * Thrown when a received hex string, or the bytes decoded from it, are too short to parse.
 */
package com.elrorel.fitsleepble.exception;

public class InvalidLengthException extends Exception {
    private static final long serialVersionUID = -8403243429192483000L;

    public InvalidLengthException(String orderStr) {
        super("orderStr=" + orderStr + ", the length of orderString must more than 8!");
    }

}
