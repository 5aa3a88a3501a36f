/*
 * Thrown when a received hex string's trailing checksum does not match its byte sum.
 */
package com.elrorel.fitsleepble.exception;

public class CheckCodeException extends Exception {
    private static final long serialVersionUID = 1520478043833542289L;

    public CheckCodeException(String checkStr) {
        super("checkStr=" + checkStr + ", invalid checkCode !");
    }

}
