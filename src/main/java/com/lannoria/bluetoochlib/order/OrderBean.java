/*
 * Builds one fixed-size command frame at construction time: a two-byte header, then the content
 * bytes, then a two-byte checksum at the end. The finished bytes are kept and returned by
 * getOrder.
 */
package com.lannoria.bluetoochlib.order;

public class OrderBean{
    private byte[] order;
    private OrderHeadType headType;
    private byte[] content;

    public OrderBean(int orderSize, OrderHeadType headType, byte[] content){
        this.headType = headType;
        this.content = content;
        createOrder(orderSize);
    }

    private void createOrder(int orderSize) {
        order = createOrder(orderSize, headType, content);
    }

    public byte[] getOrder(){
        return order;
    }

    /**
     * For orderSize 12: bytes 0–1 hold the header high byte first, content starts at byte 2, and
     * bytes 10–11 hold the sum of all earlier bytes, low byte first. Content must fit in
     * orderSize−4 bytes to stay clear of the checksum. Example: header "0e66" with null content
     * gives 0E 66, eight zeros, then 74 00, since 0x0E + 0x66 = 0x74.
     */
    public byte[] createOrder(int orderSize, OrderHeadType head, byte[] content) {
        // A non-positive size yields null, which OrderFactory.sendOrder treats as nothing to send.
        if (orderSize <= 0) {
            return null;
        }
        byte[] bytes = new byte[orderSize];
        int orderHead = Integer.parseInt(head.getHead(), 16);
        bytes[0] = (byte) ((orderHead >> 8) & 0xff);
        bytes[1] = (byte) (orderHead & 0xff);
        if (content != null && content.length > 0) {
            for (int i = 0; i < content.length; i++) {
                bytes[i + 2] = content[i];
            }
        }
        // The sum is taken while the last two bytes are still zero, so they add nothing to it.
        int allBytesNum = getBytesNum(bytes);
        bytes[orderSize - 2] = (byte) (allBytesNum & 0xff);
        bytes[orderSize - 1] = (byte) ((allBytesNum >> 8) & 0xff);
        return bytes;
    }

    private int getBytesNum(byte[] bytes) {
        int num = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff makes negative Java bytes count as 128–255.
            int temp = (int) (bytes[i] & 0xff);
            num += temp;
        }
        return num;
    }
}
