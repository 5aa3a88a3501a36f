package com.elrorel.fitsleepble.model;

/**
 * Address reply: the start and end of the stored data, set by ResolveData.resolveAddress.
 */
public class AddressRxOrder extends RxOrder {

    private int start;
    private int end;

    /**
     * Copies the type, result and data bytes of an already parsed frame.
     */
    public AddressRxOrder(RxOrder order) {
        super(order.getOrderStr(), order.getType(), order.getResult());
        addAll(order.getDatas());
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

}
