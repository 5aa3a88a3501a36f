/*
 * Holds one decoded reading: its time, its kind and its raw integer value. ResolveData creates
 * these from device replies, and only getters expose them.
 */
package com.elrorel.fitsleepble.bean;

import com.elrorel.fitsleepble.model.DataType;

public class DataBean {

    protected RtcTime rtcTime;
    protected DataType dataType;
    /**
     * Raw reading: a 16-bit value for live data, or one byte for history records.
     */
    protected int dataA;

    public DataBean(RtcTime rtcTime, DataType dataType, int dataA) {
        this.rtcTime = rtcTime;
        this.dataType = dataType;
        this.dataA = dataA;
    }

    public RtcTime getRtcTime() {
        return rtcTime;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getDataA() {
        return dataA;
    }

    @Override
    public String toString() {
        return "DataBean [rtcTime=" + rtcTime + ", dataType=" + dataType + ", dataA=" + dataA + "]";
    }

}
