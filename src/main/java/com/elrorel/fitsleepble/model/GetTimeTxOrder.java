/*
 * Outgoing command of type GET_TIME, built with no payload bytes added.
 */
package com.elrorel.fitsleepble.model;

/**
 * @Description: 获取时间
 */

public class GetTimeTxOrder extends TxOrder {

    public GetTimeTxOrder() {
        super(Order.TYPE.GET_TIME);
    }

}
