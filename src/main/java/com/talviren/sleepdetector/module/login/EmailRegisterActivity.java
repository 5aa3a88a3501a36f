/*
 * Email registration screen whose two annotated click handlers both leave it. loginButton only
 * calls finishActivity, and usePhone opens RegisterActivity first. onCreate must set the layout
 * before ButterKnife.bind so the clicked views exist.
 */
package com.talviren.sleepdetector.module.login;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.ActivityBase;

public class EmailRegisterActivity extends ActivityBase {

    @OnClick(R.id.loginButton_emial)
    void loginButton() {
        finishActivity();
    }

    @OnClick(R.id.tv_use_phone)
    void usePhone() {
        // Starts phone registration before calling finishActivity on this screen.
        startActivity(new Intent(this, RegisterActivity.class));
        finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        ButterKnife.bind(this);
    }
}
