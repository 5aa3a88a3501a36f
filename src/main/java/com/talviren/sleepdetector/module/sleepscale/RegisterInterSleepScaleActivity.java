/*
 * Shows an intermediate registration screen whose only button opens UpUserInfoActivity, passing on
 * the received user id and the type "register". Every key press is answered with false.
 */
package com.talviren.sleepdetector.module.sleepscale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.talviren.sleepdetector.R;

public class RegisterInterSleepScaleActivity extends Activity {
    private int userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registermaininter);
        // Falls back to -1 when the launching intent has no "id" extra, and that -1 is forwarded
        // unchanged on click.
        userid=getIntent().getIntExtra("id",-1);
        initView();
    }

    private void initView(){
        findViewById(R.id.btn_registerinter_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterInterSleepScaleActivity.this, UpUserInfoActivity.class);
                intent.putExtra("id", userid);
                intent.putExtra("type", "register");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false for every key without calling super.onKeyDown, so the base Activity key
        // handling never runs from here.
        return false;
    }
}
