/*
 * Shows toasts describing network state whenever this receiver gets a broadcast, whatever the
 * intent carries. It asks ConnectivityManager for the mobile and Wi-Fi networks and treats a null
 * result as not connected.
 */
package com.talviren.sleepdetector.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean gprsConnected = gprs != null && gprs.isConnected();
        boolean wifiConnected = wifi != null && wifi.isConnected();

        // With neither network connected one toast is shown; with both connected two toasts
        // appear, mobile first and then Wi-Fi.
        if (!gprsConnected && !wifiConnected) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            if (gprsConnected) {
                Toast.makeText(context, "2G/3G/4G可以用", Toast.LENGTH_SHORT).show();
            }
            if (wifiConnected) {
                Toast.makeText(context, "wifi可用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
