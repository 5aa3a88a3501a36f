/*
 * Collects free-text feedback and sends it to the server. initView wires the back icon to finish
 * and the submit text to a handler that checks the content and the login state. It then calls
 * DataHttpHelper.saveFeedBack with the user id, the current date, the locale's country code, an
 * empty email and the text. Submit stays disabled for the whole attempt and is re-enabled on each
 * exit: a failed check, a server failure, or just before the delayed finish after success.
 */
package com.talviren.sleepdetector.module.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 意见反馈
 */

public class FeedBackActivity extends AppCompatActivity {
    private TextView submit;
    private EditText et_content_feedback;
    /**
     * Created with the activity on the main thread; it delays closing after success and re-enables
     * submit from the callbacks.
     */
    private Handler handler = new Handler();

    /**
     * 日期格式转换
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        //返回布局
        findViewById(R.id.iv_back).setOnClickListener(view -> {
            finish();
        });
        et_content_feedback = findViewById(R.id.et_content_feedback);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot send a duplicate while this one is checked
                // or in flight; every early return below turns it back on.
                submit.setEnabled(false);
                String content = et_content_feedback.getEditableText().toString();
                // Only a fully empty string is refused here; text made only of spaces passes this
                // check.
                if (content.equals("")) {
                    showTip(getString(R.string.content_cant_be_empty));
                    submit.setEnabled(true);
                    return;
                }
                // Length counts chars, so exactly 500 is accepted and 501 is refused.
                if (content.length() > 500) {
                    showTip(getString(R.string.cant_more_than_500));
                    submit.setEnabled(true);
                    return;
                }

                // Login is checked before getUserDto is read, because its id is sent as the user.
                if (!UserManager.getInstance(getApplicationContext()).isLogined()) {
                    showTip(getString(R.string.login_failed));
                    submit.setEnabled(true);
                    return;
                }
                //国家编码
                String country = getResources().getConfiguration().locale.getCountry();
                //用户ID
                int UID = UserManager.getInstance(getApplicationContext()).getUserDto().getId();
                //邮箱
                String email = "";

                // The date is formatted with sdf as year-month-day text; the callback is given
                // this activity and BaseResponse as the type to parse into.
                DataHttpHelper.getInstance().saveFeedBack(UID, sdf.format(new Date()), country, email, content, new BaseHttpCallback<BaseResponse>(FeedBackActivity.this, BaseResponse.class) {
                    @Override
                    public void onResultSuccess(Object data, BaseResponse baseResponse) {
                        showTip(getString(R.string.send_success));
                        // Waits 1500 ms so the success toast is seen before the screen closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                submit.setEnabled(true);
                                finish();
                            }
                        }, 1500);

                    }

                    @Override
                    public void onResultFailure(Object data, final BaseResponse baseResponse) {
                        // Shows the server's message and makes submit tappable again so the user
                        // can retry.
                        showTip(baseResponse.getReMsg());
                        handler.post(()->
                                submit.setEnabled(true));
                    }
                });
            }
        });
    }

    /**
     * The toast uses the application context rather than the activity.
     */
    private void showTip(String successcontentfeedback) {
        ToastUtil.showMessage(getApplicationContext(),successcontentfeedback);
    }


}
