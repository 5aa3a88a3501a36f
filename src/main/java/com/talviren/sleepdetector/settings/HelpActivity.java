/*
 * Shows a static help layout whose only action is the back button, which closes the screen.
 * ButterKnife.bind runs after setContentView so that the back button's listener is found in that
 * layout.
 */
package com.talviren.sleepdetector.settings;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.util.ActivityUtils;

public class HelpActivity extends BaseActivity {

    @OnClick(R.id.back_button)
    void backBtnClickListener() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);
        setContentView(2130903077);
        ButterKnife.bind(this);
    }
}
