/*
 * Shows a weekly sleep report. A chosen day is moved back to the Sunday that starts its week, and
 * that date is sent with the user id to the week-data request. The returned DataWeekDto in
 * mWeekDto fills the score, regularity, sleep-length figures, suggestion, share text and a
 * seven-day histogram. setWeekDate, getTitle, pull-down refresh and a delayed post all lead to
 * loadDataWeek, whose callbacks drop any reply whose request date no longer equals weekTime.
 * initWidget must run before setWeekData, because it binds the views that rendering writes to;
 * onResume renders mWeekDto, which may come from JSON cached for the current week.
 */
package com.talviren.sleepdetector.module.home.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.DataWeekDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.SleepLaw;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.DataWeekResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.FragmentBase;
import com.talviren.sleepdetector.module.home.IsUse;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.TimeUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepuilib.histogram.HisData;
import com.talviren.sleepuilib.histogram.Histogram;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one week at a time: mWeekDate names it, mWeekYear/mWeekMonth/mWeekDay give its first day
 * for the histogram, and mWeekDto holds its data, or null when none is loaded.
 */
public class WeekFragment extends FragmentBase {
    private View rootView;
    private final String TAG = "WeekFragment";

    private Histogram mHistogram;
    private TextView mSleepSuggest;

    // 胶囊
    private TextView mChartSleepScore;
    private TextView mChartSleepMinMin;
    private TextView mChartSleepMinHour;
    private TextView mChartSleepAveMin;
    private TextView mChartSleepAveHour;
    private TextView mChartSleepLaw;

    private View mChartLayout;

    /**
     * Last raw date given to setWeekDate; a different date forces the refresh indicator even when
     * the normalized week is unchanged.
     */
    private String mAllDate;

    //Scroll View
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private ScrollView mScrollView;

    /**
     * Sunday-start date (yyyy-MM-dd) of the week on display; loadDataWeek also overwrites it with
     * each requested date.
     */
    private String mWeekDate;
    /**
     * Filled by setDateSelectText: calendar year, zero-based month (0 for January, hence the +1 in
     * titles and share text), day of month of the week's Sunday, and week-of-month number.
     */
    private int mWeekYear;
    private int mWeekMonth;
    private int mWeekWeek;
    private int mWeekDay;

    /**
     * Stays 0 until initWidget reads the logged-in user's id, so a request made before then
     * carries 0.
     */
    private int userId = 0;
    private DataWeekDto mWeekDto = null;

    /**
     * Day-of-week names looked up with Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday and the
     * array needs seven entries.
     */
    private String[] labels = null;

