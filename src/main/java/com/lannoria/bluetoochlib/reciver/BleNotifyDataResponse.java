/*
 * Receives notification payloads from the connected device, classifies each by its first two bytes
 * and forwards it to every registered data listener. The header bytes become a lowercase hex
 * string that is looked up in DataHeadType. Each listener gets its own DevDataBean holding that
 * type, the raw bytes and the full hex string.
 */
package com.lannoria.bluetoochlib.reciver;

import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.lannoria.bluetoochlib.bean.DevDataBean;
import com.lannoria.bluetoochlib.linstener.DevDataListener;

import java.util.HashMap;
import java.util.UUID;

public class BleNotifyDataResponse implements BleNotifyResponse {
    public static final String TAG = BleNotifyDataResponse.class.getName();

    /**
     * Replaced as a whole by updataDevDataListeners; onNotify iterates whichever map is current.
     */
    HashMap<String, DevDataListener> mDevDataListeners = new HashMap<>();
    private Context mContext;

    public BleNotifyDataResponse(Context context){
        this.mContext = context;
    }

    /**
     * Stores the caller's map itself rather than a copy, so later additions or removals made
     * through that map are seen by onNotify.
     */
    public void updataDevDataListeners(HashMap<String, DevDataListener> devDataListeners){
        this.mDevDataListeners = devDataListeners;
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        // Fewer than two bytes can't hold a header, so such payloads are dropped.
        if(value == null || value.length < 2){
            return;
        }
        // 前两个字节为数据头
        byte [] HeadBytes = new byte[] { value[0], value[1] };
        String head = bytesToHexString(HeadBytes);
        if (head == null || head.isEmpty()) {
            return;
        }
        String content = bytesToHexString(value);
        Log.i(TAG, "onNotify: 接收到设备数据: " + content);

        // Unknown headers map to DataHeadType.NULL and are still delivered.
        DataHeadType headType = DataHeadType.valueOfType(head);
        if(mDevDataListeners.size() >0){
            for(DevDataListener devDataListener: mDevDataListeners.values()){
                devDataListener.onDataChange(new DevDataBean(headType, value, content));
            }
        }
    }

    @Override
    public void onResponse(int code) {
    }

    /**
     * Produces two lowercase digits per byte: {0x0E, 0x60} gives "0e60", which matches
     * DataHeadType.DATA_POWER. Returns null for null or empty input.
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
