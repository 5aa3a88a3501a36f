/*
 * Shows the sleep chart screen, which has a two-page pager with a week chart and a month chart, a
 * title button that opens a date picker, and a share button. The share button captures the screen
 * to a PNG and hands it to a share target. On creation the views are looked up, the title is set
 * to today, the two child fragments are built and put in the pager, and the server is asked for
 * the user's last recorded date. That date then becomes the week chart's selected date. mDate,
 * mYear, mMonth and mDay hold the selected date, which the title, the picker and both children
 * share; mMonth is zero-based, like Calendar.
 */
package com.talviren.sleepdetector.module.home.detail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.DateDataResponse;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.ssdk.ShareTypeManager;
import com.talviren.sleepdetector.utils.NewTimeUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartFragment extends Fragment implements View.OnClickListener{

    private final String TAG = "ChartFragment";
    TextView mDateSelectBtn;
    ImageButton shareImageButton;
    private WeekFragment mWeekFragment = null;
    private MonthFragment mMonthFragment = null;
    /**
     * Index last reported by onPageSelected. It is 0 (week) until the user changes pages, and it
     * decides which child supplies share content.
     */
    private int mPosition;

    /**
     * Last captured share image, recycled when the view is destroyed.
     */
    private Bitmap mShareBitmap = null;
    /**
     * Assigned before the PNG is written, so the share handlers also test the returned bitmap, not
     * only this file.
     */
    File imgFile;
    String shareContent;
    /**
     * Set by the first visible hint or the first resume; it guards the one-time move of the pager
     * to the week page.
     */
    private boolean inited = false;
    SmartTabLayout mTabLayout;
    ViewPager mViewPager;
    ViewPagerAdapter mAdapter;
    /**
     * Selected date as yyyy-MM-dd, passed to the child fragments.
     */
    private String mDate;
    private int mYear;
    private int mMonth;
    private int mDay;
    private View rootView;
    /**
     * Formats the date picked in the dialog into the same yyyy-MM-dd form as mDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Week fragment then month fragment; each index matches its pager position and textString.
     */
    private List<Fragment> fragments;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the new LinearLayout, so rootView is that
        // wrapper around the layout.
        rootView = inflater.inflate(R.layout.main_chart_fragment3, new LinearLayout(getActivity()), true);

        // Order matters here. initView finds mDateSelectBtn, which setTitle in initDate writes to.
        // initSpinnerwheel fills fragments before initWidget installs the adapter that reads them.
        // getDataDate runs last because its callback calls mWeekFragment.
        initView();
        initDate();
        initSpinnerwheel();
        initWidget();
        getDataDate();

        return rootView;
    }

    private void initView() {
        shareImageButton = (ImageButton) rootView.findViewById(R.id.shareImageButton);
        if (ConditionsUtils.getLanguagesInt() > 2) {//根据语言判断是否展示分享
            shareImageButton.setVisibility(View.GONE);
        } else {
            shareImageButton.setVisibility(View.VISIBLE);
        }
        mDateSelectBtn = (TextView) rootView.findViewById(R.id.dateSelectBtn);
        mTabLayout = (SmartTabLayout) rootView.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    }

    private void initDate() {
        mYear = NewTimeUtils.getCurrentYear();
        mMonth = NewTimeUtils.getCurrentMonth();
        mDay = NewTimeUtils.getCurrDay();
        // mDate stays today's date until the server's last date arrives.
        mDate = NewTimeUtils.getAllDate();
        setTitle(mYear, mMonth);
    }

    private void initWidget() {
        mDateSelectBtn.setOnClickListener(this);
        shareImageButton.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Loads the newly shown page with the current mDate, so a date picked on one page
                // carries over when the user swipes to the other.
                mPosition = arg0;
                if (arg0 == 0) {
                    mWeekFragment.setWeekDate(mDate);
                } else {
                    mMonthFragment.setMonthDate(mDate);
                }
            }

        });

        mAdapter = new ViewPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Tab titles; their count sets the number of pages.
     */
    private String[] textString = new String[]{"Week", "Month"};

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return textString.length;
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the instances prepared in initSpinnerwheel. FragmentPagerAdapter calls this
            // only when its fragment manager holds no page for the position.
            return fragments.get(pos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored by the child fragment manager replace the fields, so updates reach
            // the attached instances.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                mWeekFragment = (WeekFragment) f;
            } else {
                mMonthFragment = (MonthFragment) f;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return textString[position];
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only marks the fragment as initialised. If this runs before onResume, the pager move in
        // onResume is skipped.
        if (isVisibleToUser && !inited) {
            inited = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Recycles the last share capture; the check skips a null or already recycled bitmap.
        if (null != mShareBitmap && !mShareBitmap.isRecycled()) {
            mShareBitmap.recycle();
        }
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves smoothly to the week page once per instance, unless setUserVisibleHint has already
        // set inited.
        if (!inited) {
            inited = true;
            mViewPager.setCurrentItem(0, true);
        }
        // Starts analytics page timing, which onPageEnd in onPause closes.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initSpinnerwheel() {
        // Keeps instances left from an earlier view of this fragment; only null fields get new
        // fragments.
        if (mWeekFragment == null) {
            mWeekFragment = new WeekFragment();
        }

        if (mMonthFragment == null) {
            mMonthFragment = new MonthFragment();
        }

        fragments = new ArrayList<Fragment>();
        fragments.add(mWeekFragment);
        fragments.add(mMonthFragment);
    }

    private void getDataDate() {
        // Requires a logged-in user, since the result of getUserDto() is dereferenced directly.
        int userId = UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getId();
        DataHttpHelper.getInstance().getDateData(userId, new BaseHttpCallback<DateDataResponse>(getActivity(), DateDataResponse.class) {
            @Override
            public void onResultSuccess(Object orgData, DateDataResponse obj) {
                String date = obj.getLastDate();
                // A null or empty last date falls back to today, the same as a failed request.
                if (date == null || "".equals(date)) {
                    initSelectDate(true, "");
                } else {
                    // Stores the server date here because initSelectDate does not set mDate in
                    // this branch.
                    mDate = date;
                    initSelectDate(false, date);
                }
            }

            @Override
            public void onResultFailure(Object orgData, DateDataResponse obj) {
                initSelectDate(true, "");
            }
        });
    }


    private void initSelectDate(boolean isCurrentDate, String date) {
        // The response can arrive after the fragment is detached; without an activity, the
        // getActivity() call in setTitle would fail.
        if (getActivity() == null) {
            return;
        }
        if (isCurrentDate) {
            mYear = NewTimeUtils.getCurrentYear();
            mMonth = NewTimeUtils.getCurrentMonth();
            mDay = NewTimeUtils.getCurrDay();
            mDate = NewTimeUtils.getAllDate();
            setTitle(mYear, mMonth);
            mWeekFragment.setWeekDate(mDate, false);
        } else {
            // Expects yyyy-MM-dd. For example, a month part of 07 gives mMonth 6, matching
            // Calendar's zero-based months, and setTitle shows 7 again.
            String[] arr = date.split("-");
            mYear = Integer.parseInt(arr[0]);
            mMonth = Integer.parseInt(arr[1]) - 1;
            mDay = Integer.parseInt(arr[2]);

            setTitle(mYear, mMonth);
            mWeekFragment.setWeekDate(date, false);
        }
    }

    private void setTitle(int year, int month) {
        // month + 1 turns the zero-based month back into a calendar month; year and month fill the
        // placeholders of the string resource.
        String title = getActivity().getApplicationContext().getString(R.string.month_title_model, year, month + 1);

        mDateSelectBtn.setText(title);
    }

    /**
     * Public variant that reads the stored mYear and mMonth.
     */
    public void setTitle() {
        String title = getActivity().getApplicationContext().getString(R.string.month_title_model, mYear, mMonth + 1);
        mDateSelectBtn.setText(title);
    }

    public void selectDate() {
        if (getActivity() == null) {
            Log.w(TAG, "getActivity() == null");
            return;
        }

        // No date-set listener is passed; the positive button below reads the picker directly.
        final DatePickerDialog mDialog = new DatePickerDialog(getActivity(), null, mYear, mMonth, mDay);
        mDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getText(android.R.string.ok),  //设置选择面板确认动作
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = mDialog.getDatePicker();
                        mYear = datePicker.getYear();
                        mMonth = datePicker.getMonth();
                        mDay = datePicker.getDayOfMonth();
                        setTitle();
                        // Calendar.getInstance starts at now and only year, month and day are
                        // replaced; the yyyy-MM-dd format drops the time of day.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, mYear);
                        c.set(Calendar.MONTH, mMonth);
                        c.set(Calendar.DAY_OF_MONTH, mDay);
                        mDate = dateFormat.format(c.getTime());
                        // Only the visible page is updated now; the other page gets mDate from
                        // onPageSelected when it is shown.
                        if (mViewPager.getCurrentItem() == 0) {
                            mWeekFragment.setWeekDate(mDate, true);
                        } else {
                            mMonthFragment.setMonthDate(mDate, true);
                        }
                    }
                });
        mDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }

                }

        );
        mDialog.show();
    }

    /**
     * Builds the share sheet. Each share row dismisses the sheet, captures rootView to a PNG and
     * passes the file path to a ShareTypeManager method, while the cancel row only dismisses. ctx
     * must be an Activity, because it is cast to get the window manager that supplies the screen
     * width.
     */
    public Dialog createDialog(Context ctx, int style) {
        //填充对话框的布局
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_share_platform, null);
        //创建自定义样式dialog
        final Dialog customDialog = new Dialog(ctx, style);

        TextView share_haoyou_iv = (TextView) layout.findViewById(R.id.share_haoyou_iv);
        TextView share_weixin_iv = (TextView) layout.findViewById(R.id.share_weixin_iv);
        TextView share_weibo_iv = (TextView) layout.findViewById(R.id.share_weibo_iv);
        TextView share_qq_iv = (TextView) layout.findViewById(R.id.share_qq_iv);
        TextView share_kongjian_iv = (TextView) layout.findViewById(R.id.share_kongjian_iv);
        TextView share_facebook_iv = (TextView) layout.findViewById(R.id.share_facebook_iv);
        TextView share_twitter_iv = (TextView) layout.findViewById(R.id.share_twitter_iv);
        TextView share_cancel = (TextView)layout.findViewById(R.id.share_cancel);

        share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        share_haoyou_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // A null bitmap or file shows an error tip and stops before any share call.
                mShareBitmap = saveResult2Bitmap(rootView);
                if (null == mShareBitmap || null == imgFile) {
                    showTip(R.string.Share_bitmap_wrong);
                    return;
                }
                ShareTypeManager manager = new ShareTypeManager(getActivity());
                manager.shareMomentsPath(shareContent, imgFile.getAbsolutePath());
            }
        });
        share_weixin_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mShareBitmap = saveResult2Bitmap(rootView);
                if (null == mShareBitmap || null == imgFile) {
                    showTip(R.string.Share_bitmap_wrong);
                    return;
                }
                ShareTypeManager manager = new ShareTypeManager(getActivity());
                manager.shareFavoritePath(shareContent, imgFile.getAbsolutePath());
            }
        });
        share_weibo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mShareBitmap = saveResult2Bitmap(rootView);
                if (null == mShareBitmap || null == imgFile) {
                    showTip(R.string.Share_bitmap_wrong);
                    return;
                }
                ShareTypeManager manager = new ShareTypeManager(getActivity());
                manager.shareSinaWBPath(shareContent, imgFile.getAbsolutePath());
            }
        });

        share_kongjian_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mShareBitmap = saveResult2Bitmap(rootView);
                if (null == mShareBitmap || null == imgFile) {
                    showTip(R.string.Share_bitmap_wrong);
                    return;
                }
                ShareTypeManager manager = new ShareTypeManager(getActivity());
                // This target gets fixed strings instead of shareContent.
                manager.shareShow("QZone", "Elrorel", imgFile.getAbsolutePath());

            }
        });

        share_qq_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mShareBitmap = saveResult2Bitmap(rootView);
                if (null == mShareBitmap || null == imgFile) {
                    showTip(R.string.Share_bitmap_wrong);
                    return;
                }
                ShareTypeManager manager = new ShareTypeManager(getActivity());
                // This target gets only the image path, without shareContent.
                manager.shareHaoyouPath(imgFile.getAbsolutePath());
            }
        });

        share_facebook_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mShareBitmap = saveResult2Bitmap(rootView);
                if (null == mShareBitmap || null == imgFile) {
                    showTip(R.string.Share_bitmap_wrong);
                    return;
                }
                ShareTypeManager manager = new ShareTypeManager(getActivity());
                manager.shareFBPath(shareContent, imgFile.getAbsolutePath());
            }
        });

        share_twitter_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                mShareBitmap = saveResult2Bitmap(rootView);
                if (null == mShareBitmap || null == imgFile) {
                    showTip(R.string.Share_bitmap_wrong);
                    return;
                }
                ShareTypeManager manager = new ShareTypeManager(getActivity());
                manager.shareTwitterPath(shareContent, imgFile.getAbsolutePath());
            }
        });
        //获取window的属性，在WindowManager.LayoutParams里面可以进行设置弹窗的显示位置
        Window dialogWindow = customDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Pins the sheet to the bottom-left corner with zero offset. Together with a minimum width
        // equal to the screen width, this makes it span the bottom edge.
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;  //左下角
        lp.x = 0;    //x坐标
        lp.y = 0;   //y坐标
        //建议显示全屏，便于自适应设置margin边距（某些手机不支持显示全屏）
        WindowManager manager = ((Activity) ctx).getWindowManager();
        int width = manager.getDefaultDisplay().getWidth();
        layout.setMinimumWidth(width - 0);
        customDialog.onWindowAttributesChanged(lp);
        customDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);    //隐藏键盘并调整窗口大小
        //设置窗体外可取消
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(true);
        customDialog.setCanceledOnTouchOutside(true);
        //将布局设置给Dialog
        customDialog.setContentView(layout);
        //显示Dialog
        if (ctx instanceof Activity) {
            // Shows the dialog only while the activity is not finishing; it is returned either
            // way.
            if (!((Activity) ctx).isFinishing()) {
                customDialog.show();
            }
        }
        return customDialog;
    }

    /**
     * 将结果保存为bitmap图片
     *
     * @return 保存后的bitmap
     */
    private Bitmap saveResult2Bitmap(View view) {
        // Paints a solid background for the capture, then clears it after the drawing cache is
        // read.
        view.setBackgroundResource(R.color.purple_bg);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        view.setBackground(null);
        if (null == bitmap) {
            System.err.println("保存图片失败，分享不成功！");
            return null;
        }

        File path2 = getActivity().getExternalCacheDir();
        // Falls back to the internal cache directory when no external cache directory is
        // available.
        if (path2 == null || !path2.exists()) {
            path2 = getActivity().getCacheDir();
        }

        // Uses one fixed file name, so each share overwrites the previous image.
        imgFile = new File(path2, "share_img.png");
        if (imgFile.exists()) {//删除已存在的图片
            imgFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile.getAbsolutePath());
            // A false return from compress is handled like a write error: null is returned and
            // sharing stops.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so the stream is closed even after the early returns.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Show提示信息
     *
     * @param resId
     */
    private void showTip(int resId) {
        String tip = getString(resId);
        showTip(tip);
    }

    /**
     * Show提示信息
     *
     * @param tip
     */
    private void showTip(String tip) {
        ToastUtil.showMessage(getActivity().getApplicationContext(), tip);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dateSelectBtn:
                selectDate();
                break;
            case R.id.shareImageButton: //分享
                // mPosition picks which child's share content is used; a null result means that
                // chart has nothing to share, and a tip is shown instead of the sheet.
                if (mPosition == 0) {
                    shareContent = mWeekFragment.getShareContent();
                    MobclickAgent.onEvent(getActivity(), "statistics_week_share");
                } else {
                    shareContent = mMonthFragment.getShareContent();
                    MobclickAgent.onEvent(getActivity(), "statistics_month_share");
                }
                if (shareContent != null) {
                    createDialog(getActivity(), R.style.custom_dialog2).show();
                } else {
                    showTip(getResources().getString(R.string.no_date_share));
                }
                break;
        }

    }

}
