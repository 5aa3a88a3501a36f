package com.elrorel.fitsleepble.utils;

import com.elrorel.fitsleepble.bean.RtcTime;

import java.util.Calendar;

public class GlobalUtils {

    /**
     * The phone's clock now, the reference time for records that carry no year.
     */
    public static RtcTime getGlobalRtcTime() {
        Calendar now = Calendar.getInstance();
        return new RtcTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

}
