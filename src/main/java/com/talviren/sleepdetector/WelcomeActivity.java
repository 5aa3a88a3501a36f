/*
 * Runs the splash screen and picks where to go next. onCreate goes full-screen, starts PushService
 * and then branches. A logged-out user is sent to ProductToActivity for a result, a logged-in user
 * without a device id goes to MainActivity, and anyone else has the stored start-page config
 * checked. handleStartPage parses that JSON and uses the first entry's status, time window and
 * counting scheme to decide between StartUpActivity, with an ad image and link, and MainActivity.
 * Both launches are posted one second later on the shared handler, which onDestroy clears.
 */
package com.talviren.sleepdetector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.talviren.sleepdetector.httplib.manager.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.LogUtil;
import com.talviren.sleepdetector.util.PreferenceUtil;
import com.talviren.sleepdetector.util.TimeUtil;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.util.List;

public class WelcomeActivity extends Activity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Result code from ProductToActivity that sends the user on to the main screen;
     * onActivityResult compares it with resultCode, not requestCode.
     */
    public static int REQUEST_CODE_PRODUCT = 10;
    /**
     * Result code that closes the splash without opening any other screen.
     */
    public static int RESULT_FINISH = 11;
    private boolean isLoggedIn = false;
    /**
     * Created in onCreate; goToMain and jumpToUrl post to it, so they work only after onCreate has
     * run.
     */
    private Handler handler;
    
    /**
     * Only the first start-page entry is looked at. Each branch ends in either goToMain or
     * jumpToUrl, so exactly one delayed navigation is queued.
     */
    private void handleStartPage(String currentDate) {
        String startPages = PreferenceUtil.getString(this, "start_pager");
        if (!TextUtils.isEmpty(startPages)) {
            LogUtil.debug(TAG, "json:" + startPages);
            // Any exception not caught below, such as malformed JSON, a null start-page list, or a
            // null status or scheme, deletes the file named by startpager_url. It also clears both
            // stored keys, so later launches skip the ad until the config is stored again.
            try {
                BaseResponse resp = new Gson().fromJson(startPages, BaseResponse.class);
                
                List<BaseResponse.StartPageBean> startPageBeans = resp.getStartPage();
                if (startPageBeans.size() > 0) {
                    // Status "1" turns the ad off outright.
                    if (startPageBeans.get(0).getStatus().equals("1")) {
                        goToMain();
                    } else {
                        BaseResponse.StartPageBean bean = startPageBeans.get(0);
                        try {
                            // Both times get ":00" appended before parsing, and the current epoch
                            // second must lie strictly between them for the ad to be considered.
                            String startTime = bean.getStartTime();
                            String endTime = bean.getEndTime();
                            /**
                             *   拿到一个开始时间和一个结束时间，
                             *   只有当前时间在两个时间之间才展示广告，否则直接进入主页面。
                             *   scheme为0时每次都展示；为1时按天计数；为2时按次数计数，
                             *   计数小于配置值就展示广告，否则进入主页面。
                             */
                        if (System.currentTimeMillis() / 1000 > TimeUtil.parseToSeconds(startTime + ":00")&&System.currentTimeMillis() / 1000 < TimeUtil.parseToSeconds(endTime + ":00")) {
                            String scheme = bean.getScheme();
                            //相差的天数或者时间数
                            int interval = bean.getSchemeValue();
                            //资源地址
                            String url = bean.getUrl();
                            String jumpUrl = bean.getJumpUrl();
                            // Unknown schemes fall to default and go to the main screen.
                            switch (scheme) {
                                case "0":
                                    jumpToUrl(url, jumpUrl);
                                    break;
                                case "2":
                                    // Counts shows across all days and is never reset here. With a
                                    // value of 3, the ad appears on the first three launches
                                    // inside the window, and the main screen from the fourth
                                    // onward.
                                    int time_count = PreferenceUtil.getInt(this, "time_value");
                                    if(time_count < interval){//如果存的值小于配置值，就展示广告，否则进入主页
                                        time_count++;
                                        PreferenceUtil.putInt(this,"time_value",time_count);
                                        jumpToUrl(url, jumpUrl);
                                    } else {
                                        goToMain();
                                    }
                                    break;
                                case "1":
                                    // The first launch on a new date stores that date and resets
                                    // day_value to 0, so the limit applies per day. With a value
                                    // of 2, the ad shows on the first two launches of each date.
                                    if(!currentDate.equals(PreferenceUtil.getString(WelcomeActivity.this, "date_time"))){
                                        PreferenceUtil.putString(WelcomeActivity.this, "date_time", currentDate);
                                        PreferenceUtil.putInt(WelcomeActivity.this, "day_value", 0);
                                    }
                                    int day_count = PreferenceUtil.getInt(this, "day_value");
                                    if(day_count < interval){//如果存的值小于配置值，就展示广告，否则进入主页
                                        day_count++;
                                        PreferenceUtil.putInt(this,"day_value",day_count);
                                        jumpToUrl(url, jumpUrl);
                                    } else {
                                        goToMain();
                                    }
                                    break;
                                default:
                                    goToMain();
                            } 
                        } else {
                            goToMain();
                        }
                    }catch (ParseException e) {
                            e.printStackTrace();
                            LogUtil.debug(TAG, e.getMessage());
                            goToMain();
                    }
                  }
                } else {
                    goToMain();
                }
            }catch (Exception e) {
                //只要出错，就会删除
                new File(PreferenceUtil.getString(this, "startpager_url")).delete();
                LogUtil.info(TAG,"删除成功2"+PreferenceUtil.getString(this, "startpager_url"));
                PreferenceUtil.putString(this, "startpager_url", "");
                PreferenceUtil.putString(this, "start_pager", "");
                goToMain();
            }
        }else {
            goToMain();
        }
    }

    /**
     * Waits one second, then finishes so that Back from the main screen does not return to the
     * splash.
     */
    private void goToMain() {
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }

    /**
     * The resource address travels under the extra "url" and the link under "jumpUrl".
     */
    private void jumpToUrl(final String imgPath, final String url) {
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, StartUpActivity.class);
                intent.putExtra("url", imgPath);
                intent.putExtra("jumpUrl", url);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    private void openProductIntro() {
        Intent intent = new Intent(this, ProductToActivity.class);
        // The result comes back through onActivityResult, which either continues to main or
        // finishes this activity.
        startActivityForResult(intent, REQUEST_CODE_PRODUCT);
        // 设置过渡效果
        overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks read resultCode: 10 leads to the main screen and 11 closes the splash; any
        // other code leaves the splash open.
        if (resultCode == REQUEST_CODE_PRODUCT) {
            goToMain();
        }
        if (resultCode == RESULT_FINISH) {
            finish();
            // 设置过渡效果
            overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ------------生命周期-------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityUtils.addActivity(this);
        setContentView(R.layout.activity_welcome);
        handler = new Handler();
        // The push service is started on every launch, before any navigation decision.
        startService(new Intent(this, PushService.class));
        
        String currentDate = TimeUtil.getCurrentDate();
        isLoggedIn = UserManager.getInstance(getApplicationContext()).isLoggedIn();
        // Logged-out users never reach the start-page logic.
        if (!isLoggedIn) {
            openProductIntro();
        } else {
            if (TextUtils.isEmpty(UserManager.getInstance(getApplicationContext())
                    .getUser().getDeviceId())) {
                goToMain();
            } else {
                handleStartPage(currentDate);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any navigation still pending, so nothing is launched after the splash is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
