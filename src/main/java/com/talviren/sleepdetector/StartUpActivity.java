package com.talviren.sleepdetector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.b.a.b.g_2;
import com.talviren.sleepdetector.util.LogUtil;
import com.talviren.sleepdetector.util.PreferenceUtil;

/**
 * Full-screen start image that closes itself after 5 s.
 */
public class StartUpActivity extends Activity{

    Handler handler = new Handler() {

    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_startup);
        
        ImageView imageView = (ImageView) findViewById(R.id.start_image_view);
        String localPath = PreferenceUtil.getString(this, "startpager_url");
        if (!TextUtils.isEmpty(localPath)) {
            
            g_2.a().a("file://" + localPath, imageView);
            LogUtil.info("#######", "本地加载");
        } else {
            String imgUrl = getIntent().getStringExtra("url");
            g_2.a().a(imgUrl, imageView);
            LogUtil.info("#######", "网络加载:" + imgUrl);
        }
        final String targetUrl = getIntent().getStringExtra("jumpUrl");
        
        imageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartUpActivity.this, AdvertisementActivity.class);
                // targetUrl is passed as is and is null when the "jumpUrl" extra is absent.
                intent.putExtra("url", targetUrl);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_skip).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Skip opens AdvertisementActivity without a url extra. Neither click handler
                // finishes this activity; the delayed finish below does.
                startActivity(new Intent(StartUpActivity.this, AdvertisementActivity.class));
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
