/*
 * Shows an about screen whose main text is the app version followed by one extra line. That line
 * depends on the login state. initView runs once from onCreate and fills the title, back button
 * and text, and onClick handles only the back button.
 */
package com.talviren.sleepdetector.module.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.utils.WindowUtils;

/**
 * @description: 关于界面
 */
public class AboutActivity extends ActivityBase implements View.OnClickListener {
    private final String TAG = AboutActivity.class.getSimpleName();

    private TextView tvAboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window setup runs before setContentView so it applies when the layout is first
        // drawn.
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_about);

        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        tvAboutText = findViewById(R.id.tv_about_text);

        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(getString(R.string.about));
        titleTv.setVisibility(View.VISIBLE);
        // The back button shares this activity's onClick, which finishes the screen.
        findViewById(R.id.backButton).setOnClickListener(this);


        String version = ToolsUtils.getVersion(this);
        // The stored "about_bind" preference text is used only when a user is logged in and that
        // user's device id is non-empty. Being logged in with an empty device id, or logged out,
        // both show the company string instead.
        if (UserManager.getInstance(this).isLogined()) {
            if (!TextUtils.isEmpty(UserManager.getInstance(this).getUserDto().getDeviceId())) {
                String aboutValue = UtilSharedPreference.getStringValue(this, "about_bind");
                tvAboutText.setText("ElroRel V" + version + "\n" + aboutValue);
            } else {
                tvAboutText.setText("ElroRel V" + version + "\n" + getString(R.string.company));
            }
        } else {
            tvAboutText.setText("ElroRel V" + version + "\n" + getString(R.string.company));
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                // Any other clicked view falls to the default case and is ignored.
                finishActivity();
                break;
            default:
                break;
        }
    }

}
