/*
 * Parses a received hex string into an order. It first checks the length and the checksum, then
 * splits the string into a two-byte type, a two-byte result code, the data bytes and a two-byte
 * checksum. The data bytes become the order's contents, which ResolveData and StartRealRxOrder
 * read. The original string is kept for use in error messages.
 */
package com.elrorel.fitsleepble.model;

import android.text.TextUtils;

import com.elrorel.fitsleepble.exception.CheckCodeException;
import com.elrorel.fitsleepble.exception.EvenLengthException;
import com.elrorel.fitsleepble.exception.InvalidLengthException;
import com.elrorel.fitsleepble.exception.InvalidTypeException;
import com.elrorel.fitsleepble.utils.HexStringUtils;

public class RxOrder extends Order {

    private final String orderStr;
    private final OrderResult result;

    protected RxOrder(String orderStr, TYPE type, OrderResult result) {
        super(type);
        this.orderStr = orderStr;
        this.result = result;
    }

    /**
     * @return the orderStr
     */
    public String getOrderStr() {
        return orderStr;
    }

    /**
     * @return the result
     */
    public OrderResult getResult() {
        return result;
    }

    public boolean isSuccessed() {
        return OrderResult.SUCCESS.equals(getResult());
    }

    /**
     * @param orderStr 接收的指令字符串
     * @throws InvalidLengthException
     * @throws EvenLengthException
     * @throws InvalidTypeException
     * @throws CheckCodeException
     */
    public static RxOrder parse(String orderStr) throws InvalidLengthException, EvenLengthException,
            InvalidTypeException, CheckCodeException {

        if (TextUtils.isEmpty(orderStr)) {
            throw new InvalidLengthException(orderStr);
        }
        orderStr = orderStr.trim();
        int len = orderStr.length();
        // Twelve characters is the smallest frame: type, result and checksum at two bytes each,
        // with no data.
        if (len < 12) {
            throw new InvalidLengthException(orderStr);
        } else if (len % 2 != 0) {
            throw new EvenLengthException(orderStr);
        }

        // A string with non-hex characters makes this check throw NumberFormatException, not one
        // of the declared exceptions.
        if (!isok(orderStr)) {
            throw new CheckCodeException(orderStr);
        }

        String typeStr = orderStr.substring(0, 4);
        String resultStr = orderStr.substring(4, 8);
        String dataStr = orderStr.substring(8, orderStr.length() - 4);

        TYPE type = TYPE.valueOfType(typeStr);
        OrderResult result = OrderResult.valueOfStr(resultStr);
        RxOrder order = null;
        // History replies have no result field: those two bytes become the first data bytes, and
        // the result is set to SUCCESS.
        if (type == TYPE.HIS) {
            order = new RxOrder(orderStr, type, OrderResult.SUCCESS);
            order.add(HexStringUtils.hexStringToBytes(resultStr));
            order.add(HexStringUtils.hexStringToBytes(dataStr));
        } else {
            order = new RxOrder(orderStr, type, result);
            order.add(HexStringUtils.hexStringToBytes(dataStr));
        }
        return order;
    }

    @Override
    public String toString() {
        return "RxOrder [getOrderStr()=" + getOrderStr() + "]";
    }

    /**
     * Sums all bytes before the trailing two check bytes and compares the sum with them
     * (low byte first).
     */
    private static boolean isok(String orderStr) {
        int i = 0;
        int checkcode = 0;
        // For "01020304" followed by "0A00", the sum is 1+2+3+4 = 10, and low byte 0x0A with high
        // byte 0x00 also gives 10, so the check matches.
        for (i = 0; i < orderStr.length() - 4; i += 2) {
            checkcode += Integer.parseInt(orderStr.substring(i, i + 2), 16);
        }
        int ch_h = Integer.parseInt(orderStr.substring(orderStr.length() - 2, orderStr.length()),
                16);
        int ch_l = Integer.parseInt(
                orderStr.substring(orderStr.length() - 4, orderStr.length() - 2), 16);

        // The sum is never truncated, so a frame whose bytes add up to more than 0xFFFF can never
        // match.
        return (((ch_h << 8) + (ch_l & 0xff)) == checkcode);
    }

}
