package com.talviren.sleepdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorel.fitsleepble.bean.DataBean;
import com.elrorel.fitsleepble.bean.RtcTime;
import com.elrorel.fitsleepble.exception.CheckCodeException;
import com.elrorel.fitsleepble.model.DataType;
import com.elrorel.fitsleepble.model.GetTimeTxOrder;
import com.elrorel.fitsleepble.model.ResolveData;
import com.elrorel.fitsleepble.model.RxOrder;
import com.elrorel.fitsleepble.utils.HexStringUtils;
import com.lannoria.bluetoochlib.order.OrderBean;
import com.lannoria.bluetoochlib.order.OrderHeadType;

import org.junit.Test;

import java.util.List;

/**
 * The device protocol the jobs rest on: order and reply checksums, and how replies decode.
 */
public class BleTest {

    @Test
    public void ordersEndWithTheirByteSumLowByteFirst() {
        byte[] address = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        assertEquals("0c30ffffffff000000003804",
                HexStringUtils.bytesToHexString(new OrderBean(12, OrderHeadType.GET_REPORT_DATA, address).getOrder()));
        assertEquals("1a1000000000000000002a00", new GetTimeTxOrder().generateString());
    }

    @Test
    public void aReplyWithAWrongSumIsRefused() throws Exception {
        assertEquals(12, RxOrder.parse("0c30e3a8ffffffffffffffff0000bf09").size());
        try {
            RxOrder.parse("0c30e3a8ffffffffffffffff0000bf08");
            throw new AssertionError("accepted a wrong sum");
        } catch (CheckCodeException expected) {
            assertTrue(expected.getMessage().contains("bf08"));
        }
    }

    @Test
    public void aLiveFrameGivesItsClockTypeAndValue() throws Exception {
        List<DataBean> beans = ResolveData.resolveRealData(RxOrder.parse("1c30e3a809728cc2010048000000e903"), null);
        assertEquals(1, beans.size());
        assertEquals("2024-05-06 07:08:09", beans.get(0).getRtcTime().toString());
        assertEquals(DataType.Type01, beans.get(0).getDataType());
        assertEquals(72, beans.get(0).getDataA());
    }

    @Test
    public void historyRecordsSkipEmptyOnesAndTakeLastYearForALaterMonth() throws Exception {
        List<DataBean> beans = ResolveData.resolveRealData(RxOrder.parse("0c30b15fbf40ffffffff4706"), new RtcTime(2025, 3, 1, 0, 0, 0));
        assertEquals(1, beans.size());
        assertEquals("2024-11-30 23:59:00", beans.get(0).getRtcTime().toString());
        assertEquals(DataType.Type01, beans.get(0).getDataType());
        assertEquals(64, beans.get(0).getDataA());
    }
}
