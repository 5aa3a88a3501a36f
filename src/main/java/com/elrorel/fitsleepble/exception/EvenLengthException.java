/*
 * Thrown by RxOrder.parse when a received hex string has an odd number of characters.
 */
package com.elrorel.fitsleepble.exception;

public class EvenLengthException extends Exception {
    private static final long serialVersionUID = -2825702193232980542L;

    public EvenLengthException(String orderStr) {
        super("orderStr=" + orderStr + ", the length of orderString must in even number!");
    }

}
