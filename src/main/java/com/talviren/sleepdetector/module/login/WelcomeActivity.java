/*
 * Splash screen that starts PushService and then routes the user. On first use it goes straight to
 * GrantExternalActivity. Otherwise, after a one-second delay, it opens MainActivity if UserManager
 * reports a login, or LoginActivity if not. Each route finishes this activity, and handler carries
 * the delayed step that onDestroy empties.
 */
package com.talviren.sleepdetector.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.home.MainActivity;
import com.talviren.sleepdetector.module.pushshare.PushService;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;

/**
 * 欢迎页面
 *
 */

public class WelcomeActivity extends Activity {
    private Handler handler;
    /**
     * Result code that makes onActivityResult close this screen; the value 11 is only ever
     * compared with resultCode.
     */
    public static int EXIT = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this line
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_welcome);
        handler = new Handler();
        startService(new Intent(this, PushService.class));
        // A false flag means first use and sends the user to the grant screen without any delay.
        boolean isFirst = UtilSharedPreference.getBooleanValue(getApplicationContext(), "FLAG_FIRSTUSE");
        if (!isFirst) {
            firstUse();
        } else {
            welcomePager();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending one-second step, so leaving early does not start another screen from
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void welcomePager() {
        handler.postDelayed(() -> {
            if (UserManager.getInstance(getApplicationContext()).isLogined()) {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
            finish();
            // The fade replaces the default transition for the switch to the next screen.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }, 1000);
    }

    /**
     * 首次使用时进入授权页面
     */
    private void firstUse() {
        startActivity(new Intent(WelcomeActivity.this, GrantExternalActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == EXIT) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
