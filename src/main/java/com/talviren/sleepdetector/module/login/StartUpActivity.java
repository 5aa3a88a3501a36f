/*
 * Shows a full-screen start image, preferring a file path saved under the "startpager_url"
 * preference and otherwise loading the address in the "url" extra. Tapping the image opens
 * BaseH5Activity with the "jumpUrl" extra, and tapping skip finishes at once. A handler posts a
 * delayed finish, and onDestroy clears that handler's queue, so the handler field is the state
 * shared between setup and teardown.
 */
package com.talviren.sleepdetector.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

/**
 * Full-screen start image that closes itself after 5 s.
 */
public class StartUpActivity extends ActivityBase {

    /**
     * Created during construction on the main thread, so the delayed finish runs on the UI looper;
     * onDestroy must clear this same instance to cancel it.
     */
    Handler handler = new Handler() {

    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);
        
        ImageView imageView = (ImageView) findViewById(R.id.start_image_view);
        String localPath = UtilSharedPreference.getStringValue(this, "startpager_url");
        if (!TextUtils.isEmpty(localPath)) {
            
            ImageLoader.getInstance().displayImage("file://" + localPath, imageView);
            Logger.i("#######", "本地加载");
        } else {
            String imgUrl = getIntent().getStringExtra("url");
            ImageLoader.getInstance().displayImage(imgUrl, imageView);
            Logger.i("#######", "网络加载:" + imgUrl);
        }
        // Final so the anonymous click listener can capture it.
        final String targetUrl = getIntent().getStringExtra("jumpUrl");
        
        imageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartUpActivity.this, BaseH5Activity.class);
                // targetUrl is passed as is and is null when the "jumpUrl" extra is absent.
                intent.putExtra("url", targetUrl);
                // This activity is not finished here, so the pending timer still closes it behind
                // the opened page.
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_skip).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Skip closes the advert, back to the screen that opened it.
                finish();
            }
        });
        
        // Runs after 5000 ms whether or not either button was tapped.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending finish so it cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
