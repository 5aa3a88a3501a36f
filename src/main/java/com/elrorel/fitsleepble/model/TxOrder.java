package com.elrorel.fitsleepble.model;

import com.elrorel.fitsleepble.utils.HexStringUtils;

/**
 * An order to send. It goes out as 12 bytes, the same frame OrderFactory writes: 2 head bytes, 8
 * data bytes (zero-filled), and the sum of those 10 bytes, low byte first.
 */
public class TxOrder extends Order {

    private static final int ORDER_SIZE = 12;

    public TxOrder(TYPE type) {
        super(type);
    }

    public String generateString() {
        byte[] bytes = new byte[ORDER_SIZE];
        int head = Integer.parseInt(getType().getValue(), 16);
        bytes[0] = (byte) ((head >> 8) & 0xff);
        bytes[1] = (byte) (head & 0xff);
        for (int i = 0; i < size(); i++) {
            bytes[i + 2] = (byte) get(i);
        }
        int sum = 0;
        for (int i = 0; i < ORDER_SIZE - 2; i++) {
            sum += bytes[i] & 0xff;
        }
        bytes[ORDER_SIZE - 2] = (byte) (sum & 0xff);
        bytes[ORDER_SIZE - 1] = (byte) ((sum >> 8) & 0xff);
        return HexStringUtils.bytesToHexString(bytes);
    }

}
