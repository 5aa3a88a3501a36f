/*
 * Makes an activity's status and navigation bars translucent by setting window layout flags, on
 * API 19 and above only. setTranslucentWindow sets the status flag through the window attributes,
 * then setTranslucentNavigation sets the status flag again with setFlags and adds the navigation
 * flag. Below API 19 the window is left untouched.
 */
package com.talviren.sleepdetector.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

    public static void setTranslucentWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            setTranslucentStatus(window, true);
            setTranslucentNavigation(window);
        }
    }

    /**
     * With on true the status flag is ORed into the current flags; with false it is cleared by
     * masking with its complement, leaving all other flags unchanged.
     */
    private static void setTranslucentStatus(Window window, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    public static void setTranslucentNavigation(Window window) {
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

}
