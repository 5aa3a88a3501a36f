/*
 * Shows a monthly sleep report. It requests one month's summary over HTTP and shows the average
 * score, average and minimum sleep length, sleep regularity and a suggestion, plus a calendar card
 * of daily scores where a tap opens that day's detail screen. The current month's response JSON is
 * cached in the application object and read back in initWidget, so mMonthDto can be shown before
 * the network answers. setMonthDate, selectMonth and getTitle each lead to loadDataMonth, directly
 * or through the pull-to-refresh listener. Its callbacks replace mMonthDto and switch between the
 * normal, no-data and no-network layouts, so onCreateView must have bound the views first.
 */
package com.talviren.sleepdetector.module.home.detail;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dto.DataMonthDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.SleepLaw;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.DataMonthResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.FragmentBase;
import com.talviren.sleepdetector.module.home.IsUse;
import com.talviren.sleepdetector.utils.TimeUtils;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.talviren.sleepuilib.calendar.CalendarCard;
import com.talviren.sleepuilib.calendar.CustomDate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 月报告fragment
 */
public class MonthFragment extends FragmentBase {
    /**
     * 标签
     */
    private final String TAG = "MonthFragment";
    /**
     * 当前用户
     */
    private int userId = 0;
    /**
     * 当前月信息
     */
    private DataMonthDto mMonthDto = null;

    /**
     * Inflates into a new RelativeLayout with attachToRoot true, so rootView is that wrapper
     * rather than the layout's own root; every findViewById in this class goes through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载窗口格式文件
        rootView = inflater.inflate(R.layout.main_chart_fragment_month,
                new RelativeLayout(getActivity()), true);
        //初始化控件
        initWidget();
        return rootView;
    }

    /**
     * Built only in setMonthData when mMonthDto is non-null, so it is null until the first month
     * with data is shown, and it keeps the last text when later data is null.
     */
    String shareContent;

    /**
     * 设置日期
     *
     * @param date 日期
     */
    public void setMonthDate(String date) {
        // Passing false still refreshes when the date differs from the last one stored in
        // mAllDate.
        setMonthDate(date, false);
    }

    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * 设置日期
     *
     * @param date    日期
     * @param refresh 是否刷新
     */
    public void setMonthDate(String date, boolean refresh) {
        Log.w(TAG, "月报告选择日期：" + date);
        // A new date forces a refresh whatever flag the caller passed; a null date throws here.
        if (!date.equals(this.mAllDate)) {
            this.mAllDate = date;
            refresh = true;
        }
        try {
            // A day string in yyyy-MM-dd form is turned into its yyyy-MM month. If parsing fails,
            // the header is not updated and the raw input is kept as mMonthDate.
            Date t = dateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(t);

            // Calendar.MONTH is zero-based, so one is added for the 1-based month used by the
            // header and the calendar card.
            setDateSelectText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

            date = monthFormat.format(t);
            Log.w(TAG, "月报告所需日期：" + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!date.equals(mMonthDate)) {
            mMonthDate = date;
        }
        // Before onCreateView the scroll view is null, so only the dates are stored; the load then
        // happens later through getTitle or a pull. Calling setRefreshing asks the view to
        // refresh, and its pull-down listener runs loadDataMonth.
        if (refresh && null != mPullToRefreshScrollView) {
            mPullToRefreshScrollView.setRefreshing();
        }
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        mSleepSuggest = (TextView) rootView.findViewById(R.id.sleep_suggest);
        mChartSleepScore = (TextView) rootView.findViewById(R.id.chart_sleep_score);
        mChartSleepMinMin = (TextView) rootView.findViewById(R.id.chart_sleep_min_min);
        mChartSleepMinHour = (TextView) rootView.findViewById(R.id.chart_sleep_min_hour);
        mChartSleepAveMin = (TextView) rootView.findViewById(R.id.chart_sleep_ave_min);
        mChartSleepAveHour = (TextView) rootView.findViewById(R.id.chart_sleep_ave_hour);
        mChartSleepLaw = (TextView) rootView.findViewById(R.id.chart_sleep_law);

        mCalendarRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.mCalendarRelativeLayout);
        mCalendarCard = (CalendarCard) rootView.findViewById(R.id.calendarCard);

        mDataLayout = rootView.findViewById(R.id.dataLayout);
        mChartLayout = rootView.findViewById(R.id.chartLayout);
        layoutNormal = rootView.findViewById(R.id.layout_normal);
        mPullToRefreshScrollView = (PullToRefreshScrollView) rootView
                .findViewById(R.id.scrollView);
        // Only when IsUse.month returns true is the no-data stub inflated and shown here;
        // otherwise the status methods inflate it lazily.
        if (IsUse.month(getActivity())) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = stub.inflate();
            layoutNoData.setVisibility(View.VISIBLE);
        }
        // fillViewport lets short report content stretch to the full height of the inner
        // ScrollView.
        mScrollView = mPullToRefreshScrollView.getRefreshableView();
        mScrollView.setFillViewport(true);

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down reloads the month in mMonthDate; the pull-up callback does nothing.
                loadDataMonth(mMonthDate);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        initCalendarView();

