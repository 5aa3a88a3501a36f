/*
 * Account security screen: the unsubscribe row opens UserUnsubscribeActivity with the slide-in
 * animation, and the back button closes this screen.
 */
package com.talviren.sleepdetector.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.ActivityBase;

/**
 * 账号安全
 */
public class UserSecurityActivity extends ActivityBase{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Uses plain finish() here, not the finishActivity helper that the settings screen calls.
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.settings_unsubscribe_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSecurityActivity.this,UserUnsubscribeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
}
