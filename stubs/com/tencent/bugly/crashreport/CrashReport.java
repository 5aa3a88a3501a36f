// Stand-in for Tencent Bugly crash reporting (com.tencent.bugly.crashreport.CrashReport): a plain
// stand-in. Nothing is collected or sent; crashes go to the normal uncaught-exception handling.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
