/*
 * Shows one day's sleep report from a DataDayDto passed in through newInstance, together with a
 * live clock panel and an article image carousel. onCreate reads the argument, picks an image
 * variant from the report's day of month and a clock caption set from today's day, and maps the
 * system language onto LG. onCreateView inflates the layout once, binds and fills the report views
 * through initWidget and setData, and builds the carousel through readResponese. A background
 * thread from setAlarmData posts message 1 each second so the handler redraws the clock, while
 * message 0 re-posts itself every five seconds to turn the carousel until isStoped is set.
 * sleepPercent fills stage shares that the wake time and removeNotData read later, and the heart
 * and breath list builders replace the raw arrays, which initSuggest must read first.
 */
package com.talviren.sleepdetector.module.home.detail;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.adapter.HealthPlanAdapter;
import com.talviren.sleepdetector.adapter.MyPagerAdapter;
import com.talviren.sleepdetector.httplib.dto.DataDayDto;
import com.talviren.sleepdetector.httplib.dto.HealthBean;
import com.talviren.sleepdetector.httplib.dto.ImageBean;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.module.ArticleActivtiy;
import com.talviren.sleepdetector.module.FragmentBase;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.view.ListViewD;
import com.talviren.sleepuilib.linechart.FillLineChart;
import com.talviren.sleepuilib.linechart.LineChart;
import com.talviren.sleepuilib.linechart.LineHisCell;
import com.talviren.sleepuilib.linechart.LineHisData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Also serves as the carousel's page listener. Page positions are reduced modulo the image count,
 * so the pager can start near Integer.MAX_VALUE / 2 and still map every position to a real
 * article.
 */
public class DateChildFragment extends FragmentBase implements ViewPager.OnPageChangeListener {
    private final String TAG = "DateChildFragment";

    /**
     * Values for LG, set once in onCreate by getSySLanguages. The clock handler reads them to
     * choose a background image per language, and LANGUAGE_OTHER also blanks the clock's time
     * texts.
     */
    private final static int LANGUAGE_CHINA = 0x00;//中国
    private final static int LANGUAGE_HK = 0x01;//台湾、香港
    private final static int LANGUAGE_JP = 0x02;//日本
    private final static int LANGUAGE_OTHER = 0x03;//其他

    /**
     * Argument key under which newInstance stores the serialized DataDayDto and onCreate reads it
     * back.
     */
    private static final String EXTRAS_DATA_DAY_DTO = "com.talviren.sleepdetector.EXTRAS_DATA_DAY_DTO";
    /**
     * 心率、呼吸曲线图片
     */
    private ImageView iv_child_breathe;
    private ImageView iv_child_heart;
    /**
     * Holds the inflated tree across onCreateView calls. Inflating with attachToRoot set to true
     * returns the root, so this is the new ScrollView. A non-null value means the views are
     * already bound and filled.
     */
    View rootView = null;
    int spintCount = 0;
    /**
     * Index of the carousel dot that is currently enabled. It starts at 0 because readResponese
     * enables the first dot. onPageSelected disables this dot before it stores the new index.
     */
    private int lastPosition = 0;
    /**
     * Report for the shown day. It is assigned in onCreate before getDataTime reads its date, and
     * is not replaced afterwards.
     */
    private DataDayDto mDataDayDto = null;
    /**
     * Heart and breath points taken from every tenth array slot and cleaned into range by
     * initHeartRateList and initBreathRateList. setData hands them to the fill line charts.
     */
    private List<Integer> mHeartRateList = new ArrayList<Integer>();
    private List<Integer> mBreathRateList = new ArrayList<Integer>();
    /**
     * First hold the day's raw arrays, which initSuggest reads. The rate list builders then
     * replace them with cleaned clones, or set them to null when the report has no array.
     */
    private int[] breathRateAry = null;
    private int[] hearRateAry = null;
    private String[] suggests = new String[6];
    /**
     * Set by onPause and onDestroy and cleared by onResume. While it is true, the carousel message
     * does not post itself again.
     */
    private boolean isStoped = false;
    /**
     * Integer means of the cleaned heart and breath points, with their running sums. Both are
     * reset to zero each time a list is built.
     */
    private int averageBreath = 0;
    private int averageHeart = 0;
    private int sumBreath = 0;
    private int sumHeart = 0;
    /**
     * Report views and charts, bound in initWidget and filled once by setData.
     */
    private FillLineChart mHeartFillLineChart;
    private FillLineChart mBreathFillLineChart;
    private LineChart mLineChart;
    private TextView mSleepLenStar;
    private TextView mSleepHeartRate;
    private TextView mSleepBreathRate;
    private TextView mSleepDeep;
    private TextView mSleepLen;
    private TextView mSleepTimeTv;//睡眠时长（几时几分）
    private TextView mSleepDeepPercentTv;
    private TextView mSleepLightPercentTv;
    private TextView mSleepBeginPercentTv;
    private TextView mSleepWakePercentTv;
    private TextView mSleepDeepTimeTv;
    private TextView tv_mSleepDeepTimeTv;
    private TextView mSleepLightTimeTv;
    private TextView mSleepBeginTimeTv;
    private TextView mSleepWakeTimeTv;
    private TextView mSleepChartDeepTimetv;
    private TextView mSleepHeartRateTvs;
    private TextView mSleepBreathRateTvs;
    private TextView mSleepTrunCount;
    private TextView tv_mSleepTrunCount;
    private TextView mSleepScore;
    private TextView tv_mSleepScore;
    private TextView mSleepSuggest;
    /**
     * One of the LANGUAGE_ constants, chosen by getSySLanguages.
     */
    private int LG;
    /**
     * Clock captions for the current day. The handler indexes them 0 to 11 by two-hour band, so
     * the chosen string array needs at least twelve entries.
     */
    private String[] alarmtextArray;

    /**
     * Stage shares as fractions of 1, rounded to two places by sleepPercent. They stay 0 when the
     * report has no stage array. removeNotData treats a share of 0 as a stage that never occurred.
     */
    double mWakeSleepPercent;
    double mBeginSleepPercent;
    double mLightSleepPercent;
    double mDeepSleepPercent;
    //睡眠时钟控件
    private TextView tv_mAlarmTime;
    private TextView tv_mAlarmTimetext;
    private TextView tv_mAlarmTimeName;
    private TextView tv_mAlarmTimecontenttext;
    private ImageView iv_mAlarmView;
    private ImageView iv_clockcontent;
    private TextView tv_clock_text1;
    private TextView tv_clock_text2;
    private TextView tv_clock_textcontent;
    /**
     * Header and detail rows whose visibility initWidget sets from the language code.
     */
    private RelativeLayout layout_home_child_datatop;
    private RelativeLayout layout_home_child_alarmtop;
    private LinearLayout layout_sleep_deep_time;
    private LinearLayout layout_sleep_light_time;
    private LinearLayout layout_sleep_trun_count;
    //横向滑动
    private LinearLayout point_group;
    /**
     * Carousel views, bound in readResponese. viewPager and imageViews stay null until
     * readResponese runs with BleApplication.isVisible set. onResume checks imageViews before it
     * starts the timer.
     */
    private ViewPager viewPager;
    private TextView tvTitleText;
    private ArrayList<ImageView> imageViews;
    private ListViewD healthList;
    /**
     * Current hour (0 to 23) and minute. The thread from setAlarmData writes them each second, and
     * the handler reads them when message 1 arrives.
     */
    private int mHour;
    private int mMinute;
    /**
     * Hour last drawn on the clock panel. -1 never matches a real hour, so the first message 1
     * always draws the background and captions.
     */
    private int lHour = -1;
    /**
     * Image variant from 0 to 14, picked in getDataTime. setData maps it to one pair of heart and
     * breath pictures.
     */
    private int typeInt;
    /**
     * Health plan entries collected by setData. The same list instance is passed to
     * HealthPlanAdapter in readResponese, after setData has filled it on first creation.
     */
    private List<HealthBean> healthBeans = new ArrayList<>();
    private HealthPlanAdapter healAdapter;
    /**
     * Articles from the application's data bean. For position p, the carousel image, title and
     * click target all come from entry p modulo the list size.
     */
    private List<ImageBean.DataBean.ListBean> list;
    /**
     * Opaque white in ARGB. initSuggest applies it to labels whose values are out of range.
     */
    private int evaluateColor = 0xFFFFFFFF;

