package com.talviren.sleepdetector;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.base.BaseActivity;

/**
 * Email registration screen. The login button only closes it, and the other button switches to
 * phone registration.
 */
public class EmailRegisterActivity extends BaseActivity {

    @OnClick(R.id.login_Button_email_register)
    void loginButton() {
        closeActivity();
    }

    @OnClick(R.id.change_phone_register)
    void usePhone() {
        // Starts phone registration before calling closeActivity on this screen.
        startActivity(new Intent(this, RegisterActivity.class));
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        ButterKnife.bind(this);
    }
}
