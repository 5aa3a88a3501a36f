/*
 * Status codes carried in replies; any value other than the success code is treated as failure.
 */
package com.elrorel.fitsleepble.model;

public enum OrderResult {
    SUCCESS(0xE3A8),
    FAILED(0x9786),
    ;

    private final int value;

    private OrderResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OrderResult valueOf(byte b0, byte b1) {
        // b0 is the high byte, so 0xE3 followed by 0xA8 gives 0xE3A8, which is SUCCESS.
        final int value = ((b0 << 8) & 0xff00) + (b1 & 0xff);
        return SUCCESS.getValue() == value ? SUCCESS : FAILED;
    }

    public static OrderResult valueOfStr(String str) {
        // A string that is not valid hex falls through to FAILED after its stack trace is printed.
        try {
            if (Integer.valueOf(str, 16) == SUCCESS.getValue()) {
                return SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FAILED;
    }

}