    /**
     * Wraps the report in the argument bundle so that it is restored with the fragment. onCreate
     * expects these arguments to be present.
     */
    public static DateChildFragment newInstance(DataDayDto dataDayDto) {
        DateChildFragment reportFragment = new DateChildFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(EXTRAS_DATA_DAY_DTO, dataDayDto);
        reportFragment.setArguments(mBundle);
        return reportFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first creation binds the views and fills the data once. Later calls reuse the cached
        // tree, which keeps its texts, charts and carousel without redoing the work.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_home_child_fragment,
                    new ScrollView(getActivity()), true);
            // initWidget binds and fills the report views. Its setData call fills healthBeans
            // before readResponese builds the adapter and the carousel. The two empty strings
            // passed to readResponese are equal, so this call saves nothing.
            initWidget();
            // May start a network request whose response later calls readResponese again, which
            // rebuilds the carousel.
            getImage();
            readResponese("", "");
        } else {
            // A view can have only one parent. The cached tree is therefore removed from its old
            // container before it is returned; adding it again otherwise throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment came from newInstance. The report must
        // be read before getDataTime uses its date, and getSySLanguages must run before any clock
        // message reads LG.
        mDataDayDto = (DataDayDto) getArguments().getSerializable(EXTRAS_DATA_DAY_DTO);
        getDataTime();
        getSySLanguages();
    }

    /**
     * Maps the code from ConditionsUtils.getLanguages onto LG. TW and HK share one value, and any
     * code other than CN, TW, HK or JP becomes LANGUAGE_OTHER.
     */
    private void getSySLanguages() {
        String language = ConditionsUtils.getLanguages();
        if (language.equals("CN")) {//中国
            LG = LANGUAGE_CHINA;
        } else if (language.equals("TW") || language.equals("HK")) {//台湾、香港
            LG = LANGUAGE_HK;
        } else if (language.equals("JP")) {//日本
            LG = LANGUAGE_JP;
        } else {
            LG = LANGUAGE_OTHER;
        }
    }

    /**
     * Picks typeInt from the report's day of month and alarmtextArray from today's day of month,
     * so the two can differ when an older report is shown.
     */
    private void getDataTime() {
        Date dt = new Date();
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dt);
        int day = rightNow.get(Calendar.DAY_OF_MONTH);
        // An empty report date falls back to today's day. Otherwise the date must split on '-'
        // into at least three parts, with a numeric third part. Example: a third part of 17 gives
        // 17 % 15 = 2, days 15 and 30 both give 0, and day 31 is forced to 5 instead of 1.
        if (!"".equals(mDataDayDto.getDate())) {
            //根据传过来的日期选择图片类型，31号固定使用类型5
            String[] getDate = mDataDayDto.getDate().split("-");
            int dateDay = Integer.parseInt(getDate[2]);
            if (dateDay == 31) {
                typeInt = 5;
            } else {
                typeInt = dateDay % 15;
            }
        } else {
            if (day == 31) {
                typeInt = 5;
            } else {
                typeInt = day % 15;
            }
        }
        //根据当天日期切换时钟文字
        if (day == 31) {
            alarmtextArray = getResources().getStringArray(R.array.alarm_text3);
        } else {
            // Today's day modulo 5 picks one of five caption sets. Day 31 would give 1, but it is
            // forced to alarm_text3, the same set as days 2, 7, 12 and so on. Example: day 23
            // gives 3, which selects alarm_text4.
            switch (day % 5) {
                case 0:
                    alarmtextArray = getResources().getStringArray(R.array.alarm_text1);
                    break;
                case 1:
                    alarmtextArray = getResources().getStringArray(R.array.alarm_text2);
                    break;
                case 2:
                    alarmtextArray = getResources().getStringArray(R.array.alarm_text3);
                    break;
                case 3:
                    alarmtextArray = getResources().getStringArray(R.array.alarm_text4);
                    break;
                case 4:
                    alarmtextArray = getResources().getStringArray(R.array.alarm_text5);
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the carousel loop before the handler's queue is emptied.
        isStoped = true;
        // 清除图片内存缓存
        ImageLoader.getInstance().clearMemoryCache();
        // A null token removes every pending message. This stops both the carousel loop and any
        // clock updates that the background thread has already queued.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel stops after its next tick. The clock thread keeps posting message 1 while
        // the fragment stays added.
        isStoped = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStoped = false;
        // Restarts the carousel only when readResponese built images and no message 0 is pending,
        // so resuming does not start a second loop.
        if (imageViews != null && !imageViews.isEmpty() && !handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, 5000);
        }

    }

    /**
     * Created on the thread that constructs the fragment, normally the main thread, so its
     * messages run there. Message 1 redraws the clock from mHour and mMinute. Message 0 moves the
     * carousel one page forward and posts itself again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The time text is rewritten on every message, with the minute padded to two
                    // digits: hour 5 and minute 7 show 5:07. LANGUAGE_OTHER shows no time.
                    int h = mHour;
                    if (LG == LANGUAGE_OTHER) {
                        tv_mAlarmTime.setText("");
                    } else {
                        if (mMinute < 10) {
                            tv_mAlarmTime.setText(h + ":0" + mMinute);
                        } else {
                            tv_mAlarmTime.setText(h + ":" + mMinute);
                        }
                    }
                    // The background and captions are redrawn only when the hour changes. Hours
                    // pair into two-hour bands, each with its own image, caption strings and
                    // alarmtextArray index: hours 1-2 use index 1, hours 3-4 use index 2, and so
                    // on up to hours 21-22 with index 11. Example: at 05:07 the band is 5-6, which
                    // gives the _4 resources and alarmtextArray[3].
                    if(h!=lHour){
                        lHour = h;
                        switch (h) {
                            case 1:
                            case 2:
                                // Each band picks a background per language: CN uses the plain
                                // image, HK the _ct variant and JP the jp_ variant. Other
                                // languages use the en_ variant and also clear both time texts.
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_2);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_2));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_2_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_2));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_2);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_2));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_2);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                // The name and caption texts are set for every language, so other
                                // languages still show them while their time texts stay blank.
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_2));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[1]);
                                break;
                            case 3:
                            case 4:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_3);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_3));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_3_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_3));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_3);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_3));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_3);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_3));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[2]);
                                break;
                            case 5:
                            case 6:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_4);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_4));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_4_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_4));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_4);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_4));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_4);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_4));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[3]);
                                break;
                            case 7:
                            case 8:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_5);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_5));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_5_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_5));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_5);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_5));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_5);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_5));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[4]);
                                break;
                            case 9:
                            case 10:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_6);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_6));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_6_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_6));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_6);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_6));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_6);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_6));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[5]);
                                break;
                            case 11:
                            case 12:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_7);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_7));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_7_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_7));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_7);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_7));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_7);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_7));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[6]);
                                break;
                            case 13:
                            case 14:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_8);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_8));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_8_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_8));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_8);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_8));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_8);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_8));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[7]);
                                break;
                            case 15:
                            case 16:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_9);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_9));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_9_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_9));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_9);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_9));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_9);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_9));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[8]);
                                break;
                            case 17:
                            case 18:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_10);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_10));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_10_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_10));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_10);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_10));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_10);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_10));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[9]);
                                break;
                            case 19:
                            case 20:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_11);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_11));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_11_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_11));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_11);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_11));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_11);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_11));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[10]);
                                break;
                            case 21:
                            case 22:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_12);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_12));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_12_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_12));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_12);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_12));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_12);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_12));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[11]);
                                break;
                            // Hours 23 and 0 form the band that wraps past midnight. It uses the
                            // _1 resources and alarmtextArray[0].
                            case 23:
                            case 24:
                            case 0:
                                switch (LG){
                                    case LANGUAGE_CHINA://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_1);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_1));
                                        break;
                                    case LANGUAGE_HK://中文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_1_ct);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_1));
                                        break;
                                    case LANGUAGE_JP://日文范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_jp_1);
                                        tv_mAlarmTimetext.setText(getResources().getString(R.string.datealarmtext_timetext_1));
                                        break;
                                    case LANGUAGE_OTHER://其他范围
                                        iv_mAlarmView.setImageResource(R.mipmap.bg_alarmview_en_1);
                                        tv_mAlarmTime.setText("");
                                        tv_mAlarmTimetext.setText("");
                                        break;
                                }
                                tv_mAlarmTimeName.setText(getResources().getString(R.string.datealarmtext_timename_1));
                                tv_mAlarmTimecontenttext.setText("" + alarmtextArray[0]);
                                break;

                            default:
                                break;
                        }
                    }
                    break;
                case 0:
                    // Moves one page forward. onPageSelected reads positions modulo the image
                    // count, so no wrap-around is applied here.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    // isStoped ends the loop at the next tick after onPause or onDestroy. onResume
                    // clears the flag and posts message 0 again when a carousel exists.
                    if (!isStoped) {
                        handler.sendEmptyMessageDelayed(0, 5000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Requests article data only while nothing has been saved under band_image. Once a non-empty
     * response body is stored, later views skip the request.
     */
    private void getImage() {
        final String value = UtilSharedPreference.getStringValue(getContext(), "band_image");
        if (!TextUtils.isEmpty(value)) {
            return;
        }
        // Chooses the rid query value from the language code: 1 for CN, 18 for TW or HK, and the
        // default 4 for JP and every other code.
        String language = ConditionsUtils.getLanguages();
        int rid = 4;//日本及其他

        if (language.equals("CN")) {
            rid = 1;//中国 中文
        } else if (language.equals("TW") || language.equals("HK")) {
            rid = 18;// 台湾、香港

        } else if (language.equals("JP")) {
            //日本
        }
        // The base address comes from the sleepdetector.news system property, with a built-in
        // default. The request is an empty form POST, sent asynchronously.
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(System.getProperty("sleepdetector.news", "http://news.vendor.example") + "/GLA1/article/gars?rid=" + rid)
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged. The carousel keeps whatever readResponese
                // already built from the application's data bean.
                Log.e("20171031", "HTTP_LOCATION onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // The body is read on OkHttp's callback thread, then handed to the handler so that
                // readResponese touches views on the main thread. isAdded skips the call if the
                // fragment has left its activity in the meantime.
                String content = response.body().string();
                handler.post(() -> {
                    if (isAdded()) {
                        readResponese(value, content);
                    }
                });
            }
        });
    }

    /**
     * Stores value1 under band_image when it differs from value. Then, only while
     * BleApplication.isVisible is set, it shows the health plan list and builds the carousel. The
     * stored text is not parsed here; the carousel reads its articles from the application's data
     * bean. Each run rebuilds the images and dots from scratch.
     */
    private void readResponese(final String value, final String value1) {
        if (!value.equals(value1)) {
            UtilSharedPreference.saveString(getContext(), "band_image", value1);
        }
        if (BleApplication.isVisible
        ) {
            // The health plan stub is inflated on the first pass only, and the inflated view is
            // hidden right away. Once the stub has been replaced by its layout, the lookup returns
            // null and the guard skips it. The list found afterwards is bound to healthBeans.
            if (ToolsUtils.getLanguage(getActivity()) != 2) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.health_plan);
                if (viewStub != null)
                    viewStub.inflate().setVisibility(View.GONE);
                healthList = (ListViewD) rootView.findViewById(R.id.health_lsit);
                healAdapter = new HealthPlanAdapter(getActivity(), healthBeans);
                healthList.setAdapter(healAdapter);
            }
            rootView.findViewById(R.id.view_pager_layout).setVisibility(View.VISIBLE);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            point_group = (LinearLayout) rootView.findViewById(R.id.ll_guide_point_group);
            tvTitleText = (TextView) rootView.findViewById(R.id.tv_title);
            ImageBean.DataBean dataBean = BleApplication.getApplication().getDataBean();
            // A missing bean or an empty article list leaves the carousel area visible, with no
            // pages and no timer.
            if (dataBean != null && dataBean.getList().size() != 0) {
                list = dataBean.getList();
                imageViews = new ArrayList<>();
                //只有一张图时隐藏小圆点
                if (list.size() <= 1) {
                    point_group.setVisibility(View.INVISIBLE);
                } else {
                    point_group.setVisibility(View.VISIBLE);
                }
                // Removes the dots from an earlier pass so that a rebuild does not add a second
                // set.
                point_group.removeAllViews();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Builds one page per article: a centre-cropped image loaded from the article's
                // path, a click handler that opens ArticleActivtiy with the article id, and a
                // matching dot.
                for (int i = 0; i < list.size(); i++) {
                    final ImageView iv = new ImageView(getActivity());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(params);
                    final ImageBean.DataBean.ListBean listBean = list.get(i);
                    //加载文章图片
                    ImageLoader.getInstance().displayImage(listBean.getArticle().getAppath(), iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ArticleActivtiy.class);
                            intent.putExtra("aid", listBean.getArticle().getAid());
                            // With NEW_TASK and CLEAR_TOP, if the article activity is already in
                            // the task, the activities above it are cleared instead of a new copy
                            // being stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    imageViews.add(iv);
                    //创建指示点
                    View pointView = new View(getActivity());
                    // Each dot is 6 dp square. All dots except the first get a left margin of 18,
                    // given in raw pixels rather than dp.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DpToPxUtils.dip2px(getActivity(), 6.0F), DpToPxUtils.dip2px(getActivity(), 6.0F));
                    if (i != 0)
                        llp.leftMargin = 18;
                    pointView.setLayoutParams(llp);
                    pointView.setBackgroundResource(R.drawable.point_bg);
                    if (i == 0) {
                        //默认选中第一个
                        pointView.setEnabled(true);
                    } else {
                        pointView.setEnabled(false);
                    }
                    // 给线性布局添加点
                    point_group.addView(pointView);
                }
                MyPagerAdapter mAdapter = new MyPagerAdapter(getActivity(), imageViews);
                viewPager.setAdapter(mAdapter);
                viewPager.setOnPageChangeListener(this);
                // Starts near the middle of the int range, at a multiple of the image count, so
                // the first article is shown and the user can swipe far in either direction.
                // Example: Integer.MAX_VALUE / 2 is 1073741823. With 4 images, 1073741823 % 4 = 3,
                // so centerNum is 1073741820, and 1073741820 % 4 = 0.
                int num = Integer.MAX_VALUE / 2;
                int centerNum = num - (Integer.MAX_VALUE / 2) % imageViews.size();
                viewPager.setCurrentItem(centerNum);
                // The start page's title uses the same modulo mapping as onPageSelected, so it
                // belongs to the first article.
                String s = list.get(centerNum % imageViews.size()).getArticle().getAtitle();
                tvTitleText.setText(s);
                point_group.getChildAt(centerNum % imageViews.size()).setEnabled(true);
                // Any pending tick is removed before a new one is scheduled, so the second pass
                // through readResponese does not double the carousel speed.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    /**
     * Binds the report and clock views and sets their visibility from the language. It then fills
     * them through setData and starts the clock thread and the water animation. setData uses the
     * views bound above, so it must stay after the lookups.
     */
    private void initWidget() {
        View viewGone = (View) rootView.findViewById(R.id.layout_sleep_clock);
        // The sleep clock block appears only on the data page or while isVisible is set, and then
        // only when getLanguagesInt returns 2 or less.
        if (BleApplication.isInDataPage || BleApplication.isVisible) {
            if (ConditionsUtils.getLanguagesInt() > 2) {
                viewGone.setVisibility(View.GONE);
            } else {
                viewGone.setVisibility(View.VISIBLE);
            }
        } else {
            viewGone.setVisibility(View.GONE);
        }
        iv_clockcontent = (ImageView) rootView.findViewById(R.id.iv_homechild_clockcontent);
        tv_clock_text1 = (TextView) rootView.findViewById(R.id.tv_homechild_clock_text1);
        tv_clock_text2 = (TextView) rootView.findViewById(R.id.tv_homechild_clock_text2);
        layout_home_child_datatop = (RelativeLayout) rootView.findViewById(R.id.layout_home_child_datatop);
        layout_home_child_alarmtop = (RelativeLayout) rootView.findViewById(R.id.layout_home_child_alarmtop);
        layout_sleep_deep_time = (LinearLayout) rootView.findViewById(R.id.layout_sleep_deep_time);
        layout_sleep_light_time = (LinearLayout) rootView.findViewById(R.id.layout_sleep_light_time);
        layout_sleep_trun_count = (LinearLayout) rootView.findViewById(R.id.layout_sleep_trun_count);

        // CN, TW and HK show the alarm header and the deep, light and turn-count rows. JP and
        // other languages show the data header instead and hide those rows. Only the other
        // languages also hide the second clock text.
        String language = ConditionsUtils.getLanguages();
        if (language.equals("CN")) {//中国
            tv_clock_text2.setVisibility(View.VISIBLE);
            layout_home_child_datatop.setVisibility(View.GONE);
            layout_home_child_alarmtop.setVisibility(View.VISIBLE);
            layout_sleep_deep_time.setVisibility(View.VISIBLE);
            layout_sleep_light_time.setVisibility(View.VISIBLE);
            layout_sleep_trun_count.setVisibility(View.VISIBLE);
        } else if (language.equals("TW") || language.equals("HK")) {//台湾、香港
            tv_clock_text2.setVisibility(View.VISIBLE);
            layout_home_child_datatop.setVisibility(View.GONE);
            layout_home_child_alarmtop.setVisibility(View.VISIBLE);
            layout_sleep_deep_time.setVisibility(View.VISIBLE);
            layout_sleep_light_time.setVisibility(View.VISIBLE);
            layout_sleep_trun_count.setVisibility(View.VISIBLE);

        } else if (language.equals("JP")) {//日本
            tv_clock_text2.setVisibility(View.VISIBLE);
            layout_home_child_datatop.setVisibility(View.VISIBLE);
            layout_home_child_alarmtop.setVisibility(View.GONE);
            layout_sleep_deep_time.setVisibility(View.GONE);
            layout_sleep_light_time.setVisibility(View.GONE);
            layout_sleep_trun_count.setVisibility(View.GONE);

        } else {
            tv_clock_text2.setVisibility(View.GONE);
            layout_home_child_datatop.setVisibility(View.VISIBLE);
            layout_home_child_alarmtop.setVisibility(View.GONE);
            layout_sleep_deep_time.setVisibility(View.GONE);
            layout_sleep_light_time.setVisibility(View.GONE);
            layout_sleep_trun_count.setVisibility(View.GONE);
        }
        tv_clock_textcontent = (TextView) rootView.findViewById(R.id.tv_homechild_clock_textcontent);
        iv_child_breathe = (ImageView) rootView.findViewById(R.id.iv_homechild_breathe);
        iv_child_heart = (ImageView) rootView.findViewById(R.id.iv_homechild_heart);
        mSleepSuggest = (TextView) rootView.findViewById(R.id.sleep_suggest);
        mSleepLenStar = (TextView) rootView.findViewById(R.id.sleepLenStar);
        mSleepHeartRate = (TextView) rootView.findViewById(R.id.sleepHeartRate);
        mSleepBreathRate = (TextView) rootView.findViewById(R.id.sleepBreathRate);
        mSleepLen = (TextView) rootView.findViewById(R.id.sleepLen);
        mSleepDeep = (TextView) rootView.findViewById(R.id.sleepDeep);

        mSleepDeepPercentTv = (TextView) rootView.findViewById(R.id.sleep_deep_percent_tv);
        mSleepLightPercentTv = (TextView) rootView.findViewById(R.id.sleep_light_percent_tv);
        mSleepBeginPercentTv = (TextView) rootView.findViewById(R.id.sleep_begin_percent_tv);
        mSleepWakePercentTv = (TextView) rootView.findViewById(R.id.sleep_wake_percent_tv);

        mSleepHeartRateTvs = (TextView) rootView.findViewById(R.id.sleep_heart_rate_tv);
        mHeartFillLineChart = (FillLineChart) rootView.findViewById(R.id.sleep_heart_fillLineChart);
        mSleepBreathRateTvs = (TextView) rootView.findViewById(R.id.sleep_breath_rate_tv);
        mBreathFillLineChart = (FillLineChart) rootView.findViewById(R.id.sleep_breath_fillLineChart);

        mSleepChartDeepTimetv = (TextView) rootView.findViewById(R.id.sleep_chart_deep_time_tv);
        mSleepLightTimeTv = (TextView) rootView.findViewById(R.id.sleep_light_time_tv);
        mSleepBeginTimeTv = (TextView) rootView.findViewById(R.id.sleep_begin_time_tv);
        mSleepWakeTimeTv = (TextView) rootView.findViewById(R.id.sleep_wake_time_tv);
        mSleepTimeTv = (TextView) rootView.findViewById(R.id.sleep_time_tv);
        mLineChart = (LineChart) rootView.findViewById(R.id.sleep_lineChart);
        //主页时钟数据
        tv_mAlarmTime = (TextView) rootView.findViewById(R.id.tv_homechild_time);
        tv_mAlarmTimecontenttext = (TextView) rootView.findViewById(R.id.tv_homechild_contenttext);
        tv_mAlarmTimeName = (TextView) rootView.findViewById(R.id.tv_homechild_timename);
        tv_mAlarmTimetext = (TextView) rootView.findViewById(R.id.tv_homechild_timetext);
        iv_mAlarmView = (ImageView) rootView.findViewById(R.id.iv_homechild_contentalarm);
        //数据页面数据
        mSleepTrunCount = (TextView) rootView.findViewById(R.id.sleep_trun_count_tv);
        tv_mSleepTrunCount = (TextView) rootView.findViewById(R.id.sleepdata_trun_count_tv);
        mSleepDeepTimeTv = (TextView) rootView.findViewById(R.id.sleep_deep_time_tv);
        tv_mSleepDeepTimeTv = (TextView) rootView.findViewById(R.id.sleepdata_deep_time_tv);
        mSleepScore = (TextView) rootView.findViewById(R.id.sleep_score_tv);
        tv_mSleepScore = (TextView) rootView.findViewById(R.id.sleepdata_score_tv);
        //展示数据
        setData();
        setAlarmData();

        // The cast works only if anim_water is an animation-list drawable. start then runs its
        // frame loop.
        ImageView tv_water = (ImageView) rootView.findViewById(R.id.iv_homechild_contentwater);
        tv_water.setImageResource(R.drawable.anim_water);
        AnimationDrawable drawable = (AnimationDrawable) tv_water.getDrawable();
        drawable.start();
    }

    /**
     * Starts a thread that, while the fragment is added, reads the current hour and minute into
     * mHour and mMinute and posts message 1 once a second. When the fragment is removed, isAdded
     * turns false and the loop ends within about a second.
     */
    private void setAlarmData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // One thread is started per bound view tree, because initWidget runs only when
                // rootView is first created.
                while (DateChildFragment.this.isAdded()) { // ends with the page
                    Date dt = new Date();
                    Calendar rightNow = Calendar.getInstance();
                    rightNow.setTime(dt);
                    mHour = rightNow.get(Calendar.HOUR_OF_DAY);
                    mMinute = rightNow.get(Calendar.MINUTE);
                    // Checked again because the fragment may have been removed between the loop
                    // test and the post.
                    if(DateChildFragment.this.isAdded()){
                        handler.sendEmptyMessage(1);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Builds a Spanned with the unit letters shown two steps smaller. For example, hour 7 and
     * minute 25 give 7h25min, with h and min each wrapped twice in small tags.
     */
    private Spanned getFormatTime(int hour, int minute) {
        return Html.fromHtml(hour + "<small><small>h</small></small>" + minute + "<small><small>min</small></small>");
    }

    /**
     * Fills the sleep_time_text resource, passing hour and minute as its two format arguments.
     */
    private String getFormatTimeOfChart(int hour, int minute) {
        return (getActivity().getResources().getString(R.string.sleep_time_text, hour, minute));
    }

    /**
     * Order matters. initSuggest must read the raw arrays before the two rate lists are built,
     * because building them rewrites those arrays. sleepPercent must run before the wake time and
     * before initLineChartData, which
     * read the percent fields through removeNotData.
     */
    private void setData() {

        // With no report, nothing is filled and the views keep their layout defaults.
        if (mDataDayDto != null) {
            hearRateAry = mDataDayDto.getHeartRateAry();
            breathRateAry = mDataDayDto.getBreathRateAry();
            initSuggest();
            initHeartRateList();
            initBreathRateList();
            int[] stages = mDataDayDto.getSleepStages();
            // Without stages, the four percent fields stay 0. The wake time below then shows zero
            // hours and minutes, and initLineChartData skips its loop.
            if (stages != null) {
                sleepPercent(stages);
            }

            // Each non-empty category suggestion becomes one health plan item, in the fixed order
            // life, sport, food, beauty, mentality, sleep. On first creation healAdapter is still
            // null here, because readResponese creates it later with this same list.
            DataDayDto.SuggestBean suggest = mDataDayDto.getSuggest();
            if (suggest != null) {
                System.out.println("bean:" + suggest.toString());

                tv_clock_textcontent.setText("" + suggest.getTimeSuggest());
                if (!TextUtils.isEmpty(suggest.getLifeSuggestc()))
                    healthBeans.add(new HealthBean(suggest.getLifeSuggestc(), R.string.life, R.drawable.daily_life));
                if (!TextUtils.isEmpty(suggest.getSportSuggestc()))
                    healthBeans.add(new HealthBean(suggest.getSportSuggestc(), R.string.sport, R.drawable.sport_icon));
                if (!TextUtils.isEmpty(suggest.getFoodSuggestc()))
                    healthBeans.add(new HealthBean(suggest.getFoodSuggestc(), R.string.food, R.drawable.food_icon));
                if (!TextUtils.isEmpty(suggest.getBeautySuggestc()))

                    healthBeans.add(new HealthBean(suggest.getBeautySuggestc(), R.string.beauty, R.drawable.beauty));
                if (!TextUtils.isEmpty(suggest.getFeelSuggestc()))
                    healthBeans.add(new HealthBean(suggest.getFeelSuggestc(), R.string.mentality, R.drawable.mentality));
                if (!TextUtils.isEmpty(suggest.getSleepSuggestc()))
                    healthBeans.add(new HealthBean(suggest.getSleepSuggestc(), R.string.sleep, R.drawable.sleep_icon));
                if (healAdapter != null)
                    healAdapter.notifyDataSetChanged();
            }
            // Derives the minutes in each stage from the DTO's integer percentages; wake is the
            // remainder, clamped at 0 when the three sum past 100. Example: 430 minutes with deep
            // 20, light 45 and begin 15 gives a total of 7h10min and wake 20. Deep is 86 minutes
            // (1h26), light is 193.5 rounded half up to 194 (3h14), and begin is 64.5 rounded to
            // 65 (1h5).
            int sleepMinutesSpan = mDataDayDto.getSleepLen();
            int deepSleepPercent = mDataDayDto.getDeepSleep();
            int lightSleepPercent = mDataDayDto.getLightSleep();
            int beginSleepPercent = mDataDayDto.getBeginSleep();
            int wakepercent = 100 - deepSleepPercent - lightSleepPercent - beginSleepPercent;
            if (wakepercent < 0) wakepercent = 0;
            //将睡眠时间分钟数转化为小时分钟数
            int sleeptimehour = sleepMinutesSpan / 60;
            int sleeptimemunite = sleepMinutesSpan % 60;
            mSleepTimeTv.setText("" + getFormatTime(sleeptimehour, sleeptimemunite));
            //计算深睡时间 deepSleeMinutesSpan
            int deepSleeMinutesSpan = intScale(sleepMinutesSpan * deepSleepPercent / 100.0);
            int deepSleepHour = deepSleeMinutesSpan / 60;
            int deepSleepMinute = deepSleeMinutesSpan % 60;
            mSleepDeepTimeTv.setText(getFormatTime(deepSleepHour, deepSleepMinute));
            tv_mSleepDeepTimeTv.setText(getFormatTime(deepSleepHour, deepSleepMinute));
            mSleepChartDeepTimetv.setText("" + getFormatTimeOfChart(deepSleepHour, deepSleepMinute));
            //计算浅睡时间 lightSleeMinutesSpan
            int lightSleeMinutesSpan = intScale(sleepMinutesSpan * lightSleepPercent / 100.0);
            int lightSleepHour = lightSleeMinutesSpan / 60;
            int lightSleepMinute = lightSleeMinutesSpan % 60;
            mSleepLightTimeTv.setText("" + getFormatTimeOfChart(lightSleepHour, lightSleepMinute));
            //计算入睡时间 beginSleeMinutesSpan
            int beginSleeMinutesSpan = intScale(sleepMinutesSpan * beginSleepPercent / 100.0);
            int beginSleepHour = beginSleeMinutesSpan / 60;
            int beginSleepMinute = beginSleeMinutesSpan % 60;
            mSleepBeginTimeTv.setText("" + getFormatTimeOfChart(beginSleepHour, beginSleepMinute));
            //计算清醒时间
            int wakeSleepSpan = intScale(mWakeSleepPercent * sleepMinutesSpan);
            int wakeSleepPercentHour = wakeSleepSpan / 60;
            int wakeSleepPercentMinute = wakeSleepSpan % 60;
            mSleepWakeTimeTv.setText("" + getFormatTimeOfChart(wakeSleepPercentHour, wakeSleepPercentMinute));
            //显示睡眠评分
            mSleepScore.setText("" + String.valueOf(mDataDayDto.getScore()));
            tv_mSleepScore.setText("" + String.valueOf(mDataDayDto.getScore()));
            //显示翻身次数
            mSleepTrunCount.setText(getActivity().getResources().getString(R.string.sleep_trun_count, mDataDayDto.getTrunAllcnt()));
            tv_mSleepTrunCount.setText(getActivity().getResources().getString(R.string.sleep_trun_count, mDataDayDto.getTrunAllcnt()));
            //计算百分比
            mSleepWakePercentTv.setText(getActivity().getResources().getString(R.string.sleep_time_percent, wakepercent));
            mSleepBeginPercentTv.setText(getActivity().getResources().getString(R.string.sleep_time_percent, beginSleepPercent));
            mSleepLightPercentTv.setText(getActivity().getResources().getString(R.string.sleep_time_percent, lightSleepPercent));
            mSleepDeepPercentTv.setText(getActivity().getResources().getString(R.string.sleep_time_percent, deepSleepPercent));
            // Integer means of the cleaned points built earlier in this method, or 0 when the
            // report had no array.
            mSleepHeartRateTvs.setText(String.valueOf(averageHeart));
            mSleepBreathRateTvs.setText(String.valueOf(averageBreath));
            //心率曲线数据
            mHeartFillLineChart.setList(mHeartRateList);
            //最大值
            mHeartFillLineChart.setMaxValue(120);
            //最小值
            mHeartFillLineChart.setMinValue(10);
            //上方正常范围
            mHeartFillLineChart.setHightValue(100);
            //下方正常范围
            mHeartFillLineChart.setLowValue(50);
            // Breath chart bounds: 0 to 40 overall, with 12 to 24 as the normal band.
            mBreathFillLineChart.setList(mBreathRateList);
            mBreathFillLineChart.setMaxValue(40);
            mBreathFillLineChart.setMinValue(0);
            mBreathFillLineChart.setHightValue(24);
            mBreathFillLineChart.setLowValue(12);
            //根据typeInt选择心率、呼吸图片
            switch (typeInt) {
                // getDataTime keeps typeInt between 0 and 14, so one of these fifteen picture
                // pairs is set; case k uses file number k + 1.
                case 0:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_01);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_01);
                    break;
                case 1:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_02);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_02);
                    break;
                case 2:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_03);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_03);
                    break;
                case 3:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_04);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_04);
                    break;
                case 4:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_05);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_05);
                    break;
                case 5:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_06);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_06);
                    break;
                case 6:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_07);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_07);
                    break;
                case 7:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_08);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_08);
                    break;
                case 8:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_09);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_09);
                    break;
                case 9:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_10);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_10);
                    break;
                case 10:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_11);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_11);
                    break;
                case 11:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_12);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_12);
                    break;
                case 12:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_13);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_13);
                    break;
                case 13:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_14);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_14);
                    break;
                case 14:
                    iv_child_heart.setImageResource(R.mipmap.line_heart_15);
                    iv_child_breathe.setImageResource(R.mipmap.line_breath_15);
                    break;

                default:
                    break;
            }
            // Runs after sleepPercent, because the chart's removeNotData reads the percent fields.
            // setClockData then places the sleep-time marker.
            initLineChartData();
            setClockData();
        }
    }

    /**
     * Rounds the report's HH:mm sleep time to a half hour and picks the clock caption, range text
     * and marker image for it. Minutes under 15 become :00, 15 to 44 become :30, and 45 or more
     * move to the next full hour. So 23:50 becomes hour 24 and uses the same image as 00:00.
     */
    private void setClockData() {
        String sleepString = mDataDayDto.getSleepTime();
        // An empty sleep time leaves the clock panel untouched. Otherwise the text must split on
        // ':' into two numeric parts.
        if (sleepString.isEmpty()) return;
        String[] sleepTimeString = sleepString.split(":");
        int sleepHour = Integer.parseInt(sleepTimeString[0]);
        int sleepMinute = Integer.parseInt(sleepTimeString[1]);
        if (sleepMinute >= 15) {
            if (sleepMinute > 14 && sleepMinute < 45) {
                sleepMinute = 30;
            } else if (sleepMinute > 44) {
                sleepHour++;
                sleepMinute = 0;
            }
        } else {
            sleepMinute = 0;
        }
        //8-11点按7点处理，12-21点按22点处理，分钟归零
        if (sleepHour > 7 && sleepHour < 12) {
            sleepHour = 7;
            sleepMinute = 0;
        } else if (sleepHour > 11 && sleepHour < 22) {
            sleepHour = 22;
            sleepMinute = 0;
        }
        // Examples: 09:20 rounds to 9:30 and then collapses to 7:00, which shows icon 15. 21:10
        // becomes 22:00. 06:50 becomes 7:00. Hour 23 with minute 30 uses icon 19.
        switch (sleepHour) {
            case 0://23-1
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_1));
                tv_clock_text2.setText("23:00-01:00");
                // After rounding, only minutes 0 and 30 reach these inner switches, so each hour
                // has one image per half hour.
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_1);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_2);
                        break;
                }
                break;
            // Hours 1 and 2 share the 01:00-03:00 caption but have their own images. The same
            // pattern holds for 3-4 and 5-6.
            case 1://1-3
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_2));
                tv_clock_text2.setText("01:00-03:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_3);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_4);
                        break;
                }
                break;
            case 2:
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_2));
                tv_clock_text2.setText("01:00-03:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_5);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_6);
                        break;
                }
                break;
            case 3://3-5
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_3));
                tv_clock_text2.setText("03:00-05:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_7);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_8);
                        break;
                }
                break;
            case 4:
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_3));
                tv_clock_text2.setText("03:00-05:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_9);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_10);
                        break;
                }
                break;
            case 5://5-7
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_4));
                tv_clock_text2.setText("05:00-07:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_11);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_12);
                        break;
                }
                break;
            case 6:
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_4));
                tv_clock_text2.setText("05:00-07:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_13);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_14);
                        break;
                }
                break;
            case 7://7-11点统一使用同一张图片
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_4));
                tv_clock_text2.setText("05:00-07:00");
                iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_15);
                break;
            case 22://21-23
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_5));
                tv_clock_text2.setText("21:00-23:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_16);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_17);
                        break;
                }
                break;
            case 23:
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_1));
                tv_clock_text2.setText("23:00-01:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_18);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_19);
                        break;
                }
                break;
            case 24:
                tv_clock_text1.setText(getResources().getString(R.string.dateclocktext_timename_1));
                tv_clock_text2.setText("23:00-01:00");
                switch (sleepMinute) {
                    case 0:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_1);
                        break;
                    case 30:
                        iv_clockcontent.setImageResource(R.mipmap.icon_alarmbg_2);
                        break;
                }
                break;
        }

    }

    /**
     * Counts stage codes 1, 2 and 3 into begin, light and deep. Code 0 and any other value count
     * only toward wake, which is whatever remains of 1. Example: 100 stages with 20 ones, 45 twos
     * and 15 threes give 0.2, 0.45 and 0.15, leaving a wake share of about 0.2 in double
     * arithmetic. An empty array divides 0.0 by 0.0, and BigDecimal rejects the resulting NaN with
     * NumberFormatException.
     */
    private void sleepPercent(int[] stages) {
        int begin = 0;
        int light = 0;
        int deep = 0;
        for (int i = 0; i < stages.length; i++) {
            switch (stages[i]) {
                case 0://清醒
                    break;
                case 1://轻睡
                    begin++;
                    break;
                case 2://中睡
                    light++;
                    break;
                case 3://深睡
                    deep++;
                    break;
                default:
                    break;
            }
        }
        mBeginSleepPercent = doubleScale(begin * 1.0 / (stages.length * 1.0));
        mLightSleepPercent = doubleScale(light * 1.0 / (stages.length * 1.0));
        mDeepSleepPercent = doubleScale(deep * 1.0 / (stages.length * 1.0));
        mWakeSleepPercent = 1 - (mBeginSleepPercent + mLightSleepPercent + mDeepSleepPercent);
    }

    /**
     * Rounds half up to two decimals. new BigDecimal(double) keeps the exact binary value, so
     * 0.125 becomes 0.13, but 0.145, which is stored just below its decimal value, becomes 0.14.
     */
    public double doubleScale(double value) {
        BigDecimal bg = new BigDecimal(value);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Rounds half up to a whole number, using the exact binary value of the double: 193.5 gives
     * 194, 2.4 gives 2, and -2.5 gives -3.
     */
    public int intScale(double value) {
        BigDecimal bg = new BigDecimal(value);
        return bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }


    /**
     * Colours out-of-range labels with evaluateColor and sets the sleep suggestion text, falling
     * back to the nice_sleep string when the report has none. The three V strings must be
     * non-null, since equals is called on each.
     */
    private void initSuggest() {

        String sleepSuggest = mDataDayDto.getSleepSuggest();

        String sleepLenStarV = mDataDayDto.getSleepLenStarV();
        String sleepLenV = mDataDayDto.getSleepLenV();
        String deepSleepV = mDataDayDto.getDeepSleepV();
        int breathCount = 0;

        // Checks only every tenth slot of the raw arrays, before initBreathRateList and
        // initHeartRateList write cleaned values back. A missing array is skipped, and so is a 0,
        // which is no reading.
        for (int i = 0; breathRateAry != null && i < breathRateAry.length; i += 10) {
            // A breath sample counts as abnormal when it is 1 to 5 or above 30. A heart sample
            // counts as abnormal when it is 1 to 44 or above 120. Example: a 600-slot array is
            // checked at 60 positions, and six or more abnormal samples colour the label.
            boolean isN = breathRateAry[i] != 0 && breathRateAry[i] < 6;//呼吸小于6
            boolean isP = breathRateAry[i] > 30;//呼吸大于30
            if (isN | isP) {
                breathCount++;
            }
        }
        int heartCount = 0;
        for (int i = 0; hearRateAry != null && i < hearRateAry.length; i += 10) {
            boolean isH = hearRateAry[i] != 0 && hearRateAry[i] < 45;//心跳小于45
            boolean isL = hearRateAry[i] > 120;//心跳大于120
            if (isH | isL) {
                heartCount++;
            }
        }
        if (breathCount > 5) {//异常呼吸采样数大于5
            mSleepBreathRate.setTextColor(evaluateColor);
        }
        if (heartCount > 5) {//异常心率采样数大于5
            mSleepHeartRate.setTextColor(evaluateColor);
        }
        // Only the exact string "0" marks the star, length and deep-sleep labels. Any other string
        // leaves their colour as laid out.
        if (sleepLenStarV.equals("0")) {
            mSleepLenStar.setTextColor(evaluateColor);
        }
        if (sleepLenV.equals("0")) {
            mSleepLen.setTextColor(evaluateColor);
        }
        if (deepSleepV.equals("0")) {
            mSleepDeep.setTextColor(evaluateColor);
        }
        if (TextUtils.isEmpty(sleepSuggest)) {
            mSleepSuggest.setText(getResources().getString(R.string.nice_sleep));
        } else {
            mSleepSuggest.setText(sleepSuggest);
        }
    }

    /**
     * Turns the per-minute stage array into hourly groups of five-minute cells for the line chart,
     * starting the minute clock at the report's sleep time. Each hour gets one LineHisData. Within
     * an hour, stages are summed until the minute ends a five-minute block (4, 9, ... 59) or the
     * data runs out, and the integer average becomes one cell.
     */
    private void initLineChartData() {
        List<LineHisData> list = new ArrayList<LineHisData>();

        int[] stages = mDataDayDto.getSleepStages();


        String wakeUpTime = mDataDayDto.getWakeUpTime();
        String sleetime = mDataDayDto.getSleepTime();
        ToolsUtils.getTime(wakeUpTime, sleetime);//获取睡眠时长

        Calendar cal = Calendar.getInstance();
        LineHisData tempHisData = null;
        // Parsing HH:mm sets only the hour and minute, on the epoch day. Adding minutes below
        // rolls past midnight normally, so 23:59 plus one minute is 00:00. A time that does not
        // parse clears the chart and returns.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            Date date = dateFormat.parse(mDataDayDto.getSleepTime());
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
            mLineChart.setHisDatas(null);
            return;
        }

        // With no stage array, the group list stays empty and the chart receives it that way.
        if (stages != null) {
            int lastHour = -1;
            int lastValue = 0;
            int value = 0;
            // stat counts the stages in the open cell and value holds their sum. Both reset when a
            // cell closes.
            for (int i = 0, stat = 0; i < stages.length; i++) {

                int h = cal.get(Calendar.HOUR_OF_DAY);
                int m = cal.get(Calendar.MINUTE);
                // A new group starts whenever the hour changes. It is labelled with the full wake
                // time if the hour matches the wake hour, else with the full sleep time if it
                // matches the sleep hour, else with the zero-padded hour. The wake check comes
                // first when both hours are equal. Both times need a numeric part before ':'.
                if (h != lastHour) {
                    tempHisData = new LineHisData();
                    String s2, s3;
                    int h2, h3;
                    s2 = wakeUpTime.split(":")[0];
                    s3 = sleetime.split(":")[0];
                    h2 = Integer.parseInt(s2);
                    h3 = Integer.parseInt(s3);
                    if (h2 == h) {
                        tempHisData.setName(wakeUpTime);
                    } else if (h3 == h) {
                        tempHisData.setName(sleetime);
                    } else {
                        tempHisData.setName(String.format("%02d", h));
                    }

                    tempHisData.setHisCells(new ArrayList<LineHisCell>());
                    list.add(tempHisData);
                    lastHour = h;
                }
                // Minute 59 always closes a cell, so no cell spans two hour groups. Example:
                // sleeping at 23:47 with stages 1, 1, 2 closes a cell at minute 49 with (1+1+2)/3
                // = 1 at cell time 9, in the group named by the sleep time. The next cell starts
                // at 23:50.
                value += stages[i];
                stat++;
                //每5分钟或最后一个数据取一次平均值
                if ((((m + 1) % 5 == 0) || i == stages.length - 1) && stat != 0) {
                    LineHisCell temp = new LineHisCell();
                    // m / 5 gives the block index, 0 to 11, within the hour.
                    temp.setTime(m / 5);
                    // The average is floored, so stages 0, 1, 1 give 0. removeNotData may replace
                    // the average with the previous cell's value.
                    lastValue = removeNotData(lastValue, (value / stat));
                    temp.setValue(lastValue);
                    tempHisData.getHisCells().add(temp);

                    value = 0;
                    stat = 0;
                }
                cal.add(Calendar.MINUTE, 1);
            }
        }

        mLineChart.setHisDatas(list);
    }

    /**
     * Keeps a plotted stage only if that stage occurs in the stage shares; otherwise it repeats
     * lastValue, which starts at 0 for the first cell. This matters because a floored average can
     * name a stage that never occurred. Example: stages 0 and 2 average to 1; with no code 1 at
     * all, mBeginSleepPercent is 0, so the previous value is drawn. A stage with under half a
     * percent rounds to 0.00 in sleepPercent and is treated the same way. Values outside 0 to 3
     * pass through.
     */
    private int removeNotData(int lastValue, int value) {

        int re = 0;

        switch (value) {
            case 0://清醒状态
                re = value;
                if (mWakeSleepPercent == 0) {
                    re = lastValue;
                }
                break;
            case 1://浅睡
                re = value;
                if (mBeginSleepPercent == 0) {
                    re = lastValue;
                }
                break;
            case 2://中睡
                re = value;
                if (mLightSleepPercent == 0) {
                    re = lastValue;
                }
                break;
            case 3://深睡
                re = value;
                if (mDeepSleepPercent == 0) {
                    re = lastValue;
                }
                break;
            default:
                re = value;
                break;
        }
        return re;
    }

    /**
     * Resets the list, sums and array field, then samples every tenth heart value from a clone and
     * cleans each point into range. Zeros are filled from the previous point, and values below 45
     * or above 100 are pulled back using the previous point. The day's array needs at least one
     * element, since the first point is read without a size check.
     */
    private void initHeartRateList() {
        mHeartRateList.clear();
        hearRateAry = null;
        averageHeart = 0;
        sumHeart = 0;
        if (mDataDayDto.getHeartRateAry() == null) {
            return;
        }
        // A copy, so the cleaned values written back below leave the day's raw samples as they are.
        hearRateAry = mDataDayDto.getHeartRateAry().clone();
        // Samples positions 0, 10, 20, and so on: a 95-slot array gives 10 points.
        for (int i = 0; i < hearRateAry.length; i += 10) {
            mHeartRateList.add(hearRateAry[i]);

        }
        //第一个值单独处理
        if (mHeartRateList.get(0) == 0) {//第一个数是0 设置一个平均值
            mHeartRateList.set(0, 67);
        }
        // With three or more points, the first is brought into range from the second. If the
        // second is 45 to 99 it is copied; otherwise a first value below 45 becomes 45 + second %
        // 10, and one above 100 becomes 85 + second % 10. With one or two points, the first keeps
        // its raw value or 67.
        if (mHeartRateList.size() > 2) {
            if (mHeartRateList.get(0) < 45) {
                if (mHeartRateList.get(1) >= 45 && mHeartRateList.get(1) < 100) {
                    mHeartRateList.set(0, mHeartRateList.get(1));
                } else {
                    mHeartRateList.set(0, 45 + (mHeartRateList.get(1) % 10));
                }
            }
            if (mHeartRateList.get(0) > 100) {
                if (mHeartRateList.get(1) >= 45 && mHeartRateList.get(1) < 100) {
                    mHeartRateList.set(0, mHeartRateList.get(1));
                } else {
                    mHeartRateList.set(0, 85 + (mHeartRateList.get(1) % 10));
                }
            }
        }
        // Each later point is checked in order against the already cleaned previous point. After
        // this loop, points 1 onward lie between 45 and 100, and so does point 0 when there are
        // three or more points.
        for (int i = 1; i < mHeartRateList.size(); i++) {
            if (mHeartRateList.get(i) == 0) {//为0时根据前一个值补齐
                // A zero becomes the previous point plus or minus its remainder mod 5: plus on
                // even indices, minus on odd ones. Example: a previous point of 72 gives 74 at
                // index 4 and 70 at index 3.
                mHeartRateList.set(i, (int) (mHeartRateList.get(i - 1) + Math.pow(-1, i) * (mHeartRateList.get(i - 1) % 5)));
            }

            // Below 45: copy the previous point if it is 45 to 99, else use 45 + previous % 10, so
            // a previous 100 gives 45. Above 100: copy the previous point if it is 45 to 100, else
            // use 85 + previous % 10.
            if (mHeartRateList.get(i) < 45) {
                if (mHeartRateList.get(i - 1) >= 45 && mHeartRateList.get(i - 1) < 100) {
                    mHeartRateList.set(i, mHeartRateList.get(i - 1));
                } else {
                    mHeartRateList.set(i, 45 + (mHeartRateList.get(i - 1) % 10));
                }
            }
            if (mHeartRateList.get(i) > 100) {
                if (mHeartRateList.get(i - 1) >= 45 && mHeartRateList.get(i - 1) <= 100) {
                    mHeartRateList.set(i, mHeartRateList.get(i - 1));
                } else {
                    mHeartRateList.set(i, 85 + (mHeartRateList.get(i - 1) % 10));
                }
            }
        }
        // Writes the cleaned points back over positions 0, 10, 20, ... of the copy of
        // getHeartRateAry.
        for (int i = 0; i < mHeartRateList.size(); i++) {
            int k = i * 10;
            if (k < hearRateAry.length) {
                hearRateAry[k] = mHeartRateList.get(i);
            }
            sumHeart += mHeartRateList.get(i);
        }
        // Integer mean over the cleaned points: 60, 70 and 75 sum to 205 and give 68.
        averageHeart = sumHeart / mHeartRateList.size();
    }

    /**
     * Same cleaning as initHeartRateList, with breath bounds. A first zero becomes 14, later zeros
     * become the previous point plus or minus its remainder mod 2, and values outside 6 to 30 are
     * pulled back using the previous point. The day's array also needs at least one sample.
     */
    private void initBreathRateList() {
        mBreathRateList.clear();
        breathRateAry = null;
        averageBreath = 0;
        sumBreath = 0;
        if (mDataDayDto.getBreathRateAry() == null) {
            return;
        }
        // Cloned so that writing the cleaned points back leaves the report's own breath array
        // unchanged.
        breathRateAry = mDataDayDto.getBreathRateAry().clone();
        // Samples positions 0, 10, 20, and so on: a 600-slot array gives 60 points.
        for (int i = 0; i < breathRateAry.length; i += 10) {
            mBreathRateList.add(breathRateAry[i]);
        }

        if (mBreathRateList.get(0) == 0) {//第一个数是0 设置一个平均值
            mBreathRateList.set(0, 14);
        }
        // With three or more points, the first is fixed from the second. If the second is 6 to 29
        // it is copied; otherwise a first value under 6 becomes 6 + second % 6, and one above 30
        // becomes 25 + second % 5.
        if (mBreathRateList.size() > 2) {
            if (mBreathRateList.get(0) < 6) {
                if (mBreathRateList.get(1) >= 6 && mBreathRateList.get(1) < 30) {
                    mBreathRateList.set(0, mBreathRateList.get(1));
                } else {
                    mBreathRateList.set(0, 6 + (mBreathRateList.get(1) % 6));
                }
            }
            if (mBreathRateList.get(0) > 30) {
                if (mBreathRateList.get(1) >= 6 && mBreathRateList.get(1) < 30) {
                    mBreathRateList.set(0, mBreathRateList.get(1));
                } else {
                    mBreathRateList.set(0, 25 + (mBreathRateList.get(1) % 5));
                }
            }
        }
        for (int i = 1; i < mBreathRateList.size(); i++) {
            if (mBreathRateList.get(i) == 0) {
                // Example: a previous point of 17 is odd, so a zero becomes 18 at an even index
                // and 16 at an odd one. An even previous point is copied unchanged.
                mBreathRateList.set(i, (int) (mBreathRateList.get(i - 1) + Math.pow(-1, i) * (mBreathRateList.get(i - 1) % 2)));
            }
            // Out-of-range repairs copy a previous point of 6 to 29. Otherwise low values become 6
            // + previous % 6 (6 to 11) and high values become 25 + previous % 5 (25 to 29), so
            // every point from index 1 ends between 6 and 30.
            if (mBreathRateList.get(i) < 6) {
                if (mBreathRateList.get(i - 1) >= 6 && mBreathRateList.get(i - 1) < 30) {
                    mBreathRateList.set(i, mBreathRateList.get(i - 1));
                } else {
                    mBreathRateList.set(i, 6 + (mBreathRateList.get(i - 1) % 6));
                }
            }
            if (mBreathRateList.get(i) > 30) {
                if (mBreathRateList.get(i - 1) >= 6 && mBreathRateList.get(i - 1) < 30) {
                    mBreathRateList.set(i, mBreathRateList.get(i - 1));
                } else {
                    mBreathRateList.set(i, 25 + (mBreathRateList.get(i - 1) % 5));
                }
            }
        }
        // Writes the cleaned points back into every tenth slot of the copy of getBreathRateAry,
        // then averages with integer division.
        for (int i = 0; i < mBreathRateList.size(); i++) {
            int k = i * 10;
            if (k < breathRateAry.length) {
                breathRateAry[k] = mBreathRateList.get(i);
            }
            sumBreath += mBreathRateList.get(i);
        }
        // Example: points 14, 16 and 18 give a mean of 16.
        averageBreath = sumBreath / mBreathRateList.size();
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Maps the large pager position back to an article index, shows that article's title, and
     * moves the enabled dot from lastPosition to the new index. Example: with 4 images, position
     * 1073741821 gives index 1.
     */
    @Override
    public void onPageSelected(int i) {
        int sum = i % imageViews.size();
        String pageTitle = list.get(sum).getArticle().getAtitle();
        tvTitleText.setText(pageTitle);
        point_group.getChildAt(sum).setEnabled(true);
        point_group.getChildAt(lastPosition).setEnabled(false);
        lastPosition = sum;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
