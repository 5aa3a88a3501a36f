/*
 * Two-byte headers for outgoing commands, stored as hex strings. OrderBean parses them with
 * Integer.parseInt(…, 16), so letter case makes no difference to the frame.
 */
package com.lannoria.bluetoochlib.order;

public enum OrderHeadType {
    GET_DEVICE_POWER("0e66"),
    GET_TIME("1a10"),
    SET_TIME("0a10"),
    START_REAL("0E40"),
    STOP_REAL("0E50"),
    ADDRESS("0b20"),
    GET_REPORT_DATA("0C30"),
    GET_FW_VISION("1F70"),
    START_FWUPDATA("fc0f"),
    START_AISOFT("0f60"),
    NULL("0000");

    private String head;

    OrderHeadType(String head){
        this.head = head;
    }

    /**
     * Lookup uses exact string equality, so case matters here: "0E40" matches START_REAL but
     * "0e40" does not. An unknown value gives NULL rather than null.
     */
    public static OrderHeadType valueOfType(String value) {
        for (OrderHeadType type : values()) {
            if (type.getHead().equals(value)) {
                return type;
            }
        }
        return NULL;
    }

    public String getHead() {
        return head;
    }
}
