package com.talviren.sleepdetector.bleservice;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.talviren.sleepdetector.BleApplication;
import com.elrorel.fitsleepble.utils.SampleGattAttributes;
import com.lannoria.bluetoochlib.order.OrderFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 固件升级: builds the packets from the downloaded BlueUpdate.txt and sends them step by step as
 * the device answers (DeviceUpdateActivity hands each FW_UPDATE_STEP reply to updataFwState).
 * <p>
 * Steps: START_FWUPDATA (fc0f, clear flash) → 0 cleared → prepare command (fc0b) → 2 ready → first
 * packet → 5 packet checked → next packet … → 7 firmware updated. 4 asks for the same packet
 * again; 1, 3 and 6 end the update. Progress goes out as the broadcast UPDATE_PROGRESS (int extra
 * "progress" = packets the device has checked), the end as UPDATE_COMPLETE. The packets are built
 * by buildUpdatePackets (moved here from the older BleOrderService).
 */
public class FwUpdataMananger {

    private static FwUpdataMananger instance;
    private Context mContext;

    private ArrayList<byte[]> packets = new ArrayList<byte[]>();
    private int index = 0;

    public static FwUpdataMananger getInstance(Context context) {
        if (instance == null) {
            instance = new FwUpdataMananger(context);
        }
        return instance;
    }

    private FwUpdataMananger(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 开始升级
     */
    public void startUpdataFW(ArrayList<byte[]> list) {
        if (list == null || list.isEmpty()) {
            Log.e("FwUpdataMananger", "startUpdataFW: no packets");
            return;
        }
        packets = list;
        index = 0;
        BleApplication.setIsUpdateDevice(true);
        OrderFactory.getInstance(mContext).startFwUpdata();
    }

    /**
     * @param state 0 清除成功, 1 清除失败, 2 准备包缓存, 3 数据包缓存, 4 数据包传输, 5 数据包校验成功,
     *              6 更新固件失败, 7 更新固件成功
     */
    public void updataFwState(int state) {
        Log.i("FwUpdataMananger", "updataFwState: " + state + ", packet " + index + "/" + packets.size());
        switch (state) {
            case 0:
                sendCommand0B();
                break;
            case 2:
            case 4:
                sendPacket();
                break;
            case 5:
                index++;
                mContext.sendBroadcast(new Intent(SampleGattAttributes.UPDATE_PROGRESS).putExtra("progress", index));
                sendPacket();
                break;
            case 7:
                BleApplication.setIsUpdateDevice(false);
                mContext.sendBroadcast(new Intent(SampleGattAttributes.UPDATE_COMPLETE));
                break;
            default:
                BleApplication.setIsUpdateDevice(false);
                break;
        }
    }

    /**
     * Sends packet `index`; after the last one the device flashes and answers 7 or 6.
     */
    private void sendPacket() {
        if (index < packets.size()) {
            OrderFactory.getInstance(mContext).sendBytes(packets.get(index));
        }
    }

    /**
     * Each line of BlueUpdate.txt as one packet: the line's bytes, 0D 0A, the packet number (from
     * 1, 2 bytes high first), the sum of all bytes before it (2 bytes high first), 0B 0C.
     */
    public ArrayList<byte[]> listToBytelist() {
        return buildUpdatePackets();
    }

    /** Prepare-packet-cache command. */
    final void sendCommand0B() {
        byte[] cmd = new byte[12];
        cmd[0] = (byte) 0xFC;
        cmd[1] = (byte) 0x0B;
        cmd[2] = (byte) 0x0D;
        cmd[3] = (byte) 0x0A;
        cmd[8] = 1;
        cmd[9] = (byte) 0x1E;
        cmd[10] = (byte) 0x0B;
        cmd[11] = (byte) 0x0C;
        OrderFactory.getInstance(mContext).sendBytes(cmd);
    }

    public static ArrayList<byte[]> buildUpdatePackets() {
        ArrayList<byte[]> result = new ArrayList<byte[]>();
        ArrayList<String> str = readLines(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BlueUpdate.txt");
        System.out.println("str:" + str);
        String tmp = "";

        for (int i = 0; i < str.size(); i++) {
            tmp = str.get(i);
            int strbufLen = tmp.toCharArray().length;
            char[] strarr = tmp.toCharArray();
            System.out.println(strarr.length);
            //create datapackage
            byte[] data = new byte[strbufLen + 8];
            for (int ii = 0; ii < strarr.length; ii++) {
                data[ii] = (byte) strarr[ii];
            }
            data[data.length - 8] = 0x0D;
            data[data.length - 7] = 0x0A;
            tmp = Integer.toHexString(i + 1);
            tmp = padHex(tmp);//补足4位
            data[data.length - 6] = (byte) Integer.parseInt(tmp.substring(0, 2), 16);
            data[data.length - 5] = (byte) Integer.parseInt(tmp.substring(2, 4), 16);

            int sum = 0;
            for (int ii = 0; ii < data.length - 6; ii++) {
                sum += data[ii];
            }
            sum += Integer.parseInt(tmp.substring(0, 2), 16);
            sum += Integer.parseInt(tmp.substring(2, 4), 16);
            tmp = Integer.toHexString(sum);
            tmp = padHex(tmp);//补足4位
            data[data.length - 4] = (byte) (sum >> 8);
            data[data.length - 3] = (byte) sum;
            data[data.length - 2] = 0x0b;
            data[data.length - 1] = 0x0c;
            System.out.println(data);
            result.add(data);
        }
        return result;
    }

    /**
     * 读取TXT的所有内容
     * path 文件的路径
     */
    public static ArrayList<String> readLines(String path) {
        ArrayList<String> contents = new ArrayList<String>();
        // 要读取文件的路径
        File file = new File(path);
        if(file.isDirectory()){
        }else{
            try{
                InputStream instream = new FileInputStream(file);
                if(instream != null){
                    InputStreamReader inputread = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputread);
                    while (true) {
                        String line = buffreader.readLine();  //按行读取
                        if (line != null) {  //读到末尾时为null
                            contents.add(line);
                        } else {
                            break;
                        }
                    }
                    instream.close();
                }
            }catch(FileNotFoundException e){
                Log.e("TestFile", "readLines: " + e.getMessage());
            }catch(IOException ex){
                Log.d("TestFile",ex.getMessage());
            }
        }
        return contents;
    }

    /**
     * 补足4位
     */
    public static String padHex(String str){
        switch (str.length()){
            case 0:
                str = "0000";
                break;
            case 1:
                str = "000"+str;
                break;
            case 2:
                str = "00"+str;
                break;
            case 3:
                str = "0"+str;
                break;
            case 4:
                break;
            default:
                str = "";
                break;
        }
        return str;
    }
}
