/*
 * Lets a logged-in user look up another user by phone number and open that user's result screen.
 * The editor's action key and the search button both trim the input into keywork and then call
 * loadData. loadData hides the keyboard and sends the lookup to UserHttpHelper with a
 * ListAttentionCallback. On success the callback either opens AttentionResultActivity with the
 * found user info and closes this screen, or shows a "none found" toast. On failure it shows the
 * server's message code translated into the current language.
 */
package com.talviren.sleepdetector.module.attention;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.InputMethodUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.WindowUtils;

/**
 * 关注 搜索
 */

public class AttentionAddActivity2 extends ActivityBase implements View.OnClickListener {
    private final String TAG = AttentionAddActivity2.class.getSimpleName();
    /**
     * Holds the trimmed search text; it is written just before each loadData call and read by it,
     * and while it stays empty no request is sent.
     */
    private String keywork = "";
    private EditText mKeyworkEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_attention_add2);

        initView();
    }

    private void initView() {
        mKeyworkEt = (EditText) findViewById(R.id.keywork_et);
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(getString(R.string.attention_menu_add));
        titleTv.setVisibility(View.VISIBLE);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.searchAttentionBtn).setOnClickListener(this);

        // Any editor action, such as the keyboard's search or done key, starts a search; loadData
        // returns false on every path, so the action is never reported as consumed.
        mKeyworkEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                String textStr = exampleView.getText().toString().trim();
                keywork = textStr;
                return loadData(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns without a request, and without hiding the keyboard, when the keyword is empty or the
     * user is not logged in; for example, input "   " trims to "" and stops at the first check.
     */
    private boolean loadData(boolean isFirst) {
        if (TextUtils.isEmpty(keywork)) return false;
        if (!UserManager.getInstance(getApplicationContext()).isLogined()) return false;
        InputMethodUtils.hide(this);

        if (UserManager.getInstance(getApplicationContext()).isLogined()) {
            UserHttpHelper.getInstance().getUserByPhone(keywork, new ListAttentionCallback(isFirst));
        }
        return false;
    }

    /**
     * Turns the lookup response into navigation or a toast; the isFirst argument is not stored.
     */
    private class ListAttentionCallback extends BaseHttpCallback<LoginResponse> {
        public ListAttentionCallback(boolean isFirst) {
            super(getApplicationContext(), LoginResponse.class);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResultSuccess(Object response, LoginResponse data) {
            LoginResponse mUserFriendsDTO = data;
            // A response with no user info means no account matched the phone number, so a toast
            // is shown instead of navigating.
            if (mUserFriendsDTO.getUserInfo() != null){
                //搜索结果
                Intent intent = new Intent(getApplicationContext(), AttentionResultActivity.class);
                // The result screen receives the found user info under this exact extra key
                // string.
                intent.putExtra("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO", mUserFriendsDTO.getUserInfo());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // Finishing after startActivity takes the search screen off the back stack.
                finishActivity();
            }else{
                ToastUtil.showMessage(getApplicationContext(), R.string.attention_add_search_none);
            }
        }

        @Override
        public void onResultFailure(Object errorResponse, LoginResponse data) {
            // The server's message code is mapped to text for the device language before it is
            // shown.
            String showMsg = CodeString.getString(ToolsUtils.getLanguage(AttentionAddActivity2.this), data.getReMsg());
            ToastUtil.showMessage(getApplicationContext(), showMsg);
        }

        @Override
        public void onHttpFinish() {
            super.onHttpFinish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton: {
                finishActivity();
                break;
            }
            case R.id.searchAttentionBtn: {
                // 搜索安全关注好友
                keywork = mKeyworkEt.getText().toString().trim();
                loadData(true);
                break;
            }

            default:
                break;
        }
    }
}
