/*
 * Lets a logged-in user type a keyword and look up other users to follow. onCreate inflates the
 * layout and calls initViews, which wires the back and search buttons to onClick and the keyword
 * field's editor action to a SearchEditorActionListener. Pressing search trims the field's text
 * into the shared keyword field and then calls searchUser. searchUser sends the request only when
 * that keyword is non-empty and the user is logged in.
 */
package com.talviren.sleepdetector.attention;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.api.ApiClient2;
import com.talviren.sleepdetector.httplib.api.UserManager;
import com.talviren.sleepdetector.util.ActivityCollector;
import com.talviren.sleepdetector.util.ActivityUtils;

public class AttentionAddActivity2 extends BaseActivity implements View.OnClickListener {

    private final String tag = "AttentionAddActivity2";
    private EditText keywordEditText;
    /**
     * Shared between onClick, which fills it from the edit text, and searchUser, which reads it;
     * an entry of only spaces trims to "" and blocks the request.
     */
    String keyword = "";

    private void initViews() {
        keywordEditText = (EditText) findViewById(R.id.search_keyword_edit);

        TextView titleTextView = (TextView) findViewById(R.id.txtView_general_title);
        titleTextView.setText(getString(R.string.title_add_attention));
        titleTextView.setVisibility(View.VISIBLE);

        findViewById(R.id.back_imageBtn).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
        keywordEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    /**
     * 查找用户，仅在已登录时发起请求
     *
     * @return 总是 false
     */
    final boolean searchUser(boolean toDoubt) {

        if (!TextUtils.isEmpty(keyword)
                && UserManager.getInstance(getApplicationContext()).isLogined()) {

            // Registration with ActivityCollector happens only on the path that goes on to search,
            // so a blank keyword or a logged-out user leaves this activity unregistered.
            ActivityCollector.addActivity(this);
            if (UserManager.getInstance(this).isLogined()) {

                ApiClient2.getInstance().searchUser(keyword, new SearchResultCallback(this, toDoubt));
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageBtn:
                back();
                break;

            case R.id.search_button:

                keyword = keywordEditText.getText().toString().trim();
                searchUser(true);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initWindow(this);

        setContentView(R.layout.activity_attentions_add);
        // initViews must follow setContentView because its findViewById calls look up views in
        // that layout.
        initViews();

    }
}
