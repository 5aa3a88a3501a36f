/*
 * Outgoing history request that carries a 32-bit record address as four payload bytes, lowest byte
 * first.
 */
package com.elrorel.fitsleepble.model;

public class HisDataTxOrder extends TxOrder {

    public HisDataTxOrder(int b0, int b1, int b2, int b3) {
        super(Order.TYPE.HIS);
        // Bytes are added b3 first, so b3 becomes the lowest address byte.
        add(new byte[] { (byte) b3, (byte) b2, (byte) b1, (byte) b0 });
    }

    /**
     * For example, address 0x00001234 is added as 34 12 00 00.
     */
    public HisDataTxOrder(int address) {
        super(Order.TYPE.HIS);
        add(new byte[] { (byte) (address & 0xff), (byte) (address >> 8 & 0xff),
                (byte) (address >> 16 & 0xff), (byte) (address >> 24 & 0xff) });
    }

    public int getAddress(){
        return (get(3) << 24) + (get(2) << 16) + (get(1) << 8) + get(0);
    }

}
