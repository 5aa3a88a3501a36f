package com.talviren.sleepdetector.module;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.httplib.utils.ActManager;

/**
 * Base of the app's screens: registers each screen with ActManager, so that a log-out or an exit
 * can close them all.
 */
public class ActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public BleApplication getApp() {
        return (BleApplication) getApplication();
    }

    protected void finishActivity() {
        finish();
    }
}
