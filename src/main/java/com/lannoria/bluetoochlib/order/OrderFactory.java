/*
 * Turns device requests into 12-byte framed commands and writes them over Bluetooth. Each public
 * request picks an OrderHeadType header and content bytes, and OrderBean adds the header and
 * checksum. sendOrder then hands the bytes to BluetoothEntry.wirteDevOrder. The single instance
 * keeps the Context from its first getInstance call and uses it for every send. sendBytes is the
 * one path that skips framing and writes the given bytes as they are.
 */
package com.lannoria.bluetoochlib.order;

import android.content.Context;

import com.lannoria.bluetoochlib.BluetoothEntry;

import java.util.Calendar;

public class OrderFactory{

    private static volatile OrderFactory instance;
    private Context mContext;

    /**
     * Every frame built here uses this size, leaving 8 content bytes between header and checksum;
     * startFwUpdata's 8 bytes fill that exactly.
     */
    private int orderSize = 12;// 指令大小


    private OrderFactory(Context context) {
        this.mContext = context;
    }

    /**
     * Same double-checked singleton as BluetoothEntry; the context passed on later calls is
     * ignored.
     */
    public static OrderFactory getInstance(Context context){
        if(instance == null){
            synchronized (OrderFactory.class){
                if(instance == null)
                    instance = new OrderFactory(context);
            }
        }
        return instance;
    }

    /**
     * Prints the label, then each byte as two uppercase hex digits and a space, to standard
     * output: {0x0E, -1} prints "0E FF ".
     */
    public static void printHexString(String str, byte[] b) {
        System.out.print(str);
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            System.out.print(hex.toUpperCase() + " ");
        }
        System.out.println("");
    }

    /**
     * 根据命令头创建指令
     * @param length 大小
     * @param head 命令头
     * @param content 命令内容，没有内容传null
     */
    private OrderBean createOrder(int length, OrderHeadType head, byte [] content){
        OrderBean order = new OrderBean(length, head, content);
        return order;
    }

    /**
     * 发送指令，所有指令通过此方法发送。
     */
    private void sendOrder(OrderBean orderBean) {
        // A null frame only comes from a non-positive size; it is dropped without any error.
        if(orderBean.getOrder() == null)
            return;
        BluetoothEntry.getInstance(mContext).wirteDevOrder(orderBean.getOrder());
    }

    /******************以下是对外方法 ***********/
    /**
     * 获取电量
     * @param content 内容
     */
    public void getDevicePower(byte [] content){
        // Content may be null, giving the header, zero padding and checksum only.
        sendOrder(createOrder(orderSize, OrderHeadType.GET_DEVICE_POWER, content));
    }

    /**
     * 获取时间
     * @param content 内容
     */
    public void getTimeTxOrder(byte [] content){
        sendOrder(createOrder(orderSize, OrderHeadType.GET_TIME, content));
    }

    /**
     * 开启实时模式
     */
    public void startRealData(byte [] content){
        sendOrder(createOrder(orderSize, OrderHeadType.START_REAL, content));
    }

    /**
     * 关闭实时模式
     */
    public void stopRealData(byte [] content){
        sendOrder(createOrder(orderSize, OrderHeadType.STOP_REAL, content));
    }

    /**
     * 获取数据储存的address
     */
    public void getDataAddress(byte [] content){
        sendOrder(createOrder(orderSize, OrderHeadType.ADDRESS, content));
    }

    /**
     * 根据整型address获取包含此地址的一包数据
     */
    public void getReportDataByAddress(int address){
        // The address goes low byte first: 0x01020304 becomes 04 03 02 01, placed at frame bytes
        // 2–5.
        byte[] addressByte = new byte[4];
        addressByte[0] = (byte) (address & 0xff);
        addressByte[1] = (byte) ((address >> 8) & 0xff);
        addressByte[2] = (byte) ((address >> 16) & 0xff);
        addressByte[3] = (byte) ((address >> 24) & 0xff);
        sendOrder(createOrder(orderSize, OrderHeadType.GET_REPORT_DATA, addressByte));
    }

    /**
     * 设置手环开启Aisoft
     */
    public void startAiSoft(){
        // Start and stop share the START_AISOFT header and differ only in this single content
        // byte.
        byte [] content = new byte[1];
        content[0] = 1;
        setAiSoft(content);
    }

    /**
     * 停止手环开启Aisoft
     */
    public void stopAiSoft(){
        byte [] content = new byte[1];
        content[0] = (byte)0x1f;
        setAiSoft(content);
    }

    private void setAiSoft(byte[] content) {
        sendOrder(createOrder(orderSize, OrderHeadType.START_AISOFT, content));
    }

    public void getFwVision(byte [] userid){
        sendOrder(createOrder(orderSize, OrderHeadType.GET_FW_VISION, userid));
    }

    public void startFwUpdata(){
        byte [] content = new byte[8];
        content[0] = (byte)0x0d;
        content[1] = (byte)0x0a;
        content[2] = (byte)0x00;
        content[3] = (byte)0x00;
        content[4] = (byte)0x00;
        content[5] = (byte)0x00;
        content[6] = (byte)0x01;
        content[7] = (byte)0x22;
        sendOrder(createOrder(orderSize, OrderHeadType.START_FWUPDATA, content));
    }

    public void cleanData(){
        // Sends a SET_TIME frame carrying the current local time as six bytes: year minus 2000,
        // month, day, hour, minute and second.
        Calendar now = Calendar.getInstance();

        byte [] content = new byte[6];
        content[0] = (byte)((now.get(Calendar.YEAR)-2000) & 0xff);
        // Calendar.MONTH counts from 0, so adding 1 gives 1–12.
        content[1] = (byte)((now.get(Calendar.MONTH) + 1) & 0xff);
        content[2] = (byte)((now.get(Calendar.DAY_OF_MONTH))& 0xff);
        content[3] = (byte)((now.get(Calendar.HOUR_OF_DAY))& 0xff);
        content[4] = (byte)((now.get(Calendar.MINUTE))& 0xff);
        content[5] = (byte)((now.get(Calendar.SECOND)) & 0xff);
        sendOrder(createOrder(orderSize,OrderHeadType.SET_TIME, content));
    }

    /**
     * Writes the content unframed: no header or checksum is added.
     */
    public void sendBytes(byte[] content) {
        BluetoothEntry.getInstance(mContext).wirteDevOrder(content);
    }
}
