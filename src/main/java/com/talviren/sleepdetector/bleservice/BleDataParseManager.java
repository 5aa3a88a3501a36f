/*
 * Turns hex strings received from the sleep detector into app data. Live readings are rebroadcast,
 * clock replies are checked against the phone clock, and an address reply sets the history read
 * range. History packets are grouped into one-minute records and saved through MinDao. For
 * history, parseDataAddress must run first, because it resets the shared address range and the
 * finish flag. Each later history packet goes to parseReportData, which moves the address on by 8,
 * reports progress through BleApplication and a local broadcast, and hands its samples to
 * mergeData. Samples wait in currentMinList until a new minute starts, and parseMinDto keeps the
 * last saved minute and rates so it can fill or flag gaps.
 */
package com.talviren.sleepdetector.bleservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.MinDao;
import com.talviren.sleepdetector.httplib.dto.MinDto;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.TimeUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.elrorel.fitsleepble.bean.DataBean;
import com.elrorel.fitsleepble.bean.RtcTime;
import com.elrorel.fitsleepble.exception.CheckCodeException;
import com.elrorel.fitsleepble.exception.EvenLengthException;
import com.elrorel.fitsleepble.exception.InvalidLengthException;
import com.elrorel.fitsleepble.exception.InvalidTypeException;
import com.elrorel.fitsleepble.model.AddressRxOrder;
import com.elrorel.fitsleepble.model.DataType;
import com.elrorel.fitsleepble.model.RegistAddress;
import com.elrorel.fitsleepble.model.ResolveData;
import com.elrorel.fitsleepble.model.RxOrder;
import com.elrorel.fitsleepble.utils.GlobalUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BleDataParseManager {

    /**
     * Lazily created single instance; the parse state below lives as long as the process and is
     * shared by every caller.
     */
    private static BleDataParseManager instance;

    // 每天 获取的数据地址
    private final static RegistAddress mRegistAddress = new RegistAddress(8);

    /**
     * Fallback rates used when a minute has no usable reading; parseMinDto overwrites both with
     * each saved minute's values.
     */
    private int lastHeartRate = 72;
    private int lastBreathRate = 15;

    private MinDao mMinDao;

    /**
     * 0 while a history read is running and 1 once the end address is reached; mergeData reads it
     * to flush the last minute, and it is sent as EXTRAS_SYNC_DATA_OVER.
     */
    private float isOver = 0.0f;

    // 当前分钟的数据, kept across packets: a minute is saved when the next minute starts
    private final List<DataBean> currentMinList = new ArrayList<>();
    /**
     * Minute string of the samples now held in currentMinList; empty means no minute is pending.
     */
    private String lastTime = "";
    // 上一个保存的分钟, to tell whether the last rates still hold
    private String lastMinRtc = "";

    /**
     * Not synchronized, so the first call should come from a single thread.
     */
    public static BleDataParseManager getInstance() {
        if (instance == null) {
            instance = new BleDataParseManager();
        }

        return instance;
    }

    private BleDataParseManager() {

    }

    /**
     * Returns the first resolved sample of a REAL_DATA packet after broadcasting its type and
     * value; any other packet type, an unsuccessful parse or a protocol exception gives null.
     */
    public DataBean parseRealData(String data, Context context) {
        Log.e("", "parsedata 2:" + data);
        try {
            RxOrder rxOrder = RxOrder.parse(data);
            if (rxOrder.isSuccessed() == false) {
                return null;
            }
            switch (rxOrder.getType()) {
                case REAL_DATA:
                    List<DataBean> nowList = ResolveData.resolveRealData(rxOrder, GlobalUtils.getGlobalRtcTime());
                    // Only the first entry is used; any further samples in the packet are dropped.
                    DataBean dataBean = nowList.get(0);
                    if (dataBean != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elrorel.fitsleepble.ACTION_DETECT_DATA")
                                .putExtra("com.elrorel.fitsleepble.EXTRAS_DETECT_DATA_TYPE", dataBean.getDataType())
                                .putExtra("com.elrorel.fitsleepble.EXTRAS_DETECT_DATA_A", dataBean.getDataA()));
                        Log.e("parseRealData", "parsedata 3:" + dataBean.getDataType() + "," + dataBean.getDataA());
                        return dataBean;
                    }
                    break;
                default:
                    break;
            }
        } catch (InvalidLengthException | EvenLengthException | InvalidTypeException | CheckCodeException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 解析 离线数据
     */
    public int parseReportData(String data, Context context) {
        // Returns the next history address to request, or -1 on a failed parse, a non-HIS packet,
        // or once the end address has been reached.
        try {
            RxOrder rxOrder = RxOrder.parse(data);
            if (rxOrder.isSuccessed() == false) {
                return -1;
            }

            switch (rxOrder.getType()) {
                case HIS:
                    // The address moves on before the end check, so the packet that brings it to
                    // or past the end is the one that marks completion.
                    mRegistAddress.increase(8);
                    if (mMinDao == null) {
                        mMinDao = new MinDao(context);
                    }

                    // Read after increase, so progress is reported for the address just moved to.
                    int oldAddress = mRegistAddress.getAddress();
                    if (mRegistAddress.getAddress() >= mRegistAddress.getEndAddress()) {
                        Logger.i("", "");
                        // 数据传输/收集完成！
                        isOver = 1;
                        // Reports state 2 and, through the one-argument overload, progress from
                        // the current address, which is at or past the end and so clamps to 1.
                        updateSyncDataStateAndPercent(2,
                                context);
                    } else {
                        updateSyncDataStateAndPercent(1,
                                oldAddress, context);
                        Logger.i("", "parseReportData====获取中！");
                    }

                    // Runs after isOver may have been set to 1, so that this last packet also
                    // flushes the trailing minute in mergeData.
                    mergeData(rxOrder);

                    // While still inside the range, the caller gets the next address to request.
                    if (mRegistAddress.getAddress() < mRegistAddress.getEndAddress()) {
                        return mRegistAddress.getAddress();
                    }
                    break;
                default:
                    break;
            }
        } catch (InvalidLengthException | EvenLengthException | InvalidTypeException
                | CheckCodeException e) {
            e.printStackTrace();
        }

        return -1;
    }

    private void updateSyncDataStateAndPercent(int syncDataState, Context context) {
        updateSyncDataStateAndPercent(syncDataState, mRegistAddress.getAddress(), context);
    }

    /**
     * Works out progress as (address - start) / (end - start), clamped to 0..1 and cut down to two
     * decimals. It then stores state and percent in BleApplication and broadcasts them with
     * isOver. Example: start 1000, end 1480 and address 1240 give 240 / 480 = 0.5.
     */
    private void updateSyncDataStateAndPercent(int syncDataState, int address, Context context) {
        float percent = mRegistAddress.getEndAddress() - mRegistAddress.getStartAddress();

        float percentFloat = 0;
        // An empty or inverted range leaves the percent at 0.
        if (percent > 0) {
            BigDecimal percentDot2;
            percentFloat = (address
                    - mRegistAddress.getStartAddress()) / percent;

            if (percentFloat < 0) {
                percentFloat = 0;
            } else if (percentFloat > 1) {
                percentFloat = 1;
            } else {
                percentDot2 = new BigDecimal(percentFloat);
                // ROUND_DOWN keeps 0.4958 as 0.49, so the percent only reaches 1 through the
                // clamp.
                percentFloat = percentDot2.setScale(2, BigDecimal.ROUND_DOWN).floatValue();

            }

            Logger.e("PickerView", percentFloat + "");
            Logger.i("", "parseReportData====进度： " + percentFloat);
        }

        // 防止重复执行
        if (percentFloat == BleApplication.getApplication().getSyncDataPercent()) {
            // An unchanged percent leaves state and percent as they were and sends no broadcast,
            // even when syncDataState differs.
            return;
        }

        BleApplication.getApplication().setPullDaily(false);
        if (percentFloat > 0.8 && !BleApplication.getApplication().isPullDaily()) {
            // Past 80% progress, the daily-pull flag and the current user id are written to shared
            // preferences.
            BleApplication.getApplication().setPullDaily(true);
            UtilSharedPreference.saveString(context, "pullDailyId", BleApplication.getApplication().getUserId() + "");
            UtilSharedPreference.saveBoolean(context, "isPullDaily", BleApplication.getApplication().isPullDaily());

        }


        BleApplication.getApplication().setSyncDataState(syncDataState);
        BleApplication.getApplication().setSyncDataPercent(percentFloat);

        // The local broadcast carries state (1 while reading, 2 when done), percent and the finish
        // flag.
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(
                        new Intent("com.talviren.sleepdetector.ACTION_SYNC_DATA_STATE")
                                .putExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_STATE", syncDataState)
                                .putExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_PERCENT", percentFloat)
                                .putExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_OVER", isOver)
                );
    }

    /**
     * 对时
     * 设备时间与系统时间相差过大时返回 false
     *
     * @param isAlert true : 超过1.5小时返回 false（弹框）； false : 超过30小时返回 false（清理）
     */
    public boolean parseTimeData(String data, Context context, boolean isAlert) {
        // Any failure, whether parse, wrong packet type or unparsable time, returns false, the
        // same as a clock that is too far off.
        try {
            RxOrder rxOrder = RxOrder.parse(data);
            if (rxOrder.isSuccessed() == false) {
                return false;
            }

            switch (rxOrder.getType()) {
                case GET_TIME:
                    RtcTime nowTime = ResolveData.resolveGetTime(rxOrder);
                    long time2 = System.currentTimeMillis() / 1000;
                    // The device time has minute precision, so ":00" is appended before it is
                    // compared with the current epoch seconds in time2.
                    long time = TimeUtils.getTimelong(nowTime.getFormatString() + ":00");

                    Logger.i("PickerView", nowTime.getFormatString() + "---" + time2 + "---" + time);

                    if (!isAlert) {
                        // Cleanup mode allows 108000 s (30 h). A device 2 hours off, 7200 s,
                        // passes here but fails the 5400 s alert check below.
                        if (Math.abs(time2 - time) > 30 * 3600) {
                            Logger.e("parseTimeData", "超过30小时，清理");
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        if (Math.abs(time2 - time) > 90 * 60) {
                            Logger.e("parseTimeData", "超过1.5小时，弹窗");
                            return false;
                        } else {
                            return true;
                        }
                    }
                default:
                    break;
            }
        } catch (InvalidLengthException | EvenLengthException | InvalidTypeException
                | CheckCodeException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            // A device time string that cannot be parsed falls through to return false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取某一天的起始-终止地址 address
     */
    public int parseDataAddress(String data, Context context) {
        // Returns the start address of the day's history, or -1 when parsing fails, the packet is
        // not ADDRESS, or the range is too short.
        try {
            RxOrder rxOrder = RxOrder.parse(data);
            if (rxOrder.isSuccessed() == false) {
                return -1;
            }

            switch (rxOrder.getType()) {
                case ADDRESS:
                    AddressRxOrder addressRxOrder = ResolveData.resolveAddress(rxOrder);
                    Logger.e("PickerView", addressRxOrder.getStart() + "" + addressRxOrder.getEnd());
                    // The range must exceed 480 addresses. With start 100 and end 580 the
                    // difference is exactly 480, so the user only gets the no-data toast.
                    if ((addressRxOrder.getEnd() - addressRxOrder.getStart()) <= 60 * 8) {
                        Logger.e("parseDataAddress", "设备数据不够...");
                        ToastUtil.showMessage(context, R.string.device_no_data);
                    } else {
                        // The current address starts at the range start, so the first
                        // parseReportData call moves it to start + 8.
                        mRegistAddress.resetTo(addressRxOrder.getStart(), addressRxOrder.getStart(), addressRxOrder.getEnd());
                        // Clears the finish flag from an earlier read so mergeData does not flush
                        // early.
                        isOver = 0.0f;
                        return mRegistAddress.getAddress();
                    }
                    break;
                default:
                    break;
            }
        } catch (InvalidLengthException | EvenLengthException | InvalidTypeException
                | CheckCodeException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 合并数据
     *
     * @throws InvalidLengthException
     */
    private void mergeData(RxOrder rxOrder) throws InvalidLengthException {
        // A packet with an empty order string adds nothing to the pending minute.
        if (!"".equalsIgnoreCase(rxOrder.getOrderStr())) {
            List<DataBean> nowList = ResolveData.resolveRealData(rxOrder, GlobalUtils.getGlobalRtcTime());
            if (nowList != null) {
                // The first sample's type decides sleep handling for every minute saved while
                // processing this packet.
                boolean isSleep = nowList.size() > 0
                        && DataType.Type03.equals(nowList.get(0).getDataType()) ? true : false;

                for (int i = 0; i < nowList.size(); i++) {
                    DataBean dataBean = nowList.get(i);
                    if (dataBean != null) {
                        String  nowTime= dataBean.getRtcTime()
                                .getFormatString();
                        // 第一次 拿到上一分钟的时间做判断标志
                        if (TextUtils.isEmpty(lastTime)) {
                            // Samples arrive in time order, so a change of minute string means the
                            // pending minute is complete.
                            currentMinList.add(dataBean);
                            lastTime = nowTime;
                            continue;
                        } else if (nowTime.equals(lastTime)) {
                            currentMinList.add(dataBean);
                            continue;
                        } else if (nowTime != null) {// 保存
                            // currentMinList always holds at least one sample here, because
                            // lastTime is only set together with an add, so parseMinDto returns a
                            // record rather than null.
                            MinDto minDto = parseMinDto(currentMinList, lastTime, isSleep);
                            ToolsUtils.putTxt(minDto.toString());
                            // A failed save is tried once more, and the second result is not
                            // checked.
                            boolean isSaveSuccess = mMinDao.save(minDto);
                            if (isSaveSuccess) {
                                Logger.e("mergeData", "数据存储成功");
                            } else {
                                // 再保存一次
                                mMinDao.save(minDto);
                            }
                        }

                        // Starts the new minute with the sample that ended the previous one.
                        currentMinList.clear(); // 清除
                        currentMinList.add(dataBean);

                        lastTime = nowTime;
                    }
                }
                // 最后一包: the last minute has no next minute to save it
                if (isOver == 1 && !currentMinList.isEmpty()) {
                    // After the end address the trailing minute is saved, and lastTime is reset so
                    // the next read starts a fresh minute.
                    mMinDao.save(parseMinDto(currentMinList, lastTime, isSleep));
                    currentMinList.clear();
                    lastTime = "";
                }
            }

        }
    }

    /**
     * 计算数据
     */
    private MinDto parseMinDto(List<DataBean> detectDataList, String rtc, boolean isSleep) {
        // Builds one minute record from its samples, or returns null for an empty list. Nonzero
        // Type01 values are averaged into heart rate and nonzero Type03 values into breath rate.
        // Type4A samples are counted, and nonzero Type4D values are averaged into the status
        // value. Integer division is used, so heart values 70, 71 and 73 give 214 / 3 = 71.
        int heartRate = 0, heartNum = 0;
        int breathNum = 0;
        int breathRate = 0;
        int Type4Dv = 0, Type4DvNum = 0;
        if (detectDataList != null && !detectDataList.isEmpty()) {
            int Type4ANum = 0;

            for (int i = 0; i < detectDataList.size(); i++) {
                DataBean data = detectDataList.get(i);
                // Samples without a type are skipped entirely.
                if (data.getDataType() != null) {
                    switch (data.getDataType()) {
                        case Type01:
                            // Zero readings are left out of both sum and count, so they do not
                            // pull the average down.
                            if (data.getDataA() != 0) {
                                heartRate += data.getDataA();
                                heartNum++;
                            }
                            break;
                        case Type03:
                            if (data.getDataA() != 0) {
                                breathRate += data.getDataA();
                                breathNum++;
                            }
                            break;
                        case Type4A:
                            Type4ANum++;
                            break;
                        case Type4D:
                            if (data.getDataA() != 0) {
                                Type4DvNum++;
                                Type4Dv += data.getDataA();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            MinDto minDto = new MinDto();
            minDto.setRtc(rtc); // 分钟级准

            Random r = new Random();
            // s is -1, 0 or 1, so a missing rate with no usable previous value becomes 14 to 16
            // breaths or 71 to 73 beats.
            int s = r.nextInt(3) - 1;

            if (isSleep) {
                try {
                    // 时间精度为分
                    if (Math.abs(TimeUtils.getTimelong(rtc + ":00") - TimeUtils.getTimelong((lastMinRtc.isEmpty() ? rtc : lastMinRtc) + ":00")) / 60 < 3) {
                        if (breathNum > 0 && breathRate > 0) {
                            minDto.setBreathRate(breathRate / breathNum);
                        } else {
                            minDto.setBreathRate(lastBreathRate > 0 ? lastBreathRate : (15 + s));
                        }
                        if (heartNum > 0 && heartRate > 0) {
                            minDto.setHearthRate(heartRate / heartNum);
                        } else {
                            minDto.setHearthRate(lastHeartRate > 0 ? lastHeartRate : (72 + s));
                        }
                    } else {
                        // Marks the minute so the block below zeroes both rates and sets status 5.
                        Type4ANum++;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // In non-sleep data, breath readings alone, with no heart or Type4D reading, mark
                // the minute as Type4A.
                if (breathNum > 0 && breathRate > 0 && heartNum <= 0 && heartRate <= 0 && Type4DvNum <= 0 && Type4Dv <= 0) {
                    Type4ANum++;
                } else if (heartNum > 0 && heartRate > 0 && breathNum <= 0 && breathRate <= 0) { // 心率
                    // Heart readings without breath: the breath rate comes from the last minute,
                    // or is filled in.
                    minDto.setHearthRate(heartRate / heartNum);
                    minDto.setBreathRate(lastBreathRate > 0 ? lastBreathRate : (15 + s));
                } else if (Type4DvNum > 0 && Type4Dv > 0) {
                    // With Type4D readings, both rates are filled from averages, then last values,
                    // then the jittered defaults.
                    if (heartNum > 0 && heartRate > 0) {
                        minDto.setHearthRate(heartRate / heartNum);
                    } else {
                        minDto.setHearthRate(lastHeartRate > 0 ? lastHeartRate : (72 + s));
                    }
                    if (breathNum > 0 && breathRate > 0) {
                        minDto.setBreathRate(breathRate / breathNum);
                    } else {
                        minDto.setBreathRate(lastBreathRate > 0 ? lastBreathRate : (15 + s));
                    }
                } else {
                    // Otherwise only the rates that have readings are set; a minute with neither
                    // is left at MinDto's defaults.
                    if (heartNum > 0 && heartRate > 0) {
                        minDto.setHearthRate(heartRate / heartNum);
                    }
                    if (breathNum > 0 && breathRate > 0) {
                        minDto.setBreathRate(breathRate / breathNum);
                    }
                }
            }

            int value = 0, status = 0;
            // Any Type4A count overrides the rates with 0 and sets status 5 with value 1.
            // Otherwise Type4D readings give status 6 with their integer average as value.
            if (Type4ANum > 0) {
                value = 1;
                minDto.setBreathRate(0);
                minDto.setHearthRate(0);

                status = 5;
            } else {
                if (Type4DvNum != 0) {
                    value = Type4Dv / Type4DvNum;
                    status = 6;
                }
            }

            // Stored for the next minute's gap check and fallback. After a status-5 minute the
            // stored rates are 0, so the next fallback uses the jittered defaults.
            lastMinRtc = rtc;
            lastBreathRate = minDto.getBreathRate();
            lastHeartRate = minDto.getHearthRate();

            minDto.setStatus(status);
            minDto.setStatusValue(value);
            minDto.setType4A(Type4ANum > 0 ? 1 : 0);

            return minDto;

        }
        // Only reached for a null or empty list.
        return null;
    }

}
