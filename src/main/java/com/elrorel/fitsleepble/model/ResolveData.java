/*
 * Decodes the data bytes of parsed replies into readings, clock values and address ranges.
 * resolveRealData turns either one live reading or a run of four-byte history records into
 * DataBean objects. History timestamps carry no year, so the caller passes a reference clock, such
 * as one from resolveGetTime.
 */
package com.elrorel.fitsleepble.model;

import com.elrorel.fitsleepble.bean.DataBean;
import com.elrorel.fitsleepble.bean.RtcTime;
import com.elrorel.fitsleepble.exception.InvalidLengthException;

import java.util.ArrayList;
import java.util.List;

public class ResolveData {

    /**
     * Every call to resolveRealData clears this same list, refills it and returns it, so a result
     * the caller kept from an earlier call is replaced.
     */
    private static List<DataBean> dataBeanList = new ArrayList<DataBean>();

    public static List<DataBean> resolveRealData(RxOrder rxOrder, RtcTime rtcTime) throws
            InvalidLengthException {

        dataBeanList.clear();
        int length = rxOrder.size();
        // Replies of any other type yield an empty list.
        if (rxOrder.getType() == Order.TYPE.REAL_DATA) {
            // RTC时钟
            int i = ((rxOrder.get(3) & 0xff) << 24) + ((rxOrder.get(2) & 0xff) << 16) + ((rxOrder
                    .get(1) & 0xff) << 8) + (rxOrder.get(0) & 0xff);
            // Bytes 0-3 form a little-endian word that packs, from the high bits down: a 5-bit
            // year since 2000, a 4-bit month, a 5-bit day, a 5-bit hour, a 6-bit minute and a
            // 6-bit second.
            int year = 2000 + ((i >> 27) & 0x1f);
            int month = (i >> 23) & 0xf;
            int day = (i >> 17) & 0x1f;
            int hour = (i >> 12) & 0x1f;
            int minute = (i >> 6) & 0x3f;
            int second = (i >> 0) & 0x3f;
            RtcTime tempTime = new RtcTime(year, month, day, hour, minute, second);

            // Only byte 4 decides the kind; see DataType.valueOf.
            DataType dataType = DataType.valueOf((byte) rxOrder.get(5), (byte) rxOrder.get(4));
            // Little-endian: bytes 6 and 7 holding 0x34 and 0x12 give 0x1234.
            int value = ((rxOrder.get(7) & 0xff) << 8) + ((rxOrder.get(6) & 0xff));
            DataBean dataBean = new DataBean(tempTime, dataType, value);
            dataBeanList.add(dataBean);
        } else if (rxOrder.getType() == Order.TYPE.HIS) {
            // Each record is four bytes long, and trailing bytes that do not make a full record
            // are ignored.
            for (int i = 0; i < length / 4; i++) {
                int j = i * 4;
                // The low three bytes pack, from bit 0 up: a 4-bit kind, a 6-bit minute, a 5-bit
                // hour, a 5-bit day and a 4-bit month. Byte 3 is the measured value.
                int value = ((rxOrder.get(j + 2) & 0xff) << 16) + ((rxOrder.get(j + 1) & 0xff) << 8)
                        + (rxOrder.get(j + 0) & 0xff);
                int dataTypeVal = (value & 0xf);
                // Kind 0x0f marks a slot with no reading, so that record is skipped.
                if (dataTypeVal == 0x0f) {
                    continue;
                }

                int month = (value >> 20) & 0xf;
                // A record month later than the reference month is dated to the previous year:
                // reference month 3 of year Y and record month 11 give Y-1.
                int year = (month > rtcTime.getMonth()) ? (rtcTime.getYear() - 1)
                        : rtcTime.getYear();
                int day = (value >> 15) & 0x1f;
                int hour = (value >> 10) & 0x1f;
                int minute = (value >> 4) & 0x3f;
                RtcTime tempTime = new RtcTime(year, month, day, hour, minute, 0);

                // Kinds 4 and 8 map to the live codes 0x4A and 0x4D. Other kinds are looked up
                // unchanged, so 1 gives Type01 and an unmatched kind gives a null DataType.
                if (dataTypeVal == 0x04) {
                    dataTypeVal = 0x4A;
                } else if (dataTypeVal == 0x08) {
                    dataTypeVal = 0x4D;
                }
                DataType dataType = DataType.valueOf(0, dataTypeVal);

                int measureVal = (rxOrder.get(j + 3) & 0xff);
                DataBean dataBean = new DataBean(tempTime, dataType, measureVal);
                dataBeanList.add(dataBean);
            }
        }

        return dataBeanList;

    }

    public static RtcTime resolveGetTime(RxOrder rxOrder) throws InvalidLengthException {
        // Needs six bytes, one each for the year offset from 2000, month, day, hour, minute and
        // second.
        if (rxOrder.size() < 6) {
            throw new InvalidLengthException(rxOrder.getOrderStr());
        }
        int year = 2000 + (rxOrder.get(0) & 0xff);
        int month = (rxOrder.get(1) & 0xff);
        int day = (rxOrder.get(2) & 0xff);
        int hour = (rxOrder.get(3) & 0xff);
        int minute = (rxOrder.get(4) & 0xff);
        int second = (rxOrder.get(5) & 0xff);
        return new RtcTime(year, month, day, hour, minute, second);
    }

    public static AddressRxOrder resolveAddress(RxOrder rxOrder) throws InvalidLengthException {
        if (rxOrder.size() < 8) {
            throw new InvalidLengthException(rxOrder.getOrderStr());
        }

        // Both addresses are little-endian: bytes 0-3 hold the start and bytes 4-7 hold the end.
        AddressRxOrder addressRxOrder = new AddressRxOrder(rxOrder);
        int startAddress = ((addressRxOrder.get(3) & 0xff) << 24) + ((addressRxOrder.get(2) & 0xff)
                << 16) + ((addressRxOrder.get(1) & 0xff) << 8) + (addressRxOrder.get(0) & 0xff);
        addressRxOrder.setStart(startAddress);
        int endAddress = ((addressRxOrder.get(7) & 0xff) << 24) + ((addressRxOrder.get(6) & 0xff)
                << 16) + ((addressRxOrder.get(5) & 0xff) << 8) + (addressRxOrder.get(4) & 0xff);
        addressRxOrder.setEnd(endAddress);

        return addressRxOrder;
    }

}
