// Stand-in for the MobTech SDK entry point (com.mob.MobSDK) used by ShareSDK: it only keeps the
// application context that init was given.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
