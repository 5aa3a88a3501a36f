package com.talviren.sleepdetector.utils;

import android.content.Context;

import com.talviren.sleepdetector.httplib.utils.ToastUtil;

public class NetworkUtil {

    /**
     * True when a network is connected; otherwise shows the given message and returns false.
     */
    public static boolean isNetworkEnable(Context context, int msgResId) {
        if (NetworkDetector.detect(context)) {
            return true;
        }
        ToastUtil.showMessage(context, msgResId);
        return false;
    }
}