        // Both layouts stay hidden until setMonthData makes them visible.
        mDataLayout.setVisibility(View.GONE);
        mChartLayout.setVisibility(View.GONE);
        // The user id is read once here and sent with every month request; getUserDto must not
        // return null.
        userId = UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getId();
        // The cache is a two-element array holding a month key and JSON. It is used only when the
        // key equals the current yyyy-MM month, which is the only month saveJson stores. A parse
        // error is swallowed and leaves mMonthDto null.
        String[] data = BleApplication.getApplication().getMonthData();
        if (data != null) {
            if (data[0] != null && data[0].equals(getCurrentDate())) {
                String json = data[1];
                if (json != null) {
                    Gson gson = new Gson();
                    try {
                        DataMonthResponse response = gson.fromJson(json, new TypeToken<DataMonthResponse>() {
                        }.getType());
                        if (response != null) {
                            mMonthDto = response.getDataMonthInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取当前月份
     */
    private String getCurrentDate() {
        // Formats now as yyyy-MM; this is the key compared by the cache read and by saveJson.
        Calendar calendar = Calendar.getInstance();
        String date = monthFormat.format(calendar.getTime());
        return date;
    }

    /**
     * 加载月报告
     */
    private void changeToMonth() {
        // Loads the current month without touching the header year and month.
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        String date = monthFormat.format(c.getTime());
        Log.i(TAG, "month date:" + date);
        loadDataMonth(date);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders from mMonthDto, which holds either cached or earlier loaded data, without
        // sending a request.
        setMonthData();
    }

    /**
     * 选择月
     */
    public void selectMonth() {
        final Calendar calendar = Calendar.getInstance();
        // The date-set listener is null because the positive button is replaced below and reads
        // the picker itself.
        final DatePickerDialog mDialog = new DatePickerDialog(getActivity(),
                null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Hides only the day spinner, leaving month and year to choose.
        setFieldVisibleOrNot(mDialog.getDatePicker(), false, true, true);
        mDialog.getDatePicker().setCalendarViewShown(false);
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The day comes from the hidden spinner, so it stays at the picker's initial day.
                // The month is read back from c, so if the fields overflow under the lenient
                // Calendar, the header and the request both follow the normalised date.
                DatePicker datePicker = mDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                int m = c.get(Calendar.MONTH);
                setDateSelectText(year, m + 1);
                String date = monthFormat.format(c.getTime());
                Log.i(TAG, "month date:" + date);
                // Clearing the old data makes the first setMonthData in loadDataMonth show zero
                // placeholders instead of the previous month's figures. mAllDate is not changed
                // here.
                mMonthDto = null;
                loadDataMonth(date);
            }
        });
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        mDialog.show();
    }

    /**
     * 通过反射，设置DatePicker
     *
     * @param picker 日期选择器
     * @param day    是否显示日
     * @param month  是否显示月
     * @param year   是否显示年
     */
    private void setFieldVisibleOrNot(DatePicker picker, boolean day, boolean month, boolean year) {

        // Uses fields declared only by the picker's exact class. If no field has a matching name,
        // nothing is hidden and no error occurs; the outer catch swallows any other failure, such
        // as a failed cast.
        try {
            //get delareFileds
            Field[] datePickerfFields = picker.getClass().getDeclaredFields();
            //hide the requested spinners
            if ((!day || !month || !year)) {
                for (Field datePickerField : datePickerfFields) {
                    // A spinner is hidden only when its flag is false and the private field name
                    // matches.
                    if ((!day && "mDaySpinner".equals(datePickerField.getName())) ||
                            (!month && "mMonthSpinner".equals(datePickerField.getName()))
                            || (!year && "mYearSpinner".equals(datePickerField.getName()))) {
                        //show or hide
                        datePickerField.setAccessible(true);
                        Object dayPicker = new Object();
                        try {
                            // The field's value is assumed to be a View; it is cast and set to
                            // GONE.
                            dayPicker = datePickerField.get(picker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle(Context context) {
        // Has a side effect: if no month has been chosen yet, it sets the header to the current
        // month and starts the first load before building the title.
        if (TextUtils.isEmpty(mMonthDate)) {
            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH);
            setDateSelectText(c.get(Calendar.YEAR), month + 1);
            String date = monthFormat.format(c.getTime());
            Log.i(TAG, "month date:" + date);
            loadDataMonth(date);
        }

        // Formats the stored year and 1-based month into the month_title_model resource.
        return context.getString(R.string.month_title_model, mMonthYear, mMonthMonth);
    }

    /**
     * 设置日期文本
     *
     * @param year  年
     * @param month 月
     */
    public void setDateSelectText(int year, int month) {
        // Only stores the values; setMonthData and getTitle read them later.
        mMonthYear = year;
        mMonthMonth = month;
    }

    /**
     * 根据分数和睡眠规律设置睡眠建议
     */
    private void initSuggest(int sleepScore, String sleepLaw) {
        // Picks one of six texts: a score of 60 or more against a score of 0 to 59, crossed with
        // GOOD, NORMAL or BAD regularity. For example, a score of 45 with NORMAL skips the three
        // branches for 60 and above and shows sleep_no_better. A negative score or an unknown
        // regularity value shows "-".
        if (sleepScore >= 60 && SleepLaw.GOOD.getValue().equals(sleepLaw)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_good));
        } else if (sleepScore >= 60 && SleepLaw.NORMAL.getValue().equals(sleepLaw)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_normal));
        } else if (sleepScore >= 60 && SleepLaw.BAD.getValue().equals(sleepLaw)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_no_normal));
        } else if (sleepScore >= 0 && SleepLaw.GOOD.getValue().equals(sleepLaw)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_no_good));
        } else if (sleepScore >= 0 && SleepLaw.NORMAL.getValue().equals(sleepLaw)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_no_better));
        } else if (sleepScore >= 0 && SleepLaw.BAD.getValue().equals(sleepLaw)) {
            mSleepSuggest.setText(getResources().getString(R.string.sleep_bad));
        } else {
            mSleepSuggest.setText("-");
        }
    }

    public String getShareContent() {
        // Null until a month with data has been rendered.
        return shareContent;
    }

    /**
     * 设置月数据
     */
    private void setMonthData() {
        if (null != mMonthDto) {
            int sleepScore = mMonthDto.getScoreAve();
            String sleepLaw = mMonthDto.getSleepLaw();
            String sleepSuggest = mMonthDto.getSleepSuggest();
            // A suggestion sent by the server takes priority; the local table in initSuggest is
            // used only when that text is empty.
            if (TextUtils.isEmpty(sleepSuggest)) {
                initSuggest(sleepScore, sleepLaw);
            } else {
                mSleepSuggest.setText(sleepSuggest);
            }
            // 设置睡眠规律
            if (SleepLaw.GOOD.getValue().equals(sleepLaw)) {
                mChartSleepLaw.setText(getResources().getString(R.string.good));
            } else if (SleepLaw.NORMAL.getValue().equals(sleepLaw)) {
                mChartSleepLaw.setText(getResources().getString(R.string.zhengchang));
            } else if (SleepLaw.BAD.getValue().equals(sleepLaw)) {
                mChartSleepLaw.setText(getResources().getString(R.string.bad));
            } else {
                mChartSleepLaw.setText("-");
            }
            // 设置分数、平均睡眠、最小睡眠
            mChartSleepScore.setText(String.valueOf(sleepScore));
            // The length is split into hours and remainder minutes; for example, 445 gives 445/60
            // = 7 hours and 445%60 = 25 minutes.
            int hour = mMonthDto.getSleepLenAve() / 60;
            int min = mMonthDto.getSleepLenAve() % 60;
            mChartSleepAveHour.setText(String.valueOf(hour));
            mChartSleepAveMin.setText(String.valueOf(min));
            int hour2 = mMonthDto.getSleepLenMin() / 60;
            int min2 = mMonthDto.getSleepLenMin() % 60;
            mChartSleepMinHour.setText(String.valueOf(hour2));
            mChartSleepMinMin.setText(String.valueOf(min2));
            // Language code 0 picks the Chinese share text; any other value picks the English one.
            if (ToolsUtils.getLanguage(getActivity()) == 0) {
                shareContent = mMonthMonth + "月，我的平均睡眠时长是" + hour + "时" + min + "分，你睡得怎么样呢？加入FitSleep大家庭，我们一起进行睡眠PK吧。【睡眠计，记录睡眠每一天】";
            } else {
                shareContent = mMonthMonth + "Month，my average sleeping time is" + hour + "hours" + min + "minutes，How is your sleep?Join ElroRel and share your sleep together.【ElroRel,sleep better】";
            }
            mDataLayout.setVisibility(View.VISIBLE);
            mChartLayout.setVisibility(View.VISIBLE);
            // Points the calendar at day 1 of the header month and gives it the per-day score map
            // that clickDate later looks up.
            mCalendarCard.setDate(mMonthYear, mMonthMonth, 1);
            mCalendarCard.setScores(mMonthDto.getScores());
        } else {
            // With no data, the layouts are still shown, but with zeros and "-". The calendar gets
            // null scores, so any tap shows the no-data toast.
            mSleepSuggest.setText("-");
            mChartSleepLaw.setText("-");
            mChartSleepScore.setText("0");
            mChartSleepAveHour.setText("0");
            mChartSleepAveMin.setText("0");
            mChartSleepMinHour.setText("0");
            mChartSleepMinMin.setText("0");
            mDataLayout.setVisibility(View.VISIBLE);
            mChartLayout.setVisibility(View.VISIBLE);
            mCalendarCard.setDate(mMonthYear, mMonthMonth, 1);
            mCalendarCard.setScores(null);
        }
    }

    /**
     * 保存json文本
     *
     * @param date 日期
     * @param json json文本
     */
    private void saveJson(String date, String json) {
        // Only the current month is cached, matching the check in initWidget; the save result is
        // only logged.
        if (date.equals(getCurrentDate())) {
            BleApplication application = BleApplication.getApplication();
            boolean flag = application.saveMonthData(date, json);
            Log.w(TAG, "保存月报告json数据是否成功：" + flag + "::" + json);
        }
    }

    /**
     * After the first transport failure, no-data is shown only if nothing is displayed. From the
     * second failure on, the no-network state is shown; the flag is never reset.
     */
    private boolean isAgainLoadData = false;
    private String monthTime = null;

    /**
     * 加载当前月数据
     */
    public void loadDataMonth(String time) {
        monthTime = time;
        boolean timeNull = monthTime == null;
        // A null or empty month falls back to TimeUtils.getStringMonth(). The non-short-circuit |
        // is harmless because "".equals(null) is simply false.
        if (timeNull | "".equals(monthTime)) monthTime = TimeUtils.getStringMonth();

        // Set before the request so that a response for an older month can be recognised as stale
        // in onResultSuccess.
        mMonthDate = monthTime;
        // A final copy for the callback, since a later call can overwrite monthTime before this
        // response arrives.
        final String requestTime = monthTime;

        // Shows whatever mMonthDto holds right away, cached or cleared, while the request is in
        // flight.
        setMonthData();

        DataHttpHelper httpHelper = DataHttpHelper.getInstance();
        httpHelper.getMonthData(userId, monthTime, new BaseHttpCallback<DataMonthResponse>(getActivity(), DataMonthResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                // The fragment may already be detached when the callback runs.
                if (null == getActivity()) return;
                if (null != mPullToRefreshScrollView && !mPullToRefreshScrollView.isRefreshing()) {
                    mPullToRefreshScrollView.setRefreshing();
                }
            }

            @Override
            public void onResultSuccess(Object object, DataMonthResponse response) {
                // The raw response text is kept so that saveJson can cache it.
                String json = (String) object;
                // Drops the response if another month was requested in the meantime.
                if (!requestTime.equals(mMonthDate)) return;
                mMonthDto = null;
                mMonthDto = response.getDataMonthInfo();
                normalStatus();
                saveJson(requestTime, json);
            }

            // Unlike success, a failure result clears the data without a staleness check.
            public void onResultFailure(Object object, DataMonthResponse response) {
                String json = (String) object;
                mMonthDto = null;
                noDataStatus();
            }

            public void onFailure(Throwable error, int statusCode, String strMsg) {
                super.onFailure(error, statusCode, strMsg);
                if (isAgainLoadData) noNetWorkStatus();
                else {
                    isAgainLoadData = true;
                    if (null == mMonthDto) noDataStatus();
                }
                error.printStackTrace();
            }

            // Stops the refresh indicator and re-renders from mMonthDto as the result callbacks
            // left it.
            public void onHttpFinish() {
                super.onHttpFinish();
                if (null == getActivity()) return;
                mPullToRefreshScrollView.onRefreshComplete();
                setMonthData();
            }
        });
    }

    /**
     * 暂无数据状态
     */
    private void noDataStatus() {
        // The ViewStub can be inflated only once, so the result is kept in layoutNoData; this
        // pattern repeats in all three status methods. Here the report and the no-data view are
        // both shown.
        if (null == getActivity()) return;
        layoutNormal.setVisibility(View.VISIBLE);
        if (null == layoutNoData) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = stub.inflate();
        }
        layoutNoData.setVisibility(View.VISIBLE);
    }

    /**
     * 请求数据异常状态
     */
    private void noNetWorkStatus() {
        // Hides both the report and the no-data view.
        if (null == getActivity()) return;
        layoutNormal.setVisibility(View.GONE);
        if (null == layoutNoData) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = stub.inflate();
        }
        layoutNoData.setVisibility(View.GONE);
    }

    /**
     * 正常状态
     */
    private void normalStatus() {
        // Shows the report and hides the no-data view.
        if (null == getActivity()) return;
        layoutNormal.setVisibility(View.VISIBLE);
        if (null == layoutNoData) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.no_data);
            layoutNoData = stub.inflate();
        }
        layoutNoData.setVisibility(View.GONE);
    }

    /**
     * 初始化日历视图
     */
    private void initCalendarView() {
        // 点击日期监听
        mCalendarCard.setCellClickListener(new CalendarCard.OnCellClickListener() {
            // Null scores mean the month has no data at all.
            public void clickDate(CustomDate date) {
                HashMap<String, Integer> scores = mCalendarCard.getScores();
                if (null == scores) {
                    ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.month_have_no_day_data);
                    return;
                }
                // A local formatter with the same pattern as the dateFormat field. The key must
                // match the yyyy-MM-dd keys of the score map, and the card's 1-based month is
                // turned back into Calendar's zero-based month.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, date.getYear());
                calendar.set(Calendar.MONTH, date.getMonth() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
                String dd = dateFormat.format(calendar.getTime());
                if (!scores.containsKey(dd)) {
                    ToastUtil.showMessage(getActivity().getApplicationContext(), R.string.month_have_no_day_data);
                    return;
                }
                // Opens the day detail screen; the same string serves as the action and as the
                // extra key that carries the day.
                Intent intent = new Intent(getActivity(), DateActivity.class);
                intent.setAction("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY");
                intent.putExtra("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY", dd);
                startActivity(intent);
            }

            public void changeDate(CustomDate date) {
            }
        });
    }

    /**
     * 显示提示文本信息
     *
     * @param idStr 资源ID
     */
    private void showTip(int idStr) {
        // Resolves the string resource and passes it to the String overload.
        showTip(getString(idStr));
    }

    /**
     * 显示提示文本信息
     *
     * @param str 文本消息
     */
    private void showTip(String str) {
        ToastUtil.showMessage(getActivity().getApplicationContext(), str);
    }

    /**
     * 日历视图
     */
    private View mDataLayout;
    /**
     * Both start hidden and are shown by setMonthData.
     */
    private View mChartLayout;
    private CalendarCard mCalendarCard;
    private RelativeLayout mCalendarRelativeLayout;
    /**
     * 日期格式
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 月格式
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    /**
     * 选中日期及对应月份
     */
    private String mAllDate,
            mMonthDate;
    /**
     * 睡眠规律视图
     */
    private TextView mSleepSuggest, mChartSleepScore, mChartSleepMinHour,
            mChartSleepMinMin, mChartSleepAveHour, mChartSleepAveMin,
            mChartSleepLaw;
    /**
     * Year and 1-based month for the title and the calendar card; both are zero until set.
     */
    private int mMonthYear, mMonthMonth;
    /**
     * layoutNoData stays null until the no-data stub is inflated.
     */
    private View rootView, layoutNormal, layoutNoData;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private ScrollView mScrollView;
}
