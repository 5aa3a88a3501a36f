/*
 * Uploads records held by MinDao to the server from one background thread. Once the table has been
 * emptied, it asks the server to build a report. startPullData starts the SendThread loop and
 * stopPullData ends it. Each round counts rows, reads up to 120 and passes them to
 * DataHttpHelper.addDataSync, and the isSync flag keeps at most one upload in flight. A successful
 * upload deletes the sent list; if no rows remain and BleApplication.isSync is false,
 * connectionsSync sends the report request and broadcasts the outcome.
 */
package com.talviren.sleepdetector.bleservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.MinDao;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PullReportDataMananger {

    /**
     * Single shared instance, created on the first getInstance call and never cleared afterwards.
     */
    private static PullReportDataMananger instance;
    private Context mContext;
    private MinDao mMinDao;
    /**
     * The current upload thread, or null when stopped; startPullData and stopPullData use it to
     * keep at most one loop running.
     */
    private SendThread mSendThread = null;

    private PullReportDataMananger(Context mContext) {
        this.mContext = mContext;
        mMinDao = new MinDao(mContext);
    }

    /**
     * The context passed on the first call is the one kept; arguments on later calls are ignored.
     */
    public static PullReportDataMananger getInstance(Context mContext) {
        if (instance == null) {
            instance = new PullReportDataMananger(mContext);
        }
        return instance;
    }

    /**
     * Does nothing while a thread is already running, so repeated calls start only one loop.
     */
    public void startPullData() {
        if (null == mSendThread) {
            mSendThread = new SendThread();
            mSendThread.start();
        }
    }

    /**
     * Clearing the field lets a later startPullData create a fresh thread, which reads the user id
     * again.
     */
    public void stopPullData() {
        if (null != mSendThread) {
            mSendThread.stopSend();
            mSendThread = null;
        }
    }

    private class SendThread extends Thread {

        private boolean stop = false;
        /**
         * True from sending a batch until its callback clears it; while it is true, rounds skip
         * uploading and only pause 100 ms.
         */
        private volatile boolean isSync = false;

        public void stopSend() {
            stop = true;
            // The interrupt wakes a 3 s or 100 ms sleep so the loop checks stop at once rather
            // than after the pause.
            interrupt();
        }

        /**
         * Read once at thread start and set to -1 when not logged in, which blocks uploads until
         * the thread is restarted.
         */
        private int userId;
        /**
         * Counts waits taken with fewer than 60 rows present; it is reset only after a successful
         * upload.
         */
        private int tryToSendDataCount = 0;

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            super.run();
            if (UserManager.getInstance(mContext).isLogined()) {
                userId = UserManager.getInstance(mContext).getUserDto().getId();
            } else {
                userId = -1;
            }
            while (!stop) {

                long dataCount = mMinDao.countOf();

                UserDto userDto = UserManager.getInstance(mContext).getUserDto();
                final String mac = null == userDto ? "" : userDto.getDeviceId();
                // Below 60 records, wait one extra round before uploading the remainder
                if (dataCount < 60) {
                    // Example: with 25 rows and the counter at 0, the else branch runs, the
                    // counter becomes 1 and the thread sleeps 3 s. In the next round the rows are
                    // still present and the counter is above 0, so this branch falls through and
                    // all 25 are read below. With 0 rows the counter is not raised and the thread
                    // just sleeps 3 s.
                    if (tryToSendDataCount > 0 && dataCount > 0) {
                    } else {
                        if (dataCount > 0) {
                            tryToSendDataCount++;
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                // At most 120 rows per batch; with 60 or more rows an upload is attempted every
                // round without the extra wait.
                final List mList = mMinDao.findByLimit(120);

                // Without a device id or user id nothing is sent, and the loop polls again after
                // only the 100 ms pause.
                if (mac == null || mac.isEmpty() || userId == -1) {
                    Logger.e("aaaa", "SendThread mac isEmpty.");
                } else {
                    if (mList != null && mList.size() > 0) {
                        // Rows are deleted only after success, so while a send is pending the same
                        // rows stay in the table and would be read again later.
                        if (!isSync) {
                            isSync = true;
                            DataHttpHelper.getInstance().addDataSync(userId, mac,
                                    mList, new BaseHttpCallback<BaseResponse>(mContext,
                                            BaseResponse.class) {

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                        }

                                        @Override
                                        public void onResultSuccess(Object o, BaseResponse entityResponse) {
                                            // The sent list is deleted before isSync is cleared,
                                            // so the next round reads the following batch.
                                            mMinDao.delete(mList);
                                            isSync = false;
                                            Logger.e("PickerView", "####上传数据成功，结果：" + new Gson().toJson(mList));
                                            tryToSendDataCount = 0;
                                            // The report request fires only when this upload
                                            // emptied the table and BleApplication.isSync is
                                            // false.
                                            if (!BleApplication.isSync) {
                                                long dataCount = mMinDao.countOf();
                                                if (dataCount == 0) {
                                                    connectionsSync(userId);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onResultFailure(Object o, BaseResponse entityResponse) {
                                            Logger.e("PickerView", "####上传数据失败，结果：" + o);
                                            // Cleared at once, so the same rows are sent again
                                            // after the loop's 100 ms pause.
                                            isSync = false;
                                        }

                                        @Override
                                        public void onFailure(Throwable e, int errorNo, String strMsg) {
                                            super.onFailure(e, errorNo, strMsg);
                                            e.printStackTrace();
                                            // 网络不通: send again in 3 s, not at the next round
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> isSync = false, 3000);
                                        }
                                    });
                        }
                    } else {
                        // Reached when findByLimit returns null or no rows; waits 3 s before
                        // counting again.
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                try {
                    // Short pause between rounds, also taken while an upload is pending.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when a running process named after this package has foreground importance; a null
     * process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void connectionsSync(final int userId) {
        DataHttpHelper.getInstance().connectionsSync(userId, new BaseHttpCallback<BaseResponse>(mContext, BaseResponse.class) {
            @Override
            public void onResultSuccess(Object o, BaseResponse entityResponse) {
                // Both result paths clear the pull-daily flag and save it under isPullDaily, so it
                // is reset whether or not the server built a report.
                BleApplication.getApplication().setPullDaily(false);
                UtilSharedPreference.saveBoolean(mContext, "isPullDaily", BleApplication.getApplication().isPullDaily());
                Logger.e("PickerView", "####--通知服务器生成报告成功:" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // getBoolean throws if the key is missing or not a boolean, and the catch then
                    // skips both broadcasts and cleanData.
                    boolean flag = jsonObject.getBoolean("flag");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DAY_DATA"));
                    BleCtrlManager.getInstance(mContext).cleanData();
                    // The refresh broadcast and cleanData run in both cases; only a true flag
                    // sends the second broadcast, otherwise a no-data toast is shown.
                    if (flag) {
                        Logger.e("PickerView", "####--通知服务器生成报告成功，发送广播通知有新的日报告");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_GET_LINGXING"));
                    } else {
                        ToastUtil.showMessage(mContext, R.string.connection_no_data);
                        Logger.e("PickerView", "####--生成日报失败，有效数据不够");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultFailure(Object o, BaseResponse entityResponse) {
                Logger.i("PickerView", "####--通知服务器生成报告失败:" + o.toString());
                BleApplication.getApplication().setPullDaily(false);
                UtilSharedPreference.saveBoolean(mContext, "isPullDaily", BleApplication.getApplication().isPullDaily());
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                super.onFailure(e, errorNo, strMsg);
                // A network-level failure sends the same request again 3 s later, and repeats until
                // a result arrives.
                new Handler(Looper.getMainLooper()).postDelayed(() -> connectionsSync(userId), 3000);
            }
        });
    }

}
