/*
 * Outgoing command of type STOP_REAL, built with no payload bytes added.
 */
package com.elrorel.fitsleepble.model;

public class StopRealTxOrder extends TxOrder {

    public StopRealTxOrder() {
        super(Order.TYPE.STOP_REAL);
    }

}
