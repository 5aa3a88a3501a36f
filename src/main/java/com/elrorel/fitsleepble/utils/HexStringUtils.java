package com.elrorel.fitsleepble.utils;

import java.nio.charset.StandardCharsets;

public class HexStringUtils {

    /**
     * "0e60" gives {0x0e, 0x60}; upper and lower case both work. Each pair of characters is one
     * byte, so the string must have an even length.
     */
    public static byte[] hexStringToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Lowercase, two digits per byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Text fields of a reply frame: the data between the 4 head/result bytes and the 2 check
     * bytes is ASCII text, fields separated by ',' (trailing zero bytes ignored). The firmware
     * version reply "1f70" "e3a8" + "12,01,V1.2" + check gives {"12", "01", "V1.2"}: version for
     * the server, firmware type, version to show.
     */
    public static String[] resolveString(String frame) {
        byte[] data = hexStringToBytes(frame.substring(8, frame.length() - 4));
        int len = data.length;
        while (len > 0 && data[len - 1] == 0) {
            len--;
        }
        return new String(data, 0, len, StandardCharsets.US_ASCII).split(",");
    }

}
