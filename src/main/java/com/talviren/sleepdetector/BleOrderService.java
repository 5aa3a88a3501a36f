/*
 * Drives a Bluetooth LE sleep-monitoring device from a background service: orders are written as
 * hex through the application's BluetoothLeService, and device replies are parsed here.
 * handleDataReceived runs the live handshake (clock check, optional clock set, start of the
 * real-time stream) and passes its results as messages to a main-looper Handler.
 * handleSyncResponse walks the device's history address range in steps of 4. It groups records
 * that share a timestamp into MinDto rows saved through SleepDataDao, and broadcasts progress as
 * it goes. Both paths share currentOrder and guardThread, which drop replies that do not match the
 * pending order. onCreate registers the two receivers and starts the watchdog and wake lock;
 * onDestroy tears them down.
 */
package com.talviren.sleepdetector;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.talviren.sleepdetector.httplib.api.ApiClient;
import com.talviren.sleepdetector.httplib.api.UserManager;
import com.talviren.sleepdetector.httplib.db.SleepDataDao;
import com.talviren.sleepdetector.httplib.dto.MinDto;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.util.ToastUtil;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.talviren.sleepdetector.util.LogUtil;
import com.talviren.sleepdetector.util.PreferenceUtil;
import com.talviren.sleepdetector.util.TimeUtil;
import com.elrorel.fitsleepble.exception.FormatException;
import com.elrorel.fitsleepble.exception.FrameException;
import com.elrorel.fitsleepble.exception.PacketException;
import com.elrorel.fitsleepble.exception.ResponseException;
import com.elrorel.fitsleepble.model.DeviceTime;
import com.elrorel.fitsleepble.model.SleepRecord;
import com.elrorel.fitsleepble.protocol.AddressRange;
import com.elrorel.fitsleepble.protocol.Command;
import com.elrorel.fitsleepble.protocol.GetTimeOrder;
import com.elrorel.fitsleepble.protocol.HistoryOrder;
import com.elrorel.fitsleepble.protocol.Order;
import com.elrorel.fitsleepble.protocol.RealDataInfo;
import com.elrorel.fitsleepble.protocol.RealDataOrder;
import com.elrorel.fitsleepble.protocol.Response;
import com.elrorel.fitsleepble.protocol.ResponseParser;
import com.elrorel.fitsleepble.protocol.SetTimeOrder;
import com.elrorel.fitsleepble.protocol.SyncProgress;
import com.elrorel.fitsleepble.util.BleIntentFilters;
import com.elrorel.fitsleepble.util.HexUtil;
import com.elrorel.fitsleepble.util.ParseConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class BleOrderService extends Service{

    public static boolean enabled = true;
    /**
     * When true, sendOrder and resendOrder write nothing at all.
     */
    public static boolean paused = false;//暂停传输
    private final String logTag = "BleOrderService";
    /**
     * Updated by refreshDeviceAddress only when a non-empty new address differs from it.
     */
    private String lastDeviceMac;//上一次连接设备的MAC
    /**
     * Held from onCreate until onDestroy; null whenever no lock is held, so acquireWakeLock never
     * acquires twice.
     */
    private PowerManager.WakeLock wakeLock;
    boolean syncing;
    /**
     * Persisted under "pullDailyId" once sync progress passes 0.80, then read back by
     * restorePullDaily.
     */
    int dailyId;//每日汇总
    /**
     * Sent with every sync-state broadcast; set to 1.0 once the history walk passes the end
     * address.
     */
    float syncOver;

    SleepDataDao sleepDataDao;
    /**
     * Either a colon-separated MAC built by refreshDeviceAddress or null.
     */
    String deviceMac;//设备MAC
    String macAddress;
    boolean ready = true;
    private final int stateIdle=0;
    private final int stateConnecting=1;
    private final int stateScanning = 2;
    private final int stateFinished = 3;

    private final int stateConnected=2;

    private final int stateSetting=7;
    private final int stateReady=8;

    /**
     * stateReady, stateSyncStart, stateRealData and stateHistory are also used as Handler message
     * codes (8, 9, 12, 13).
     */
    private final int stateSyncStart = 9;
    private final int stateRealData = 12;
    private final int stateHistory = 13;
    private final int stateError = 14;
    private final int stateAddress = 86;


    /**
     * Holds the start, current and end addresses of the history walk; init sets them and advance
     * moves current forward.
     */
    private final SyncProgress progress = new SyncProgress(8);//进度计算
    int state = -1;
    int pending = 0;
    /**
     * Non-null while a failed write is being guarded; the response handlers then accept only
     * replies for currentOrder's command.
     */
    private Thread guardThread;//守护线程
    boolean guardRunning = false;
    /**
     * Last order written by sendOrder or resendOrder; used to match replies and to check resends.
     */
    Order currentOrder = null;
    RealDataOrder realDataRequest = null;
    boolean realDataStarted;//实时状态开始
    private final int defaultHeartRate = 72;
    private final int defaultBreathRate = 15;
    private int lastHeartRate = 72;//最后心率
    private int lastBreathRate = 15;//最后呼吸率
    private int lastSyncState = 0;
    int syncCount = 0;

    ArrayList<byte[]> pendingPackets = new ArrayList<byte[]>();

    /**
     * While false, sendOrder shows a toast instead of writing; cleared on address refresh and on
     * destroy.
     */
    boolean deviceReady = false;
    int syncStep = 0;
    /**
     * 0 after destroy; a START_REAL or REAL_DATA reply promotes 1 to 2.
     */
    int connectionState = 0;

    /**
     * Makes the daily id get persisted at most once per service instance.
     */
    boolean dailyPulled = false;
    private WatchdogThread watchdog=null;

    private BroadcastReceiver commandReceiver = new CommandReceiver(this);

    private final BroadcastReceiver stateReceiver = new StateReceiver(this);

    /**
     * Bound to the main looper, so every message posted from the response handlers is handled on
     * the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback(this));

    /**
     * Buffer of consecutive history records whose time string equals pendingRtc; flushed into one
     * MinDto when the time changes.
     */
    private List<SleepRecord> records = new ArrayList<SleepRecord>();

    /**
     * Time string of the records buffer; empty or null before the first record of a sync.
     */
    private String pendingRtc;
    private String recordRtc = null;

    /**
     * Sums the non-zero values of Type01 (heart rate) and Type03 (breath rate) records and of
     * Type4D status records, and counts Type4A records. Integer averages go into the dto. For
     * example, Type01 values 60, 0 and 64 plus one Type4D value 3 give heart rate 124/2 = 62. The
     * breath rate then falls back to lastBreathRate (15 at start), and the result is status 6 with
     * value 3.
     */
    private MinDto buildMinDto(List<SleepRecord> records, String rtc) {
        // Returns null on null or empty input; the end-of-sync flush guards against that by
        // checking records is non-empty.
        if (records == null || records.isEmpty()) {
            return null;
        }

        int hrt = 0;
        int hrn = 0;
        int brt = 0;
        int brn = 0;
        int statr = 0;
        int stan = 0;
        int slpn = 0;
        for(int i = 0; i < records.size(); i++){
            SleepRecord record = records.get(i);
            // Records with no type are skipped and count toward nothing.
            if(record.getType() == null){
                continue;
            }
            switch (record.getType()) {
                case Type01:
                    if (record.getValue() != 0) {//过滤掉无意义的心率数据
                        hrt += record.getValue();
                        hrn++;
                    }
                    break;
                case Type03:
                    if(record.getValue() != 0){//过滤掉无意义的呼吸数据
                        brt += record.getValue();
                        brn++;
                    }

                    break;
                case Type4D:
                    if(record.getValue()!=0){//过滤掉数据
                        stan++;
                        statr += record.getValue();
                    }
                    break;
                case Type4A:
                    slpn++;
                    break;
                default:
                    break;

            }
        }

        MinDto dto = new MinDto();
        dto.setRtc(rtc);

        int state = 0;
        int stateValue = 0;

        // A group with only breath data is treated like a Type4A group, which later forces both
        // rates to zero and status 5.
        if(brn > 0 && brt > 0 && hrn <=0 && hrt <=0 && stan <=0 && statr <= 0){//只有呼吸率
            slpn++;

        }else if(hrn > 0 && hrt > 0 && brn <= 0 && brt <= 0){//只有心率
            dto.setHearthRate(hrt / hrn);//心率平均值
            dto.setBreathRate(lastBreathRate > 0 ? lastBreathRate : defaultBreathRate);
        }else if(stan > 0 && statr > 0){
            if(hrn > 0 && hrt > 0){
                dto.setHearthRate(hrt / hrn);
            }else{
                dto.setHearthRate(lastHeartRate > 0 ? lastHeartRate : defaultHeartRate);
            }

            if(brn > 0 && brt > 0){
                dto.setBreathRate(brt / brn);
            }else{
                dto.setBreathRate(lastBreathRate > 0 ? lastBreathRate : defaultBreathRate);
            }
        }else{
            if(hrn > 0 && hrt > 0){
                dto.setHearthRate(hrt / hrn);
            }


            if(brn > 0 && brt > 0){
                dto.setBreathRate(brt / brn);
            }

        }

        // Any Type4A record overrides everything above: status 5, value 1, both rates 0.
        if(slpn > 0){
            state = 5;
            stateValue = 1;
            dto.setHearthRate(0);
            dto.setBreathRate(0);
        }else{
            // Status 6 carries the truncated average of the non-zero Type4D values, e.g. 3 and 4
            // give 7/2 = 3.
            if(stan != 0){
                state = 6;
                stateValue = statr / stan;
            }
        }

        // After a Type4A group these become 0, so the next fallback uses 72 and 15 because of the
        // "> 0" tests.
        lastHeartRate = dto.getHearthRate();
        lastBreathRate = dto.getBreathRate();
        dto.setStatus(state);
        dto.setStatusValue(stateValue);
        dto.setType4A(slpn > 0 ? 1 : 0);
        return dto;
    }


    /**
     * 向服务器请求每日汇总
     */
    private void requestData(int dailyId) {
        // Same server call as requestHistory, but the callback also receives dailyId.
        ApiClient.getInstance().requestDaily(dailyId, new DataResponseCallback(this, this, BaseResponse.class, dailyId));
    }

    /**
     * 更新同步数据的进度
     */
    private void updateSyncProgress(int state, int order) {
        // Turns the address order into a fraction of the range, clamps it to 0..1 and truncates it
        // to two decimals. For example, start 1000, end 2000 and order 1337 give 0.337, reported
        // as 0.33. If the range is empty or inverted, cur stays 0.
        float cur = 0;
        float total = progress.getEnd() - progress.getStart();

        if(total > 0) {
            float pc = (order - progress.getStart()) / total;

            if (pc < 0) {
                cur = 0;
            } else if (pc > 1) {
                cur = 1;
            } else {
                // ROUND_DOWN truncates, so 0.999 becomes 0.99 and 1 is reached only through the
                // clamp branch.
                cur = new BigDecimal(pc).setScale(2, BigDecimal.ROUND_DOWN).floatValue();
            }

            LogUtil.verbose(logTag, "进度:" + cur);
        }

        // Broadcasts only when the state or the rounded percent changed from what the application
        // already holds, so repeated blocks at the same percent send nothing.
        if((lastSyncState != state) || (cur != BleApplication.getInstance().getSyncPercent())) {
            lastSyncState = state;

            //进度超过80%时记录每日汇总ID
            if((cur > 0.80) && !dailyPulled) {
                dailyPulled = true;
                PreferenceUtil.put(getApplicationContext(), "pullDailyId", new StringBuilder().append(dailyId).toString());
                PreferenceUtil.put(getApplicationContext(), "isPullDaily", dailyPulled);
            }

            BleApplication.getInstance().setSyncState(state);
            BleApplication.getInstance().setSyncPercent(cur);
            // Sent through LocalBroadcastManager, so only receivers inside this process get it.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_SYNC_DATA_STATE")
                            .putExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_STATE", state)
                            .putExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_PERCENT", cur)
                            .putExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_OVER", syncOver));
        }
    }

    /**
     * 延时发送消息0
     */
    private void scheduleTimeout(long delay) {
        // Queues message 0 after delay ms; a pending message 2 is dropped first.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * 发送命令
     */
    private void sendOrder(Order order) {
        // Silent when paused; when the device is not ready the user only gets a toast and
        // currentOrder stays unchanged.
        if(!paused) {
            if(!deviceReady){
                ToastUtil.show(getApplicationContext(), R.string.toast_sync_data);
            }else {
                String mOrder = order.getContent();
                if (getBluetoothService() != null) {
                    // currentOrder is set before the write, so a reply that arrives quickly is
                    // already matched against this order.
                    currentOrder = order;
                    boolean result = getBluetoothService().writeData(HexUtil.hexToBytes(mOrder));
                    Log.d("BleOrderService", "写入是否成功：" + result);
                    if (!result) {
                        // A failed write starts the guard thread, which runs until a matching
                        // reply reaches one of the response handlers.
                        startGuard();
                    }
                }
            }
        }
    }

    /**
     * 向外发消息
     */
    private void postSyncState(boolean state) {
        // Posts message 8 with the flag boxed as a Boolean object.
        handler.obtainMessage(stateReady, state).sendToTarget();
    }

    /**
     * Raw write that leaves currentOrder and the guard untouched; the result is only logged.
     */
    private void writeBytes(byte[] out) {
        if(getBluetoothService() != null){
            boolean result = getBluetoothService().writeData(out);
            Log.d("BleOrderService", "写入是否成功：" + result);
        }
    }



    /**
     * 向服务器请求每日汇总
     */
    private void requestHistory(int dailyId) {
        // Used by restorePullDaily; unlike requestData, the callback gets no id.
        ApiClient.getInstance().requestDaily(dailyId, new HistoryResponseCallback(this, this, BaseResponse.class));
    }

    /**
     * Rewrites only an order whose command equals currentOrder's, so currentOrder must already be
     * set by an earlier sendOrder. A failed write here does not start the guard.
     */
    private void resendOrder(Order order) {
        if(!paused) {
            if (order == null || !order.getCommand().equals(currentOrder.getCommand())) {
                return;
            }

            String mOrder = order.getContent();
            if (getBluetoothService() != null) {
                currentOrder = order;
                boolean result = getBluetoothService().writeData(HexUtil.hexToBytes(mOrder));
                Log.d("BleOrderService", "写入是否成功：" + result);
            }
        }
    }

    /**
     * Each call starts a new thread running CommandRunnable with the given code.
     */
    private void startCommandThread(int what) {
        new Thread(new CommandRunnable(this, what)).start();
    }

    /**
     * 处理硬件发来的数据
     */
    private void handleDataReceived(String data) {
        // Parses the frame first. Any parse failure ends in one of the catch blocks with no retry.
        try {
            Response response = Response.parse(data);
            if(guardThread != null) {
                // While guarded, a reply for the pending command (or any reply if none is pending)
                // ends the guard.
                if((currentOrder == null) || (currentOrder.getCommand().equals(response.getCommand()))) {
                    LogUtil.debug(logTag, "onReceivedData successed to set!");
                    stopGuard();
                }else {
                    // A mismatched REAL_DATA reply still ends the guard and is processed; any
                    // other mismatch is dropped.
                    if(!response.getCommand().equals(Command.REAL_DATA)) {
                        LogUtil.debug(logTag, "not the order waiting for !");
                        return;
                    }
                    stopGuard();
                }
            }

            if (response.isSuccess()) {
                switch (response.getCommand()) {
                    case GET_TIME:
                        DeviceTime current = ResponseParser.parseTime(response);
                        long time = System.currentTimeMillis() / 1000;
                        // The device time string has no seconds, so ":00" is appended before it is
                        // converted to epoch seconds.
                        long time2 = TimeUtil.toSeconds(current.getTimeString() + ":00");
                        LogUtil.debug(logTag, current.getTimeString() + "---" + time + "---" + time2);
                        // More than 3600 s of drift sets the clock and returns without starting
                        // the stream. A device 10 minutes off (600 s) goes straight to START_REAL.
                        if(Math.abs(time - time2) > 3600){
                            LogUtil.debug(logTag, "超过1小时，需要设置RTC");
                            sendOrder(new SetTimeOrder(Command.SET_TIME));
                            return;
                        }
                        //开启实时数据
                        sendOrder(new Order(Command.START_REAL));
                        break;
                    case SET_TIME:
                        LogUtil.debug(logTag, "SET_TIME:" + data);
                        // After the clock is set, message 9 follows one second later.
                        handler.sendEmptyMessageDelayed(stateSyncStart, 1000);
                        break;
                    case START_REAL:
                        if(connectionState == 1) {
                            setConnectionState(2);
                        }
                        RealDataInfo info = RealDataInfo.parse(response);
                        // The two values of the START_REAL reply travel as arg1 and arg2 of
                        // message 13.
                        handler.obtainMessage(stateHistory, info.getFirstValue(), info.getSecondValue()).sendToTarget();
                        break;
                    case REAL_DATA:
                        if(connectionState == 1) {
                            setConnectionState(2);
                        }
                        List<SleepRecord> vo = ResponseParser.parseRecords(response, ParseConfig.getInstance());
                        // Only the first parsed record is forwarded, so a non-empty record list is
                        // assumed.
                        handler.obtainMessage(stateRealData, vo.get(0)).sendToTarget();
                        realDataStarted = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (FrameException e) {
            e.printStackTrace();
        } catch (PacketException e) {
            e.printStackTrace();
        } catch (ResponseException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike handleDataReceived, any reply that does not match while guarded is dropped, REAL_DATA
     * included.
     */
    private void handleSyncResponse(String data) {
        LogUtil.debug(logTag, "sycn:" + data);
        try {
            Response response = Response.parse(data);
            if(guardThread != null) {
                if((currentOrder == null) || (currentOrder.getCommand().equals(response.getCommand()))) {
                    stopGuard();
                } else {
                    return;
                }
            }

            if (response.isSuccess()) {
                switch (response.getCommand()) {
                    case GET_TIME:
                        DeviceTime current = ResponseParser.parseTime(response);
                        // An unparseable time reply triggers another GET_TIME request.
                        if (current == null) {
                            sendOrder(new GetTimeOrder());
                            break;
                        }
                        LogUtil.debug(logTag, current.getTimeString());

                        // A clock reading of year 2000 with every other field zero is treated as
                        // unset and rewritten before the address range is requested.
                        if (current.getYear() == 2000 && current.getMonth() == 0 && current.getDay() == 0 &&
                                current.getHour() == 0 && current.getMinute() == 0 && current.getSecond() == 0) {
                            Log.d(logTag, "RtcTime is incorrect, reset it!");
                            sendOrder(new SetTimeOrder(Command.SET_TIME));
                            break;
                        }
                        sendOrder(new Order(Command.ADDRESS));
                        break;
                    case SET_TIME:
                        LogUtil.debug(logTag, "SET_TIME:" + data);
                        break;

                    case ADDRESS:
                        AddressRange current1 = ResponseParser.parseAddress(response);

                        // Ranges of 480 or less stop the sync with a toast; for example, start 100
                        // and end 580 give 480 and stop.
                        if ((current1.getEnd() - current1.getStart()) <= 480) {
                            LogUtil.debug(logTag, "设备数据不够...");
                            ToastUtil.show(getApplicationContext(), R.string.toast_sync_data_error);
                            break;
                        }
                        // The walk begins with current equal to start.
                        progress.init(current1.getStart(), current1.getStart(), current1.getEnd());
                        sendOrder(new HistoryOrder(progress.getCurrent()));
                        break;

                    case HIS:
                        // Each reply moves the address on by 4 before the next request. From start
                        // 100 the requests go 104, 108 and so on, until current passes end and
                        // state 2 is broadcast with syncOver 1.0.
                        progress.advance(4);
                        int order = progress.getCurrent();
                        if (progress.getCurrent() > progress.getEnd()) {
                            LogUtil.debug(logTag, "获取完毕");
                            syncOver = 1.0f;
                            updateSyncState(2);
                            syncStep = 11;
                        } else {
                            updateSyncProgress(1, order);
                            sendOrder(new HistoryOrder(progress.getCurrent()));
                        }
                        // A reply whose payload equals this fixed hex value is not parsed for
                        // records; progress still advances.
                        if (!"0c30e3a8ffffffffffffffff0000bf09".equalsIgnoreCase(response.getData())) {
                            List<SleepRecord> list = ResponseParser.parseRecords(response,
                                    ParseConfig.getInstance());
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    SleepRecord vo = list.get(i);
                                    if (null != vo) {
                                        recordRtc = vo.getTime().getTimeString();
                                        //存储到数据库
                                        if (TextUtils.isEmpty(pendingRtc)) {
                                            pendingRtc = recordRtc;
                                            records.add(vo);
                                        } else {
                                            if (recordRtc.equals(pendingRtc)) {
                                                records.add(vo);
                                            } else {//时间变化，存入数据库
                                                if (null != records && null != recordRtc) {
                                                    MinDto dto = buildMinDto(records, pendingRtc);
                                                    // If the first save reports false it is tried once
                                                    // more, and the second result is ignored.
                                                    if (sleepDataDao.save(dto)) {
                                                        LogUtil.debug(logTag, "存入数据库成功");
                                                    } else {
                                                        sleepDataDao.save(dto);
                                                    }

                                                    // 删除list列表
                                                    records.clear();
                                                }
                                                pendingRtc = recordRtc;
                                                records.add(vo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // After the last block, the remaining group is flushed and pendingRtc
                        // reset, so the next sync starts with an empty buffer.
                        if (progress.getCurrent() > progress.getEnd() && !records.isEmpty()) {
                            sleepDataDao.save(buildMinDto(records, pendingRtc));
                            records.clear();
                            pendingRtc = null;
                        }
                        break;

                    case STOP_REAL:
                        // Clearing the real-time request and then posting message 1 after 100 ms
                        // is the reply to STOP_REAL.
                        realDataRequest = null;
                        handler.sendEmptyMessageDelayed(1, 100);
                        break;
                }
            } else {
                // A failed HIS reply skips its records but still advances by 4 and requests the
                // next block, so the walk keeps moving.
                switch (response.getCommand()) {
                    case HIS:
                        progress.advance(4);
                        int order = progress.getCurrent();
                        if (progress.getCurrent() > progress.getEnd()) {
                            LogUtil.debug(logTag, "获取完毕");
                            syncOver = 1.0f;
                            updateSyncState(2);
                            syncStep = 11;
                        } else {
                            updateSyncProgress(1, order);
                            sendOrder(new HistoryOrder(progress.getCurrent()));
                        }
                        break;
                }
            }
        } catch (FrameException e) {
            e.printStackTrace();
        } catch (PacketException e) {
            e.printStackTrace();
        } catch (ResponseException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置连接状态
     */
    private void setConnectionState(int state) {
        // Stored locally and in the application, then broadcast app-wide; state 0 also drops the
        // pending real-time request.
        connectionState = state;
        BleApplication.getInstance().setConnectionState(state);
        sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CONNECTION_STATE")
                .putExtra("com.talviren.sleepdetector.EXTRAS_CONNECTION_STATE", state));

        if(state == 0 && realDataRequest != null) {
            realDataRequest = null;
        }
    }

    /**
     * 更新同步状态
     */
    private void updateSyncState(int state) {
        // Reports the state at the current address; once the walk has passed the end, the fraction
        // clamps to 1.
        updateSyncProgress(state, progress.getCurrent());
    }

    /**
     * 读取上次记录的汇总ID并向服务器请求
     */
    final void restorePullDaily() {
        // Reads the flag and id that updateSyncProgress stored at 80%; the id was written from an
        // int, so parseInt receives digits.
        boolean pd = PreferenceUtil.getBoolean(getApplicationContext(), "isPullDaily");
        if (pd) {
            String str = PreferenceUtil.getString(getApplicationContext(), "pullDailyId");
            LogUtil.verbose(logTag, str);
            if (!TextUtils.isEmpty(str)) {
                requestHistory(Integer.parseInt(str));
            }
        }
    }

    /**
     * 获取电源锁，保持进程持续运行
     */
    private void acquireWakeLock() {
        // FULL_WAKE_LOCK keeps the CPU and screen on; ON_AFTER_RELEASE keeps the screen on briefly
        // after release.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, logTag);
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放设备电源锁
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Actions handled by CommandReceiver, which onCreate registers with this filter.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS");
        intentFilter.addAction("com.talviren.sleepdetector.ACTION_DETECT_SWITCH");
        intentFilter.addAction("com.talviren.sleepdetector.START_SYNC");
        intentFilter.addAction("com.talviren.sleepdetector.ACTION_CLEAN_DATA");
        intentFilter.addAction("com.talviren.sleepdetector.ACTION_AI_SOFT");
        intentFilter.addAction("start_update");
        intentFilter.addAction("device_update");
        intentFilter.addAction("check_version");
        return intentFilter;
    }

    /**
     * Fixed 12-byte frame written raw; like writeBytes it bypasses currentOrder and the guard, and
     * positions not set here stay 0.
     */
    final void sendCommand0F() {
        byte[] cmd = new byte[12];
        cmd[0] = (byte) 0xFC;
        cmd[1] = (byte) 0x0F;
        cmd[2] = (byte) 0x0D;
        cmd[3] = (byte) 0x0A;
        cmd[8] = 1;
        cmd[9] = (byte) 34;
        cmd[10] = (byte) 0x0B;
        cmd[11] = (byte) 0x0C;
        writeBytes(cmd);
    }

    /**
     * 重新获取设备地址
     */
    final void refreshDeviceAddress() {
        // A 12-character id becomes colon-separated pairs, e.g. "001122334455" becomes
        // "00:11:22:33:44:55"; any other length, or being logged out, gives null.
        boolean res = UserManager.getInstance(getApplicationContext()).isLoggedIn();
        if(res) {
            deviceMac = UserManager.getInstance(getApplicationContext()).getUser().getDeviceId();
            if(!TextUtils.isEmpty(deviceMac) && (deviceMac.length() == 12)) {
                deviceMac = deviceMac.substring(0, 2) + ":" +
                        deviceMac.substring(2, 4) + ":" +
                        deviceMac.substring(4, 6) + ":" +
                        deviceMac.substring(6, 8) + ":" +
                        deviceMac.substring(8, 10) + ":" +
                        deviceMac.substring(10, 12);
                macAddress = deviceMac;
            }else {
                deviceMac = null;
            }
        }else {
            deviceMac = null;
        }

        // A ready device with a known previous address is disconnected even when the address has
        // not changed, so the connection is rebuilt.
        if(deviceReady && !TextUtils.isEmpty(lastDeviceMac)) {
            deviceReady = false;
            if(getBluetoothService() != null) {
                getBluetoothService().disconnect();
            }
        }

        if(!TextUtils.isEmpty(deviceMac) && !deviceMac.equals(lastDeviceMac)) {
            lastDeviceMac = deviceMac;
        }
        LogUtil.verbose(logTag, "mDeviceAddress:"+deviceMac);
        // Only a usable address posts message 8 with true.
        if(!TextUtils.isEmpty(deviceMac)) {
            postSyncState(true);
        }
    }


    /**
     * Each call creates a new thread and sets guardRunning, the flag that stopGuard clears.
     */
    private void startGuard() {
        LogUtil.info(logTag, "开启守护");
        guardRunning = true;
        guardThread = new Thread(new GuardRunnable(this));
        guardThread.start();
    }

    /**
     * Acts only on a live thread. If the thread has already ended, the reference is left as is,
     * and the response handlers keep filtering replies.
     */
    final void stopGuard() {
        LogUtil.info(logTag, "清除守护");
        if (guardThread != null && guardThread.isAlive()) {
            try {
                guardRunning = false;
                guardThread.interrupt();
                guardThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any pending message 1 with one due in 3 seconds.
     */
    final void restartTimer() {
        cancelTimer();
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    final void cancelTimer() {
        handler.removeMessages(1);
    }

    /**
     * Another fixed raw frame, written like sendCommand0F without touching currentOrder.
     */
    final void sendCommand1F() {
        byte[] cmd = new byte[12];
        cmd[0] = (byte) 0x1F;
        cmd[1] = (byte) 0x70;
        cmd[10] = (byte) 0x8F;
        writeBytes(cmd);
    }

    /**
     * May return null; every caller in this service checks for that first.
     */
    public BluetoothLeService getBluetoothService() {
        return BleApplication.getInstance().getBluetoothLeService();
    }

    /**
     * 100 is the value of RunningAppProcessInfo.IMPORTANCE_FOREGROUND; a null process list counts
     * as background.
     */
    public boolean isAppInForeground() {
        boolean activeTopApp = false;
        final int IMPORTANCE_FOREGROUND = 100;  //应用在前台，UI可见
        final ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        final String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == IMPORTANCE_FOREGROUND) {
                activeTopApp = true;
                break;
            }
        }
        return activeTopApp;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The dao is created before the receivers are registered, because history replies save
        // through it.
        sleepDataDao = new SleepDataDao(getApplicationContext());
        registerReceiver(stateReceiver, BleIntentFilters.create());

        registerReceiver(commandReceiver, createIntentFilter());

        // StartupRunnable runs on the main looper one second after creation.
        handler.postDelayed(new StartupRunnable(this), 1000);
        watchdog = new WatchdogThread(this);
        watchdog.start();
        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: receivers, Bluetooth connection, broadcast state 0, guard,
        // timer message 1, watchdog, wake lock.
        super.onDestroy();
        Log.w(logTag, "onDestroy");
        stopForeground(true);
        unregisterReceiver(stateReceiver);
        unregisterReceiver(commandReceiver);
        deviceReady = false;
        if(getBluetoothService() != null) {
            getBluetoothService().close();
        }
        setConnectionState(0);
        stopGuard();
        cancelTimer();
        if(watchdog != null){
            watchdog.quit();
            watchdog = null;
        }
        releaseWakeLock();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * START_STICKY asks the system to restart the service after it is killed; the intent itself is
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
