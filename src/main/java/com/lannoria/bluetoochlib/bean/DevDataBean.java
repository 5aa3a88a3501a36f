package com.lannoria.bluetoochlib.bean;

import com.lannoria.bluetoochlib.reciver.DataHeadType;

/**
 * One device notification: its head type, the raw bytes and the same bytes as lowercase hex.
 */
public class DevDataBean {

    private DataHeadType headType;
    private byte[] data;
    private String dataStr;

    public DevDataBean(DataHeadType headType, byte[] data, String dataStr) {
        this.headType = headType;
        this.data = data;
        this.dataStr = dataStr;
    }

    public DataHeadType getHeadType() {
        return headType;
    }

    public String getDataStr() {
        return dataStr;
    }

}
