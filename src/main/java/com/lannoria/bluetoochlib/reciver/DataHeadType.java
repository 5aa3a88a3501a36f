/*
 * Headers of incoming notifications as lowercase hex strings, matching what
 * BleNotifyDataResponse.bytesToHexString produces. Some equal outgoing OrderHeadType headers; for
 * example, "0a10" is sent by SET_TIME and received as CLEN_DATA. Others, such as the fc-prefixed
 * firmware update steps, appear only here.
 */
package com.lannoria.bluetoochlib.reciver;

public enum DataHeadType {
    DATA_POWER("0e60"),
    CLEN_DATA("0a10"),
    START_REAL("0e40"),
    STOP_REAL("0e50"),
    GET_FW_VISION("1f70"),
    START_FWUPDATA("fc0f"),
    DATA_REPORTADDRESS("0b20"),
    DATA_REAL("1c30"),
    DATA_AISOFT("0f60"),
    DATA_REPORT("0c30"),
    DATA_RTCTIME("1a10"),

    /*分段固件升级start*/
    FW_UPDATE_STEP1("fc1f"),
    FW_UPDATE_STEP2("fcef"),
    FW_UPDATE_STEP3("fc1b"),
    FW_UPDATE_STEP4("fceb"),
    FW_UPDATE_STEP5("fcec"),
    FW_UPDATE_STEP6("fc2c"),
    FW_UPDATE_STEP7("fcee"),
    FW_UPDATE_STEP8("fc0c"),
    /*分段固件升级end*/

    NULL("0000");

    private String head;
    
    DataHeadType(String head){
        this.head = head;
    }

    /**
     * Exact, case-sensitive match; returns the first entry with that string, or NULL if none
     * matches.
     */
    public static DataHeadType valueOfType(String value) {
        for (DataHeadType type : values()) {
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
