/*
 * Filters calls to android.util.Log by rank: each method writes its message only when its level
 * constant, from VERBOSE 1 to ERROR 5, is strictly greater than LOGLEVEL.
 */
package com.elrorel.fitsleepble.utils;

import android.util.Log;

public class Logger {

    private static final int VERBOSE=1;
    private static final int DEBUG=2;
    private static final int INFO=3;
    private static final int WARN=4;
    private static final int ERROR=5;

    // 只输出级别高于 LOGLEVEL 的日志
    private static int LOGLEVEL;

    public static void v(String tag,String msg){
        // LOGLEVEL is private and never assigned, so it stays at the int default 0 and every level
        // passes; were it 3, INFO's 3 > 3 would fail and only w and e would log.
        if(VERBOSE>LOGLEVEL)
            Log.v(tag,msg);
    }

    public static void d(String tag,String msg){
        if(DEBUG>LOGLEVEL)
            Log.d(tag,msg);
    }

    public static void i(String tag,String msg){
        if(INFO>LOGLEVEL)
            Log.i(tag,msg);
    }

    public static void w(String tag,String msg){
        if(WARN>LOGLEVEL)
            Log.w(tag,msg);
    }

    public static void e(String tag,String msg){
        if(ERROR>LOGLEVEL)
            Log.e(tag,msg);
    }

}
