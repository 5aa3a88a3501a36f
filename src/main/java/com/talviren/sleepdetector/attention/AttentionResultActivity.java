/*
 * Shows another user, reached by a scanned QR code or passed in the intent, and lets the logged-in
 * user send a follow request. onCreate builds the views and then calls loadUserInfo, which fills
 * the avatar and nickname from a serialized UserDto extra. Next, when a QR string extra is
 * present, loadQrCodeUser asks ApiClient2 for that user through QrCodeUserCallback. The agree
 * button calls addAttention, which sends the request only when attentionUser is set and the user
 * is logged in.
 */
package com.talviren.sleepdetector.attention;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.b.g_2;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.api.ApiClient2;
import com.talviren.sleepdetector.httplib.api.UserManager;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.umeng.a.b_2;

public class AttentionResultActivity extends BaseActivity implements View.OnClickListener {

    private final String tag = "AttentionResultActivity";

    ImageView avatarImageView;
    TextView nicknameTextView;
    private Button agreeButton;
    private String qrCodeString;
    /**
     * loadUserInfo sets it from the intent; addAttention does nothing while it is null.
     */
    UserDto attentionUser;

    private void initViews() {

        TextView titleTextView = (TextView) findViewById(R.id.txtView_general_title);
        titleTextView.setText(getString(R.string.title_attention_result));
        titleTextView.setVisibility(View.VISIBLE);

        findViewById(R.id.back_imageBtn).setOnClickListener(this);

        avatarImageView =(ImageView) findViewById(R.id.img_att_result_avatar);
        nicknameTextView = (TextView) findViewById(R.id.txt_att_result_name);
        agreeButton = (Button) findViewById(R.id.btn_att_result_agree) ;

        agreeButton.setOnClickListener(this);
    }

    private void loadQrCodeUser() {

        qrCodeString = getIntent().getStringExtra("com.talviren.sleepdetector.EXTRAS_QRCODE_STRING");
        // Without a non-empty QR string no lookup is made, and the screen shows only what the user
        // extra provides.
        if (!TextUtils.isEmpty(qrCodeString)) {

            ApiClient2.getInstance()
                    .getUserByQrCode(qrCodeString,
                            new QrCodeUserCallback(AttentionResultActivity.this));
        }
    }

    private void loadUserInfo() {

        attentionUser = (UserDto)
                getIntent().getSerializableExtra("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO");


        // A missing extra leaves the layout's default avatar and name in place.
        if (attentionUser != null) {
            if (!TextUtils.isEmpty(attentionUser.getHeadImg())) {

                // A non-empty image URL is passed on together with a ResultAvatarLoadListener
                // bound to this activity.
                g_2.a().a(
                       attentionUser.getHeadImg(), new ResultAvatarLoadListener(this));

            } else {
                avatarImageView.setImageResource(R.drawable.ic_user_avatar_default);
            }

            String nickName = attentionUser.getNickName();
            // An empty nickname leaves the text view's current text.
            if (!TextUtils.isEmpty(nickName)) {
                nicknameTextView.setText(nickName);
            }
        }
    }

    private void addAttention() {
        b_2.a(this, "friends_add_attention");

        if (attentionUser != null
                && UserManager.getInstance(getApplicationContext()).isLogined()) {

            Log.d(tag, "isLogined");

            int userId = UserManager
                    .getInstance(getApplicationContext()).getUser().getId();

            // The own user id goes as an int and the target user's id as a string; the reply is
            // handled by AddAttentionCallback, which parses it as a BaseResponse.
            ApiClient2.getInstance().addAttention(userId,
                    String.valueOf(attentionUser.getId()), new AddAttentionCallback(
                            AttentionResultActivity.this,
                            AttentionResultActivity.this,
                            BaseResponse.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageBtn:
                back();
                break;
            case R.id.btn_att_result_agree:
                addAttention();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initWindow(this);
        setContentView(R.layout.scan_result_activity);
        initViews();

        loadUserInfo();
        // loadUserInfo runs first, so the user from the intent is on screen before the QR lookup's
        // reply reaches its callback.
        loadQrCodeUser();

    }

}
