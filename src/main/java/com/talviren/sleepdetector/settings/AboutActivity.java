/*
 * Settings screen that shows the app version, a second line on the device binding state, and a
 * back button.
 */
package com.talviren.sleepdetector.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.core.UserManager;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.LanguageUtils;
import com.talviren.sleepdetector.util.PreferenceUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = AboutActivity.class.getSimpleName();
    private TextView versionTextView;


    private void showVersionInfo() {
        versionTextView = (TextView) findViewById(R.id.tv_version_info);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.about));
        title.setVisibility(View.VISIBLE);
        findViewById(R.id.ib_back).setOnClickListener(this);
        String version = LanguageUtils.getVersionName(this);

        // The stored "about_bind" preference is shown only for a logged-in user with a non-empty
        // device id. A logged-out user, or an empty id, gets the unbound text.
        if (UserManager.getInstance(this).isLoggedIn()) {
            if (!TextUtils.isEmpty(UserManager.getInstance(this).getUser().getDeviceId())) {
                versionTextView.setText("Restwell V" + version + "\n" + PreferenceUtil.getString(this, "about_bind"));
            } else {
                versionTextView.setText("Restwell V" + version + "\n" + getString(R.string.about_unbind));
            }
        } else {
            versionTextView.setText("Restwell V" + version + "\n" + getString(R.string.about_unbind));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before showVersionInfo, because that method looks up its views
        // by id.
        ActivityUtils.init(this);
        setContentView(R.layout.settings_about);
        showVersionInfo();
    }
}
