/*
 * Maps a one-byte reading kind code to a constant; both lookups scan all constants and return null
 * when none matches.
 */
package com.elrorel.fitsleepble.model;

public enum DataType {

    Type01(0x01),
    Type03(0x03),
    Type4A(0x4A),
    Type4B(0x4B),
    Type4C(0x4C),
    Type4D(0x4D),
    TypeEE(0xEE),
    ;

    private final int value;

    private DataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * hex to dataType
     */
    public static DataType valueOf(byte b1, byte b0) {
        // Masking with 0xff keeps only the low byte of b0, so b1 never changes the result; (byte)
        // 0xEE yields TypeEE.
        final int type = (((b1 << 8) & 0xff00) + b0) & 0xff;
        for (DataType e : values()) {
            if (e.getValue() == type) {
                return e;
            }
        }
        return null;
    }

    /**
     * Same lookup for int codes, as used when decoding history records.
     */
    public static DataType valueOf(int b1, int b0) {
        final int type = (((b1 << 8) & 0xff00) + b0) & 0xff;
        for (DataType e : values()) {
            if (e.getValue() == type) {
                return e;
            }
        }
        return null;
    }

}
