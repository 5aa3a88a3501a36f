/*
 * Shows one user's name and avatar and lets the logged-in user follow them with the agree button.
 * The user comes either as a serialized UserDto in the launch intent or from a server lookup of a
 * user id read from a scanned QR string. The shared dto field holds whichever user was filled in
 * last, and addAttention sends that user, so the button does nothing until one of the two sources
 * has filled it. An invalid QR string, or a failed lookup, closes the screen.
 */
package com.talviren.sleepdetector.module.attention;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.ActivityBase;
import com.talviren.sleepdetector.utils.CodeString;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description :扫描二维码后的结果界面<br>
 */
public class AttentionResultActivity extends ActivityBase implements View.OnClickListener {

    private final String TAG = "AttentionResultActivity";

    private String resultStr;
    /**
     * User whose id addAttention sends; stays null until it is set from the intent extra or by
     * ListAttentionCallback after a lookup reply.
     */
    private UserDto dto;
    private Button agreeBtn;
    private ImageView mHeadImg;
    private TextView mNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucentWindow(this);
        setContentView(R.layout.activity_attention_qr_add);
        // Views must be bound before either loader runs, since both write into mHeadImg and
        // mNameTv.
        initView();
        initSearchDate();
        initQrDate();
    }

    private void initView() {
        TextView mTitleTv = (TextView) findViewById(R.id.titleTv);
        mTitleTv.setText(getString(R.string.friend_ask));
        mTitleTv.setVisibility(View.VISIBLE);
        findViewById(R.id.backButton).setOnClickListener(this);
        mHeadImg = (ImageView) findViewById(R.id.userHeadImg);
        mNameTv = (TextView) findViewById(R.id.userNameTv);
        agreeBtn = (Button) findViewById(R.id.agreeButton);
        agreeBtn.setOnClickListener(this);
    }

    /**
     * 获取二维码生成的结果
     */
    private void initQrDate() {
        resultStr = getIntent().getStringExtra("com.talviren.sleepdetector.EXTRAS_QRCODE_STRING");
        // A missing or empty QR extra skips this step, so a launch that carries only a user object
        // is not closed.
        if (!TextUtils.isEmpty(resultStr)) {
            // Whenever the marker occurs, its length (8 characters) is cut from the front and the
            // rest trimmed. For example, "elrorel 1024" becomes "1024".
            if (resultStr.contains("elrorel")) {
                resultStr = resultStr.substring("elrorel".length()).trim();
            }
            // matches() needs the whole string to be digits and the length check caps it at six,
            // so "1024" is looked up while "1234567" or "12a" gets the not-a-friend-code toast and
            // the screen closes.
            Pattern pattern = Pattern.compile("[0-9]{1,}");
            Matcher matcher = pattern.matcher(resultStr);
            if (matcher.matches() && resultStr.length() < 7) {
                // The reply goes to ListAttentionCallback, which fills dto and the views.
                UserHttpHelper.getInstance().getUserById(resultStr, new ListAttentionCallback());
            }else {
                ToastUtil.showMessage(this, getString(R.string.text_not_friendcode));
                finish();
            }
        }
    }

    /**
     * 获取通讯录搜索结果
     */
    private void initSearchDate() {
        dto = (UserDto) getIntent().getSerializableExtra("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO");
        if (dto == null) {
            return;
        }
        // With no avatar URL the round placeholder is shown at once; otherwise the image loads
        // asynchronously and DpToPxUtils rounds it before display, with the same placeholder on
        // failure or a null bitmap.
        if (!TextUtils.isEmpty(dto.getHeadImg())) {
            ImageLoader.getInstance().loadImage(dto.getHeadImg(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mHeadImg.setImageResource(R.drawable.test_round_head);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(loadedImage == null){
                        mHeadImg.setImageResource(R.drawable.test_round_head);
                    }else {
                        mHeadImg.setImageBitmap(DpToPxUtils.toRoundBitmap(loadedImage));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            mHeadImg.setImageResource(R.drawable.test_round_head);
        }

        String nickName = dto.getNickName();
        // An empty nickname leaves the layout's default text in place.
        if (!TextUtils.isEmpty(nickName)) {
            mNameTv.setText(nickName);
        }
    }

    /**
     * 添加好友请求
     */
    private void addAttention() {
        // The analytics event fires on every tap, before the checks, so it counts attempts rather
        // than completed follows.
        MobclickAgent.onEvent(this, "friends_add_attention");
        // With no user there is nothing to follow; this also covers a tap made before the QR
        // lookup has replied.
        if (dto == null) {
            return;
        }

        // When nobody is logged in the tap ends here with no message.
        if(UserManager.getInstance(this.getApplicationContext()).isLogined()){
            Log.d(TAG, "isLogined");
            // The follower is the logged-in user, and the target's numeric id is sent as a string.
            int myId = UserManager.getInstance(this.getApplicationContext()).getUserDto().getId();

            UserHttpHelper.getInstance().addAttention(myId, String.valueOf(dto.getId()), new BaseHttpCallback<BaseResponse>(this, BaseResponse.class) {
                @Override
                public void onResultSuccess(Object t, BaseResponse bean) {
                    Log.d(TAG, "添加关注成功");
                    ToastUtil.showMessage(getApplicationContext(), getString(R.string.attention_add_successed));
                    finish();
                }

                @Override
                public void onResultFailure(Object t, BaseResponse bean) {
                    Log.d(TAG, "添加关注失败：" + bean.getReMsg());
                    // The server's reMsg is passed with the current language to
                    // CodeString.getString and the result is toasted; the screen stays open so the
                    // tap can be repeated.
                    ToastUtil.showMessage(getApplicationContext(), CodeString.getString(ToolsUtils.getLanguage(AttentionResultActivity.this), bean.getReMsg()));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finishActivity();
                break;
            case R.id.agreeButton:
                addAttention();
                break;
            default:
                break;

        }
    }

    /**
     * Handles the reply to the QR id lookup: on success it shows the returned user and stores it
     * in dto for addAttention, and on either kind of failure it closes the screen.
     */
    private class ListAttentionCallback extends BaseHttpCallback<LoginResponse> {
        public ListAttentionCallback() {
            super(AttentionResultActivity.this, LoginResponse.class);
        }


        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResultSuccess(Object t, LoginResponse bean) {
            // dto is replaced even when the reply has no user, which leaves the follow button
            // inert while the views keep what they showed before.
            dto = bean.getUserInfo();
            if(dto != null){
                String nickName = dto.getNickName();
                if (!TextUtils.isEmpty(nickName)) {
                    mNameTv.setText(nickName);
                }else {
                    // An empty nickname clears the label, so no earlier name stays next to this
                    // user's avatar.
                    mNameTv.setText("");
                }
                // An empty URL shows test_head, while a load failure or null bitmap below shows
                // test_round_head.
                if (TextUtils.isEmpty(dto.getHeadImg())) {
                    mHeadImg.setImageResource(R.drawable.test_head);
                } else {
                    ImageLoader.getInstance().loadImage(dto.getHeadImg(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            mHeadImg.setImageResource(R.drawable.test_round_head);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(loadedImage == null){
                                mHeadImg.setImageResource(R.drawable.test_round_head);
                            }else {
                                mHeadImg.setImageBitmap(DpToPxUtils.toRoundBitmap(loadedImage));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
            }



        }

        @Override
        public void onResultFailure(Object t, LoginResponse bean) {
            // Both a server-reported failure here and a transport failure below close the screen.
            finishActivity();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            finishActivity();
        }

        @Override
        public void onHttpFinish() {
            super.onHttpFinish();
        }
    }
}