    /**
     * layoutNormal holds the report; layoutNoData is inflated from the no_data ViewStub on first
     * need and then reused, because a ViewStub can be inflated only once.
     */
    private View layoutNormal;
    private View layoutNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_chart_fragment_week, container, false);
        // initWidget reads rootView, so the inflate must come first.
        initWidget();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Returning to view rebinds the widgets and re-arms the delayed reload and the cached-data
        // read in initWidget.
        if (!hidden) {
            initWidget();
        }
    }

    public void setWeekDate(String date) {
        setWeekDate(date, false);
    }

    /**
     * force only controls the refresh indicator; a new date always switches it on.
     */
    public void setWeekDate(String date, boolean force) {
        Logger.d(TAG, "周报告选择日期：" + date);
        // date must be non-null here, as equals is called on it.
        if (!date.equals(mAllDate)) {
            mAllDate = date;
            force = true;
        }

        try {
            Date time = weekFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so adding 1 - day lands on Sunday:
            // a Thursday (5) moves back 4 days, and a Sunday stays put.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
            // Stores the Sunday's year, zero-based month and day, with its week-of-month, for the
            // title, histogram and share text.
            setDateSelectText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.WEEK_OF_MONTH));
            date = weekFormat.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a change of week triggers a request; picking another day in the same week does not.
        if (!date.equals(mWeekDate)) {
            mWeekDate = date;
            loadDataWeek(mWeekDate);
        }
        // Shows the refresh indicator when forced, provided initWidget has already bound the view.
        if (force && mPullToRefreshScrollView != null) {
            mPullToRefreshScrollView.setRefreshing();
        }
    }

    /**
     * Shared pattern for the yyyy-MM-dd strings used as request dates, cache checks and histogram
     * keys.
     */
    private  SimpleDateFormat weekFormat = new SimpleDateFormat("yyyy-MM-dd");

    private void initWidget() {
        // labels must be ready before setWeekData builds the histogram bars.
        labels = getActivity().getResources().getStringArray(R.array.day_of_week_array);

        // chartView
        mSleepSuggest = (TextView) rootView.findViewById(R.id.sleep_suggest);
        mChartSleepScore = (TextView) rootView.findViewById(R.id.chart_sleep_score);
        mChartSleepMinMin = (TextView) rootView.findViewById(R.id.chart_sleep_min_min);
        mChartSleepMinHour = (TextView) rootView.findViewById(R.id.chart_sleep_min_hour);
        mChartSleepAveMin = (TextView) rootView.findViewById(R.id.chart_sleep_ave_min);
        mChartSleepAveHour = (TextView) rootView.findViewById(R.id.chart_sleep_ave_hour);
        mChartSleepLaw = (TextView) rootView.findViewById(R.id.chart_sleep_law);
        mHistogram = (Histogram) rootView.findViewById(R.id.mHistogram);
        mChartLayout = rootView.findViewById(R.id.chartLayout);

        layoutNormal = rootView.findViewById(R.id.layout_normal);
        mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView);



        // When IsUse.week reports true, the no-data layer is inflated and shown at once, ahead of
        // any reply.
        if (IsUse.week(getActivity())) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = viewStub.inflate();
            layoutNoData.setVisibility(View.VISIBLE);

        }

        // Fill viewport lets the scroll content stretch to the full height even when it is short.
        mScrollView = mPullToRefreshScrollView.getRefreshableView();
        mScrollView.setFillViewport(true);
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down reloads the week currently shown; pull-up does nothing.
                loadDataWeek(mWeekDate);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });


        // The chart stays hidden until setWeekData fills it.
        mChartLayout.setVisibility(View.GONE);

        userId = UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getId();

        //delay 0.1s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWeekDate != null) {
                    loadDataWeek(mWeekDate);
                }
            }
        }, 100);


        //取出周报告 json
        String[] weekData = BleApplication.getApplication().getWeekData();
        Logger.i(TAG, getCurrentDate() + "取出周报告json数据："+weekData[0]+" : " +weekData[1]);
        // Cached JSON is used only when its key matches the current week, so an entry from an
        // earlier week is ignored.
        if(weekData != null && weekData[0] != null &&weekData[0].equals(getCurrentDate())){
            String json = weekData[1];
            if(json!=null){
                Gson gson = new Gson();
                // Parse errors are printed, and mWeekDto keeps its previous value.
                try {
                    DataWeekResponse response = gson.fromJson(json, new TypeToken<DataWeekResponse>() {
                    }.getType());
                    if (response != null) {
                        mWeekDto = response.getDataWeekInfo();
                        Logger.i(TAG, "取出周报告json数据："+mWeekDto.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Each bar's tag is its yyyy-MM-dd date from setWeekData. A day with no score entry shows
        // a toast; otherwise DateActivity is started with that date under the EXTRAS_USER_DATA_DAY
        // extra.
        mHistogram.setOnHistogramItemClickListener(new Histogram.OnHistogramItemClickListener() {
            @Override
            public void OnHistogramItemClick(HisData hisData) {
                if (mWeekDto.getScores() == null || mWeekDto.getScores().get(hisData.getTag()) == null) {
                    ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.month_have_no_day_data);
                } else {
                    String dateTime = (String) hisData.getTag();
                    if (!mWeekDto.getScores().containsKey(dateTime)) {
                        ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.month_have_no_day_data);
                        return;
                    }
                    Intent dayIntent = new Intent(getActivity(), DateActivity.class);
                    dayIntent.setAction("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY");
                    startActivity(dayIntent.putExtra("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY", dateTime));
                }
            }
        });
    }

    /**
     * Builds the cache key as yyyy-MM, then '+', then today's week-of-month, so the third week of
     * a month gives the month text followed by '+3'. saveJson stores under this key and initWidget
     * compares against it.
     */
    private String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        String time = format.format(c.getTime());
        int week = c.get(Calendar.WEEK_OF_MONTH);
        Logger.i(TAG, "week date:" + time + ",week=" + week);
        return time +"+"+week;
    }

    /**
     * Only stores the values; nothing is redrawn until setWeekData or getTitle reads them.
     */
    public void setDateSelectText(int year, int month, int day, int week) {
        mWeekYear = year;
        mWeekMonth = month;
        mWeekWeek = week;
        mWeekDay = day;
    }


    /**
     * When no week is chosen yet, this sets up the current week and starts its request as a side
     * effect. The title uses mWeekYear and mWeekMonth + 1, so it reflects whatever week was last
     * stored.
     */
    public String getTitle(Context context) {
        if (TextUtils.isEmpty(mWeekDate)) {
            Calendar c = Calendar.getInstance();
            int week = c.get(Calendar.WEEK_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            // Moves back to this week's Sunday, whose day of month becomes the histogram start.
            c.add(Calendar.DAY_OF_MONTH,  -c.get(Calendar.DAY_OF_WEEK)+1);
            int day = c.get(Calendar.DAY_OF_MONTH);
            setDateSelectText(year, month, day, week);

            String time = weekFormat.format(c.getTime());
            Logger.i(TAG, "week date:" + time + ",month=" + month + ",week=" + week+", day"+day);
            loadDataWeek(time);
        }
        return context.getString(R.string.month_title_model, mWeekYear, mWeekMonth + 1);
    }

    /**
     * 按照不同等级显示不同的睡眠建议
     *
     * @param sleepScore
     */
    private void initSuggest(int sleepScore, String law) {
        // Scores of 60 and up pick one of three texts by law, and scores from 0 to 59 pick the
        // other three. For example, 75 with NORMAL gives sleep_normal, and 40 with BAD gives
        // sleep_bad. A negative score, or a law matching none of the three values, shows '-'.
        if (sleepScore >= 60 && SleepLaw.GOOD.getValue().equals(law)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_good));
        } else if (sleepScore >= 60 && SleepLaw.NORMAL.getValue().equals(law)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_normal));
        } else if (sleepScore >= 60 && SleepLaw.BAD.getValue().equals(law)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_no_normal));
        } else if (sleepScore >= 0 && SleepLaw.GOOD.getValue().equals(law)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_no_good));
        } else if (sleepScore >= 0 && SleepLaw.NORMAL.getValue().equals(law)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_no_better));
        } else if (sleepScore >= 0 && SleepLaw.BAD.getValue().equals(law)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_bad));
        } else {
            mSleepSuggest.setText("-");
        }
    }

    /**
     * Set by setWeekData whenever data is present and left unchanged otherwise, so it is null
     * until the first week with data is shown.
     */
    String shareContent;

    public String getShareContent() {
        return shareContent;
    }

    /**
     * Renders mWeekDto into the views bound by initWidget. With no data, every figure is reset to
     * '-' or 0 and the histogram is cleared, but the chart is still made visible.
     */
    private void setWeekData() {

        if (mWeekDto != null) {
            int sleepScore = mWeekDto.getScoreAve();
            String law = mWeekDto.getSleepLaw();
            String sleepSuggest = mWeekDto.getSleepSuggest();
            // A suggestion from the server takes priority; the local score/law table is only a
            // fallback when it is empty.
            if (TextUtils.isEmpty(sleepSuggest)) {
                initSuggest(sleepScore, law);
            } else {
                mSleepSuggest.setText(sleepSuggest);
            }

            if (SleepLaw.GOOD.getValue().equals(law)) {
                mChartSleepLaw.setText(getResources().getString(R.string.good));
            } else if (SleepLaw.NORMAL.getValue().equals(law)) {
                mChartSleepLaw.setText(getResources().getString(R.string.zhengchang));
            } else if (SleepLaw.BAD.getValue().equals(law)) {
                mChartSleepLaw.setText(getResources().getString(R.string.bad));
            } else {
                mChartSleepLaw.setText("-");
            }

            mChartSleepScore.setText(String.valueOf(sleepScore));

            // Lengths are minutes split into hours and a remainder: 452 gives 7 and 32.
            int aveHour = mWeekDto.getSleepLenAve() / 60;
            int aveMin = mWeekDto.getSleepLenAve() % 60;
            mChartSleepAveHour.setText(String.valueOf(aveHour));
            mChartSleepAveMin.setText(String.valueOf(aveMin));

            //设置分享界面
            if (ToolsUtils.getLanguage(getActivity()) == 0) {
                shareContent = ((mWeekMonth + 1) + "月第" + mWeekWeek + "周，我的平均睡眠时长是" + aveHour + "时" + aveMin + "分，你睡得怎么样呢？加入FitSleep大家庭，我们一起进行睡眠PK吧。【睡眠计，记录睡眠每一天】");
            } else {
                shareContent = (mWeekWeek + " of" + (mWeekMonth + 1) + "，my average sleeping time is" + aveHour + "hours" + aveMin + "minutes，How is your sleep?Join ElroRel and share your sleep together.【ElroRel,sleep better】");
            }

            int minHour = mWeekDto.getSleepLenMin() / 60;
            int minMin = mWeekDto.getSleepLenMin() % 60;
            mChartSleepMinHour.setText(String.valueOf(minHour));
            mChartSleepMinMin.setText(String.valueOf(minMin));

            mChartLayout.setVisibility(View.VISIBLE);

            List<HisData> hisDatas = new ArrayList<>();

            HashMap<String, Integer> sleepLens = mWeekDto.getSleepLen();
            HashMap<String, Integer> scores = mWeekDto.getScores();
            // Bars are built only when both maps exist; otherwise an empty list is passed, unlike
            // the null used when mWeekDto is missing.
            if (sleepLens != null && scores != null) {
                // Starts at the stored Sunday and steps one day at a time, so a week crossing a
                // month end rolls into the next month and its keys stay correct.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, mWeekYear);
                c.set(Calendar.MONTH, mWeekMonth);
                c.set(Calendar.DAY_OF_MONTH, mWeekDay);
                for (int i = 1; i <= 7; i++) {

                    String dayText = String.valueOf(weekFormat.format(c.getTime()));
                    String key = weekFormat.format(c.getTime());

                    // Maps are keyed by yyyy-MM-dd; a day absent from either map counts as 0.
                    Integer sleepLen = sleepLens.get(key);
                    Integer score = scores.get(key);
                    if (sleepLen == null) {
                        sleepLen = 0;
                    }

                    if (score == null) {
                        score = 0;
                    }

                    HisData hisData = new HisData();
                    hisData.setDay(c.get(Calendar.DAY_OF_MONTH) + "");
                    hisData.setWeek(labels[c.get(Calendar.DAY_OF_WEEK) - 1]);

                    // Bar height is the day's score; the tag carries the date for the click
                    // listener.
                    hisData.setValue(score);
                    hisData.setTag(dayText);
                    hisDatas.add(hisData);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            mHistogram.setHisDatas(hisDatas);

        } else {
            mSleepSuggest.setText("-");
            mChartSleepLaw.setText("-");
            mChartSleepScore.setText("0");
            mChartSleepAveHour.setText("0");
            mChartSleepAveMin.setText("0");
            mChartSleepMinHour.setText("0");
            mChartSleepMinMin.setText("0");
            mChartLayout.setVisibility(View.VISIBLE);
            mHistogram.setHisDatas(null);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from mWeekDto each time the fragment resumes, which may be cached data read in
        // initWidget.
        setWeekData();

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 保存周报告json数据
     * @param date
     * @param json
     */
    private void saveJson(String date,String json){
        // Both the response date and today are moved back to their Sunday. Only when they match,
        // meaning the current week's data, is the JSON saved under getCurrentDate()'s key; any
        // other week is not cached, and a bad date is printed and ignored.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date time = dateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);
            calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_MONTH, 1 - now.get(Calendar.DAY_OF_WEEK));
            String s = getCurrentDate();
            if(dateFormat.format(calendar.getTime()).equals(dateFormat.format(now.getTime()))){
                boolean b = BleApplication.getApplication().saveWeekData(s, json);
                Log.w(TAG, "保存周报告json数据是否成功："+ b +"::"+json);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only ever set to true, on the first network failure. That first failure shows the no-data
     * layer if nothing is loaded; later failures switch to the no-network layout.
     */
    private boolean isAgainLoadData = false;
    /**
     * Date of the newest request; each callback compares its own requestTime with it and drops
     * replies from an older request.
     */
    private String weekTime = null;

    public void loadDataWeek(String time) {
        weekTime = time;
        // A null or empty time falls back to the first day that TimeUtils.getThisWeekDays returns
        // for today.
        if (time == null || time.equals("")) {
            List<String> daysList = TimeUtils.getThisWeekDays(TimeUtils.getStringDateShort());
            weekTime = daysList.get(0);
        }


        Logger.d("20170622", "setWeekDate 5" + time + mWeekDate);
        // mWeekDate follows every request, so the pull-down and delayed reloads repeat the last
        // requested week.
        mWeekDate = weekTime;
        // Captured per request so the callbacks can tell whether a newer request has replaced it.
        final String requestTime = weekTime;



        DataHttpHelper.getInstance().getWeekData(userId, requestTime, new BaseHttpCallback<DataWeekResponse>(getActivity(), DataWeekResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                // The fragment may be detached by the time the request starts; then the indicator
                // is left alone.
                if (getActivity() == null) {
                    return;
                }
                if (mPullToRefreshScrollView != null && !mPullToRefreshScrollView.isRefreshing()) {
                    mPullToRefreshScrollView.setRefreshing();
                }
            }

            @Override
            public void onResultSuccess(Object content, DataWeekResponse response) {
                // content is the raw response text; it is cast to String and handed to saveJson
                // for caching.
                String load = (String) content;
                Logger.d("getDateData", "结果,成功：" + load);
                if (!TextUtils.equals(requestTime, weekTime)) {
                    return;
                }

                mWeekDto = null;

                // Only stores the data and switches layouts; drawing waits for onHttpFinish.
                mWeekDto = response.getDataWeekInfo();
                normalStatus();
                saveJson(requestTime,load);
            }

            @Override
            public void onResultFailure(Object content, DataWeekResponse response) {
                String load = (String) content;
                Logger.e("getDateData", "结果,失败：" + load);
                if (!TextUtils.equals(requestTime, weekTime)) {
                    return;
                }
                // A server-side failure clears any previous week's data, so onHttpFinish draws the
                // empty state.
                mWeekDto = null;
                noDataStatus();
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content) {
                super.onFailure(error, statusCode, content);
                if (!TextUtils.equals(requestTime, weekTime)) {
                    return;
                }
                //没有网络的时候显示的内容
                if (isAgainLoadData) {
                    noNetWorkStatus();
                } else {
                    isAgainLoadData = true;
                    // The first failure keeps any data already shown, and shows the no-data layer
                    // only when there is none.
                    if (mWeekDto == null) {
                        noDataStatus();
                    }
                }
                error.printStackTrace();
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                // Detached fragments and stale replies skip the redraw; otherwise the refresh
                // indicator is ended and mWeekDto is drawn, whichever result handler ran.
                if (getActivity() == null) {
                    return;
                }
                if (!TextUtils.equals(requestTime, weekTime)) {
                    return;
                }
                mPullToRefreshScrollView.onRefreshComplete();
                setWeekData();
            }

        });
    }


    /**
     * Shows both the report layout and the no-data layer.
     */
    private void noDataStatus() {
        if (getActivity() == null) {
            return;
        }
        layoutNormal.setVisibility(View.VISIBLE);
        // The stub is inflated once and kept in layoutNoData; each status method repeats this
        // check, so any of them can run first.
        if (layoutNoData == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = viewStub.inflate();
        }
        layoutNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the report and the no-data layer for the no-network case.
     */
    private void noNetWorkStatus() {
        if (getActivity() == null) {
            return;
        }
        layoutNormal.setVisibility(View.GONE);
        if (layoutNoData == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = viewStub.inflate();
        }
        layoutNoData.setVisibility(View.GONE);
    }

    /**
     * Shows the report and hides the no-data layer.
     */
    private void normalStatus() {
        if (getActivity() == null) {
            return;
        }
        layoutNormal.setVisibility(View.VISIBLE);
        if (layoutNoData == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = viewStub.inflate();
        }
        layoutNoData.setVisibility(View.GONE);
    }


}
