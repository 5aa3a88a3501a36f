/*
 * Shows a user's daily sleep reports in a swipeable pager, with one page per day, and for the
 * user's own data it also reads new reports from a connected Bluetooth device. onCreate picks one
 * of three modes from the arguments: another user's data (mUserDto), a single day (monthDateStr),
 * or the signed-in user's own data. initWidget fills the pager from a cached JSON copy and then
 * from the server. Device replies arrive in mDevDataListener and drive a chain of orders: time
 * check, then report address, then repeated report reads. Sync progress broadcasts and connection
 * changes update a pull-down status bar, and several static BleApplication flags are shared with
 * other screens.
 */
package com.talviren.sleepdetector.module.home.detail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.adapter.MyViewPagerAdapter;
import com.talviren.sleepdetector.bleservice.BleCtrlManager;
import com.talviren.sleepdetector.bleservice.BleDataParseManager;
import com.talviren.sleepdetector.httplib.dto.DataDayDto;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.DataDayResponse;
import com.talviren.sleepdetector.httplib.response.DataDaysResponse;
import com.talviren.sleepdetector.httplib.response.ShareDayResponse;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.BaseH5Activity;
import com.talviren.sleepdetector.module.FragmentBase;
import com.talviren.sleepdetector.module.home.IsUse;
import com.talviren.sleepdetector.module.login.DataFeedBackActivity;
import com.talviren.sleepdetector.module.pushshare.ShareActivity2;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.view.AlertView;
import com.talviren.sleepdetector.view.DragTopLayout;
import com.talviren.sleepdetector.view.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.linstener.BleConnectListener;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.order.OrderFactory;
import com.lannoria.bluetoochlib.reciver.DataHeadType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 日数据
 */
public class DateFragment extends FragmentBase implements View.OnClickListener{
    private final String TAG = "DateFragment";
    private Context mContext;
    private ViewPager mViewPager;
    private MyViewPagerAdapter adapter;
    private SmartTabLayout mTabLayout;
    private TextView mDateSelectTv;
    private View wheelLayout;
    private ImageView mHeadImg;
    private DragTopLayout mDragTopLayout;

    /**
     * Listens on the local broadcast manager for both sync progress and day-refresh actions. It is
     * created in onActivityCreated and released in onDestroy.
     */
    private SyncDataStateBroadcastReceiver mSyncDataStateReceiver;
    /**
     * Holds the last sync state and percent seen. Both are seeded from BleApplication before the
     * receiver is registered, so a broadcast that repeats the current values is ignored.
     */
    private int syncDataState;
    private float syncDataPercent;
    /**
     * Holds the over flag from the latest sync broadcast. The progress text is only updated while
     * this is not exactly 1.
     */
    private float isOver;

    private TextView mSyncDataTv;
    private View viewDiy;
    private View layoutNoData;

    /**
     * Main-thread handler used for delayed dialogs and the first list request. onDestroy clears it
     * so nothing it queued runs after the fragment is gone.
     */
    private Handler handler;


    /**
     * The same list instance is handed to MyViewPagerAdapter, so clearing or adding items followed
     * by notifyDataSetChanged changes the pages without building a new adapter.
     */
    private List<DataDayDto> mList = new ArrayList<DataDayDto>();
    /**
     * Loading dialog shown while the device clears its data. The 10 second timer or a CLEN_DATA
     * reply dismisses it.
     */
    private Dialog progressDialog;
    private Dialog loadingDialog;

    private ImageButton backImageButton;
    private LinearLayout shareImageButton;
    private LinearLayout tvFeedBack;
    private LinearLayout ivDataDec;
    private int state = -1;

    private View rootView;
    /**
     * Language code sent with every day-data request and used to pick the data-description
     * article. initWidget sets it to C, CT, J or E.
     */
    private String LG = null;
    /**
     * Defaults to the signed-in user's id. onCreate overwrites it with the followed user's id when
     * a UserAttentionDto argument is present. It also keys the cached day JSON.
     */
    private int userId = 0;
    private boolean isUpdate; // 是否更新数据
    /**
     * True when the arguments carry a non-empty day string. In that mode only that one day is
     * loaded, and refresh broadcasts do not reload the list.
     */
    boolean isMonthDay = false;
    //日数据和传来的日期
    private String currentDateStr;

    private UserAttentionDto mUserDto = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Reads the signed-in user's id first. The attention DTO below may replace it, so requests
        // and cache keys follow whichever user is being viewed.
        userId = UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getId();
        handler = new Handler();
        state = BleApplication.getApplication().getConnectionState();
        if(getArguments() !=null){
            isUpdate = getArguments().getBoolean("isUpdate", false);
            Logger.e(TAG, "isUpdate:"+isUpdate);
            monthDateStr = getArguments().getString("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY");
            // An absent or empty extra both leave isMonthDay false, so the fragment falls back to
            // today's list.
            if(!TextUtils.isEmpty(monthDateStr)){
                isMonthDay = true;
            }else{
                isMonthDay = false;
            }
            mUserDto = (UserAttentionDto) getArguments().getSerializable("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO");

            if(mUserDto!= null ){
                userId = mUserDto.getUserId();
            }
        }else{
            isUpdate = false;
        }
    }
    /**
     * The day passed in by the caller. loadDataDay sends it to the server unchanged.
     */
    String monthDateStr;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot true returns the wrapper, so rootView is this LinearLayout
        // and the lookups in initWidget search its inflated children.
        LinearLayout mWrapperLayout = new LinearLayout(getActivity());
        mWrapperLayout.setOrientation(LinearLayout.VERTICAL);
        rootView = inflater.inflate(R.layout.main_home_fragment_date, mWrapperLayout, true);
        // Real-time data is stopped only while a device is connected, which is when the connection
        // state is above zero. onDestroy restarts it under the same check, so the two calls stay
        // paired.
        if(BleApplication.getApplication().getConnectionState()>0)
        OrderFactory.getInstance(getActivity()).stopRealData(new byte[0]);
        initWidget();
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (loadingDialog == null) { // the single day's request (onCreateView) may show one already
            loadingDialog = DpToPxUtils.getLoadingDialog(mContext, "");
        }

        // These values are copied before the receiver is registered so the first broadcast can be
        // compared against the current state.
        syncDataState = BleApplication.getApplication().getSyncDataState();
        syncDataPercent = BleApplication.getApplication().getSyncDataPercent();
        registerSyncDataStateReceiver();
        registerStateReceiver();
        registerDevDataListener();
    }

    @Override
    public void onDestroy() {
        // Each listener registered in onActivityCreated is removed here. The shared flags are
        // reset so other screens no longer see this page as active or syncing.
        super.onDestroy();
        unregisterSyncDataStateReceiver();
        unregisterStateReceiver();
        unregisterDevDataListener();
        BleApplication.isInDataPage = false;
        BleApplication.isSync = false;
        if(BleApplication.getApplication().getConnectionState()>0)
            OrderFactory.getInstance(getActivity()).startRealData(new byte[0]);
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        // Dropping the queued callbacks on both handlers stops the delayed dialogs, device orders
        // and clear-result messages from touching a destroyed fragment. stopTimer cancels the
        // pending clear timeout.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        stopTimer();
    }

    private void initWidget(){
        // Maps the system language to the request code. TW and HK share CT, and every language not
        // listed gets E.
        String lang = ConditionsUtils.getLanguages();
        if(lang.equals("CN")){
            LG="C";
        }else if(lang.equals("TW")||lang.equals("HK")){
            LG="CT";
        }else if(lang.equals("JP")){
            LG="J";
        }else{
            LG="E";
        }

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        wheelLayout = rootView.findViewById(R.id.wheelLayout);
        mTabLayout = (SmartTabLayout)rootView.findViewById(R.id.tabLayout);
        mDateSelectTv = (TextView)rootView.findViewById(R.id.dateSelectTv);
        mHeadImg = (ImageView)rootView.findViewById(R.id.attentionRoundImageView);
        mDragTopLayout = (DragTopLayout) rootView.findViewById(R.id.dragTopLayout);
        mSyncDataTv = (TextView)rootView.findViewById(R.id.syncDataTv);
        viewDiy = rootView.findViewById(R.id.view_diy);
        backImageButton = (ImageButton) rootView.findViewById(R.id.backButton);
        shareImageButton = (LinearLayout) rootView.findViewById(R.id.shareImageButton);
        tvFeedBack = (LinearLayout) rootView.findViewById(R.id.tv_feed_back);
        ivDataDec = (LinearLayout) rootView.findViewById(R.id.iv_data_dec);

        tvFeedBack.setOnClickListener(this);
        ivDataDec.setOnClickListener(this);
        backImageButton.setOnClickListener(this);
        shareImageButton.setOnClickListener(this);
        // The no-data view is a ViewStub, and a stub can be inflated only once. Every later path
        // first checks layoutNoData for null before inflating.
        if(IsUse.day(getActivity())){
            layoutNoData = ((ViewStub)rootView.findViewById(R.id.no_data)).inflate();
            layoutNoData.setVisibility(View.VISIBLE);
        }
        // Viewing another user's data: show their head image, hide share, feedback and data
        // description, and load the list ending today.
        if(mUserDto!=null){
            // Fills the list from the cached JSON for this user so pages appear before the network
            // reply. A parse error is printed and the list is left as it was.
            String mJson = BleApplication.getApplication().getDayJson(userId);
            if (mJson != null) {//加载当前数据：
                Gson gson = new Gson();
                DataDaysResponse dataDays = null;
                try {
                    Type type = new TypeToken<DataDaysResponse>() {
                    }.getType();
                    dataDays = gson.fromJson(mJson, type);
                    if (dataDays != null) {
                        mList.addAll(dataDays.getDataDayInfo());
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mHeadImg.setVisibility(View.VISIBLE);
            // Only a value starting with http is passed to ImageLoader. Anything else, and any
            // failed or null load, shows the default round head.
            if(!TextUtils.isEmpty(mUserDto.getHeadImg())&&mUserDto.getHeadImg().startsWith("http")){
                ImageLoader.getInstance().loadImage(mUserDto.getHeadImg(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        mHeadImg.setImageResource(R.drawable.test_round_head);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(loadedImage==null){
                            //如果图片是null显示默认头像
                            mHeadImg.setImageResource(R.drawable.test_round_head);
                        }else{
                            mHeadImg.setImageBitmap(DpToPxUtils.toRoundBitmap(loadedImage));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });
            }else{
                mHeadImg.setImageResource(R.drawable.test_round_head);
            }
            if (layoutNoData != null) {

                layoutNoData.setVisibility(View.GONE);
            }
            shareImageButton.setVisibility(View.GONE);

            tvFeedBack.setVisibility(View.GONE);
            ivDataDec.setVisibility(View.GONE);

            BleApplication.isInDataPage = false;
            BleApplication.isVisible = false;
            // Today's date in yyyy-MM-dd form is the end date for loadData.
            currentDateStr = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

            // Posting with a 50 ms delay lets initWidget finish first, including creating the
            // adapter and pager further down, before the request starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData(currentDateStr);
                }
            }, 50);
        }else{
            // Single-day mode: the date wheel is hidden and only the requested day is fetched with
            // loadDataDay. Share is shown only when getLanguagesInt() is 2 or less.
            if(isMonthDay){
                if (layoutNoData != null) {
                    layoutNoData.setVisibility(View.GONE);
                }
                if(ConditionsUtils.getLanguagesInt()>2){
                    shareImageButton.setVisibility(View.GONE);
                }else{
                    shareImageButton.setVisibility(View.VISIBLE);

                }
                wheelLayout.setVisibility(View.GONE);
                BleApplication.isInDataPage = false;
                BleApplication.isVisible = true;
                loadDataDay(monthDateStr);
            }else{
                // Own-data mode. isInDataPage set to true lets mConnectStatusListener reopen the
                // sync bar while a sync runs.
                BleApplication.isInDataPage = true;
                BleApplication.isVisible = true;
                if(ConditionsUtils.getLanguagesInt()>2){
                    shareImageButton.setVisibility(View.GONE);
                }else{
                    shareImageButton.setVisibility(View.VISIBLE);
                }

                tvFeedBack.setVisibility(View.VISIBLE);
                ivDataDec.setVisibility(View.VISIBLE);
                // Starts the device read chain 200 ms later on mHandler. The device's time reply
                // then goes to mDevDataListener.
                getDayDataStep1();
                // Unlike the attention branch, this one skips an empty cache string and a null day
                // list, so addAll never receives null here.
                String mJson = BleApplication.getApplication().getDayJson(userId);
                if (!TextUtils.isEmpty(mJson)) {//加载当前数据：
                    Gson gson = new Gson();
                    DataDaysResponse dataDays = null;
                    try {
                        dataDays = gson.fromJson(mJson, DataDaysResponse.class);
                        if (dataDays != null &&dataDays.getDataDayInfo() != null) {
                            mList.addAll(dataDays.getDataDayInfo());
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                currentDateStr = sdf.format(c.getTime());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(currentDateStr);
                    }
                }, 50);
            }

        }


        // The first adapter wraps whatever the cache put into mList. loadData later swaps in a new
        // adapter when the server returns days.
        adapter = new MyViewPagerAdapter(getFragmentManager(),mList);
        mViewPager.setAdapter(adapter);
        // The tab strip and month label need at least one page. With an empty cache they wait for
        // loadData, which calls both.
        if(!mList.isEmpty())
        {
            loadDateSelectTv(0);
            mTabLayout.setViewPager(mViewPager);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the date and the selected DataDayDto in step with the visible page, so
                // share and feedback act on the day the user is looking at.
                currentDateStr=mList.get(position).getDate();
                mDataDayDto = mList.get(position);
                loadDateSelectTv(position);

            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    /**
     * 加载当前日期
     * @param position
     */
    private void loadDateSelectTv(int position){
        // Turns the page's yyyy-MM-dd date into a year, a dot and space, then the two-digit month
        // and a trailing space, and drops the day. If parsing fails, the exception is printed and
        // the label keeps its previous text and visibility.
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(mList.get(position).getDate());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM ");
            mDateSelectTv.setVisibility(View.VISIBLE);
            mDateSelectTv.setText(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The day currently shown. Pager swipes, loadData and loadDataDay set it. Share and feedback
     * do nothing while it is null.
     */
    private DataDayDto mDataDayDto;


    /**
     * Fetches one day's report. On success the list holds just that day and the raw JSON is saved
     * to this user's day cache. An empty answer or a failure shows the no-data view and hides the
     * pager.
     */
    private void loadDataDay(String dataStr){
        DataHttpHelper.getInstance().getDayData(userId, dataStr, LG, new BaseHttpCallback<DataDayResponse>(getActivity(), DataDayResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                // Each callback returns early once the fragment is detached, so no dialog or view
                // is touched after the activity is gone.
                if(getActivity() ==null)return;

                // Creates the dialog on demand, because initWidget calls this method from
                // onCreateView, before onActivityCreated has made one.
                if(loadingDialog == null){
                    loadingDialog = DpToPxUtils.getLoadingDialog(mContext, "");
                }
                loadingDialog.show();
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                if(getActivity() ==null){
                    return;
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onResultSuccess(Object rawJsonData, DataDayResponse response) {
                Logger.d("getDayData", "success"+response.toString());
                if(getActivity() ==null)return;
                // A null day object is handled like no data: the no-data view is shown and the
                // pager is hidden.
                if(response.getDataDayInfo() != null){
                    mList.clear();
                    if(layoutNoData != null){
                        layoutNoData.setVisibility(View.GONE);
                    }

                    if(response.getDataDayInfo()!= null){
                        mList.add(response.getDataDayInfo());
                        adapter.notifyDataSetChanged();
                        mDataDayDto = response.getDataDayInfo();
                    }
                    // The response is stored under the same per-user cache key that initWidget
                    // reads at startup.
                    BleApplication.getApplication().saveDayJson((String) rawJsonData, userId);
                }else{
                    if(layoutNoData == null){
                        layoutNoData = ((ViewStub)rootView.findViewById(R.id.no_data)).inflate();
                    }
                    layoutNoData.setVisibility(View.VISIBLE);
                    BleApplication.getApplication().saveDayJson(rawJsonData.toString(), userId);
                    mViewPager.setVisibility(View.GONE);
                }

            }

            @Override
            public void onResultFailure(Object rawJsonData, DataDayResponse response) {
                Logger.e("getDayData", "fail"+response.toString());
                if(getActivity() ==null)return;
                String mJson = (String) rawJsonData;

                if(layoutNoData == null){
                    layoutNoData = ((ViewStub)rootView.findViewById(R.id.no_data)).inflate();
                }

                layoutNoData.setVisibility(View.VISIBLE);
                BleApplication.getApplication().saveDayJson(mJson, userId);
                mViewPager.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String responseString) {
                if(getActivity() ==null)return;
                super.onFailure(error, statusCode, responseString);
            }
        });
    }
    /**
     * 加载数据
     */
    private void loadData(String dateStr) {
        DataHttpHelper.getInstance().getDaysData(userId, dateStr, LG, new BaseHttpCallback<DataDaysResponse>(getActivity(),DataDaysResponse.class) {
            @Override
            public void onStart() {
                super.onStart();
                if(getActivity() ==null)return;
                if(loadingDialog == null){
                    loadingDialog = DpToPxUtils.getLoadingDialog(mContext, "");
                }
                loadingDialog.show();
            }
            @Override
            public void onResultSuccess(Object rawJsonData,DataDaysResponse response) {
                if(getActivity() ==null)return;
                String mJson = (String) rawJsonData;
                if(response.getDataDayInfo() !=null && !response.getDataDayInfo().isEmpty()){
                    if(layoutNoData != null){
                        layoutNoData.setVisibility(View.GONE);
                    }
                    // The pager is made visible again because an earlier empty or failed reply may
                    // have hidden it.
                    mViewPager.setVisibility(View.VISIBLE);
                    mList.clear();
                    mList.addAll(response.getDataDayInfo());
                    // A new adapter replaces the one from initWidget, and the tab layout is
                    // rebound to the pager so the tabs match the new pages.
                    adapter = new MyViewPagerAdapter(getFragmentManager(),mList);
                    adapter.finishUpdate(mViewPager);
                    mViewPager.setAdapter(adapter);
                    mTabLayout.setViewPager(mViewPager);
                    loadDateSelectTv(0);
                    BleApplication.getApplication().saveDayJson(mJson, userId);
                    // Page 0 is shown after setAdapter, so the share and feedback target is reset
                    // to the first day to match.
                    mDataDayDto = mList.get(0);
                }else{
                    if(layoutNoData == null){
                        layoutNoData = ((ViewStub)rootView.findViewById(R.id.no_data)).inflate();
                    }
                    layoutNoData.setVisibility(View.VISIBLE);
                    BleApplication.getApplication().saveDayJson(mJson, userId);
                    mViewPager.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResultFailure(Object rawJsonData,DataDaysResponse response) {
                if(getActivity() ==null)return;
                String mJson = (String) rawJsonData;
                if(layoutNoData == null){
                    layoutNoData = ((ViewStub)rootView.findViewById(R.id.no_data)).inflate();
                }
                layoutNoData.setVisibility(View.VISIBLE);
                BleApplication.getApplication().saveDayJson(mJson, userId);
                mViewPager.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String responseString) {
                super.onFailure(error, statusCode, responseString);
            }

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                if(getActivity() ==null)return;
                // Checks isShowing so a second dismiss is skipped when the dialog is already
                // closed.
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // While a sync is running, leaving goes through a confirmation dialog. Otherwise the
            // activity closes at once.
            case R.id.backButton:
                //返回：
                if(BleApplication.isSync){
                    logout();
                }else{
                    getActivity().finish();
                    BleApplication.isSync = false;
                }
                break;
            case R.id.iv_data_dec://数据说明
                Intent intent = new Intent(getActivity(), BaseH5Activity.class);
                // Picks the article address by language code. C and CT have their own pages, and
                // J, E and any other code share the third.
                if(LG.equals("C")){
                    intent.putExtra("url", "https://news.vendor.example/article/appArticle.html?aid=408");
                }else if(LG.equals("CT")){
                    intent.putExtra("url", "https://news.vendor.example/article/appArticle.html?aid=446");
                }else{
                    intent.putExtra("url", "https://news.vendor.example/article/appArticle.html?aid=407");
                }
                intent.putExtra("name", getString(R.string.data_des));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.shareImageButton:
                // Without a selected day there is nothing to share, so the click does nothing.
                if(mDataDayDto ==null) return;
                // Records an analytics event, then asks the server for the share data of the
                // selected day. Only a successful reply opens ShareActivity2 with the user id and
                // the day DTO.
                MobclickAgent.onEvent(getActivity(), "home_share");

                DataHttpHelper.getInstance().getDayShare(userId, mDataDayDto.getDate(), new BaseHttpCallback<ShareDayResponse>(getActivity(), ShareDayResponse.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        if(getActivity() ==null)return;
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResultSuccess(Object rawJsonData, ShareDayResponse response) {
                        Log.d(TAG, "获取分享天数据成功");
                        if(getActivity() ==null)return;
                        startActivity(new Intent(getActivity(), ShareActivity2.class)
                                .putExtra("com.talviren.sleepdetector.EXTRAS_USER_ID", userId)
                                .putExtra("com.talviren.sleepdetector.EXTRAS_DATA_DAY_DTO", mDataDayDto));
                        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }

                    @Override
                    public void onResultFailure(Object rawJsonData, ShareDayResponse response) {
                        if(getActivity() ==null)return;
                        // On a failed share request the server's message is shown as a toast.
                        ToastUtil.showMessage(getActivity().getApplicationContext(), response.getReMsg());
                    }
                });
                break;
            case R.id.tv_feed_back://数据反馈

                // Feedback needs a day. It passes that day's date string to DataFeedBackActivity.
                if(mDataDayDto!=null){
                    String addFeedBackDate = mDataDayDto.getDate();
                    Intent intent2 = new Intent(getActivity(),DataFeedBackActivity.class);
                    intent2.putExtra("date",addFeedBackDate);
                    getActivity().startActivity(intent2);
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles two local actions. Sync progress updates the pull-down status bar and the global
     * isSync flag. Refresh closes the bar and reloads today's list.
     */
    private class SyncDataStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.talviren.sleepdetector.ACTION_SYNC_DATA_STATE".equals(intent.getAction())){
                int toSyncDataState = intent.getIntExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_STATE",0);
                float tosyncDataPercent = intent.getFloatExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_PERCENT", 0f);
                isOver = intent.getFloatExtra("com.talviren.sleepdetector.EXTRAS_SYNC_DATA_OVER", 0f);
                Logger.i(TAG, "current syncDataState="+toSyncDataState+" ,syncDataPercent="+tosyncDataPercent+"isOver:"+isOver);
                // Identical state and percent mean nothing changed, so repeated broadcasts do no
                // UI work.
                if(syncDataState == toSyncDataState && syncDataPercent == tosyncDataPercent){
                    return;
                }
                // isFirst is true only when the state itself changed, not just the percent, so the
                // success toast appears once per change into a finished state.
                boolean isFirst = toSyncDataState != syncDataState;
                syncDataState = toSyncDataState;
                syncDataPercent = tosyncDataPercent;
                if(syncDataState == 1){//等待同步：
                    if(isOver != 1){
                        if(getActivity() ==null)return;
                        // The fraction is shown as a whole percent and truncated. For example,
                        // 0.456 becomes 45.6, then the int 45, and the text ends in "45%".
                        mSyncDataTv.setText(mContext.getResources().getString(R.string.sync_data_percent) + (int)(syncDataPercent * 100) + "%");
                        mDragTopLayout.open();
                        BleApplication.isSync = true;
                        viewDiy.setVisibility(View.VISIBLE);
                        // The check is an exact float comparison, so completion is detected here
                        // only when the percent arrives as exactly 1.0. It then shows the finished
                        // text and clears isSync.
                        if(syncDataPercent * 100 == 100 && BleApplication.isSync){
                            if(isFirst){
                                ToastUtil.showMessage(getActivity().getApplicationContext(), getResources().getString(R.string.sync_ok));
                            }
                            Log.i("20180913","STATE_SYNC_DATA_LOADING====同步完成！");
                            mSyncDataTv.setText(getString(R.string.sync_data_over));
                            BleApplication.isSync = false;
                        }
                    }

                }else if(syncDataState == 2){ //同步完成：
                    // The completed state only changes the UI if a sync was marked as running, so
                    // a completed broadcast with no sync in progress is ignored.
                    if(BleApplication.isSync){
                        if(isFirst){
                            ToastUtil.showMessage(getActivity().getApplicationContext(), getResources().getString(R.string.sync_ok));
                        }
                        Log.i("20180913","STATE_SYNC_DATA_COMPLETED====同步完成！");
                        mSyncDataTv.setText(getString(R.string.sync_data_over));
                        BleApplication.isSync = false;
                    }

                }
            }else if("com.talviren.sleepdetector.ACTION_REFRESH_DAY_DATA".equals(intent.getAction())){
                Logger.i(TAG, "有新的日报告，刷新数据");
                // A new day report means the sync is over. The bar is hidden and closed, and in
                // every mode except single-day the list ending today is requested again.
                BleApplication.isSync = false;
                viewDiy.setVisibility(View.GONE);
                mDragTopLayout.close();
                if(!isMonthDay){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    currentDateStr = sdf.format(c.getTime());
                    loadData(currentDateStr);
                }

            }
        }
    }



    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent through the same local manager
     * in this app reach the receiver.
     */
    private void registerSyncDataStateReceiver(){
        mSyncDataStateReceiver = new SyncDataStateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.talviren.sleepdetector.ACTION_SYNC_DATA_STATE");
        intentFilter.addAction("com.talviren.sleepdetector.ACTION_REFRESH_DAY_DATA");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSyncDataStateReceiver, intentFilter);
    }


    /**
     * Shown when the device's time check fails. Position 0 goes to the clear-device-data dialog,
     * and any other position continues reading through sycnData.
     */
    public void showSelectDialog(){
        AlertView alertView = new AlertView(getString(android.R.string.dialog_alert_title),
                getString(R.string.power_down),
                getString(R.string.no),
                new String[]{getString(R.string.yse)},
                null,
                getActivity(),
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    showCleanDialog();
                }else {
                    sycnData();
                }
            }
        });
        alertView.show();

    }

    /**
     * After 500 ms, asks for confirmation. Confirming with position 0 continues the read chain at
     * the report-address step.
     */
    public void sycnData(){
        handler.postDelayed(()->{
            new AlertView(getString(android.R.string.dialog_alert_title),
                    getString(R.string.differ_device),
                    null,
                    new String[]{getString(R.string.confirm)},
                    null,
                    getActivity(),
                    AlertView.Style.Alert, (o, position) -> {
                if (position == 0) {
                    getDayDataStep2();
                }
            }).show();
        },500);

    }

    /**
     * Routes every device reply by head type. A time reply either continues to the address request
     * or opens showSelectDialog. Address and report replies feed getDayDataStep3. A clear reply
     * shows the result and cancels the clear timeout.
     */
    private DevDataListener mDevDataListener = devDataBean -> {
        Log.e("TAG","mDevDataListener"+"  = "+ devDataBean.getDataStr());
        String dataStr = devDataBean.getDataStr();
        // Reading repeats: each report reply is parsed for the next address, and a new read is
        // sent until the parser returns -1.
        if (devDataBean.getHeadType().equals(DataHeadType.DATA_REPORTADDRESS)){
            parseAddress(dataStr);
        }else  if (devDataBean.getHeadType().equals(DataHeadType.DATA_REPORT)){
            parseReportData(dataStr);
        }else if (devDataBean.getHeadType().equals(DataHeadType.DATA_RTCTIME)){
            boolean currentTime = BleDataParseManager.getInstance().parseTimeData(dataStr, mContext, true);
            Logger.e("TAG", "DATA_RTCTIME  STATE = "+currentTime);
            if (currentTime){
                getDayDataStep2();
            }else{
                showSelectDialog();
            }
        }else if (devDataBean.getHeadType().equals(DataHeadType.CLEN_DATA)){
            showCleanDataDialog(dataStr);
            // The device answered the clear order, so the 10 second timeout is cancelled and
            // message 1 is never sent.
            stopTimer();
        }
    };

    /**
     * 解析清除数据命令的返回
     */
    private void showCleanDataDialog(String data) {
        // Closes and forgets the clear-progress dialog before the result dialog is queued.
        if(null != progressDialog && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Success is judged only by whether the reply starts with this fixed prefix. The flag is
        // read later by message 2.
        if (data.startsWith("0a10e3a8")){
            isSuccess = true;
        }else{
            isSuccess = false;
        }
        // The result dialog is sent to mHandler after a 500 ms sleep on a separate thread, so it
        // is shown on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    mHandler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Written by showCleanDataDialog and read when message 2 builds the result dialog.
     */
    boolean isSuccess = false;
    /**
     * Created without an explicit looper, so it runs on the thread that built the fragment.
     * Message 1 comes from the timer thread and message 2 from the sleep thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timer and thread messages can arrive after detachment, and then they are dropped.
            if(getActivity() ==null)return;
            switch (msg.what){
                // Message 1 is the clear timeout: close the progress dialog, show the failure
                // toast and release the timer.
                case 1:
                    //清除数据超时
                    if (progressDialog != null) {

                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(),R.string.clear_failure, Toast.LENGTH_SHORT).show();
                    stopTimer();
                    break;
                // Message 2 shows the clear result. The dialog's button has no action.
                case 2:

                    AlertView alertView = new AlertView(getString(android.R.string.dialog_alert_title),
                            isSuccess?getString(R.string.clear_success):getString(R.string.clear_failure),
                            null,
                            new String[]{getString(R.string.confirm)},
                            null,
                            getActivity(),
                            AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {


                                }
                            });
                    alertView.show();
                    break;
            }
        }
    };

    /**
     * 获取数据的（参数）地址
     * @param dataStr
     */
    private void parseAddress(String dataStr) {
        // A length of -1 from the parser ends the chain. Any other value is the address passed to
        // the report read.
        int length = BleDataParseManager.getInstance().parseDataAddress(dataStr,getActivity());
        if (length == -1){
            return;
        }
        getDayDataStep3(length);
    }



    private void parseReportData(String dataStr) {
        int length = BleDataParseManager.getInstance().parseReportData(dataStr,getActivity());
        if (length == -1 ){
            return;
        }
        getDayDataStep3(length);
    }

    private void registerDevDataListener(){
        // The key must match the one used in unregisterDevDataListener. Both use the same literal,
        // so the same listener slot is replaced and removed.
        BluetoothEntry.getInstance(getActivity()).registerDataListener("DataFragment", mDevDataListener);
    }


    private void unregisterDevDataListener(){
        BluetoothEntry.getInstance(getActivity()).unregisterDataListener("DataFragment");
    }

    /**
     * First step of the device read. It waits 200 ms on mHandler before asking the device for its
     * time, and the reply is handled under DATA_RTCTIME.
     */
    public void getDayDataStep1(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderFactory.getInstance(getActivity()).getTimeTxOrder(new byte[0]);
            }
        },200);

    }

    /**
     * Second step: asks the device for the report address. The reply comes back as
     * DATA_REPORTADDRESS.
     */
    public void getDayDataStep2(){
        OrderFactory.getInstance(getActivity()).getDataAddress(new byte[0]);
    }

    /**
     * 按地址读取报告数据
     * @param length :读取的地址
     */
    public void getDayDataStep3(int length){
        OrderFactory.getInstance(getActivity()).getReportDataByAddress(length);
    }

    /**
     * After 500 ms, asks the user to confirm the device reset. Confirming sends the clean-data
     * broadcast through the context (not the local manager), orders the clear, shows a progress
     * dialog and starts the 10 second timeout.
     */
    public void showCleanDialog(){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AlertView(getString(android.R.string.dialog_alert_title),
                                getString(R.string.device_reset),
                                null,
                                new String[]{getString(R.string.confirm)},
                                null,
                                getActivity(),
                                AlertView.Style.Alert,
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        if (position == 0) {
                                            getActivity().sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CLEAN_DATA"));
                                            BleCtrlManager.getInstance(getActivity()).cleanData();
                                            if(progressDialog != null){
                                                progressDialog = null;
                                            }
                                            progressDialog = DpToPxUtils.getLoadingDialog(getActivity() ,"");
                                            progressDialog.show();
                                            startTimer();
                                        }

                                    }
                                }).show();
                    }
                },500);


    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * 开启Timer
     */
    private void startTimer(){
        // A java.util.Timer cannot schedule again after cancel, and a TimerTask cannot be
        // scheduled twice. stopTimer sets both to null, so each call here after a stop builds
        // fresh objects.
        if (mTimer == null){
            mTimer = new Timer();
        }

        if (mTimerTask == null){
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(1);

                }
            };
        }

        if (mTimer != null && mTimerTask != null )
            mTimer.schedule(mTimerTask, 10000);
    }

    /**
     * 销毁计时器
     */
    private void stopTimer(){
        // Safe to call more than once. onDestroy, the CLEN_DATA reply and the timeout itself all
        // call it.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    private void unregisterSyncDataStateReceiver(){
        // Sets the field to null after unregistering, so a second call does nothing.
        if(mSyncDataStateReceiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSyncDataStateReceiver);
            mSyncDataStateReceiver = null;
        }
    }

    /**
     * For status 16, the bar reopens only if a sync is running and this page is in own-data mode.
     * Any other status resets the text to 0% and closes the bar.
     */
    private BleConnectListener mConnectStatusListener = status -> {
        //已经连接上设备
        if (status == 16) {
            if (BleApplication.isSync && BleApplication.isInDataPage) {
                mDragTopLayout.open();
            }
        } else {
            mSyncDataTv.setText(getString(R.string.sync_data_percent)+"0%");
            mDragTopLayout.close();
        }
    };


    private void registerStateReceiver() {
        BluetoothEntry.getInstance(getActivity()).registerConnectStatusListener(mConnectStatusListener);
    }

    private void unregisterStateReceiver() {
        BluetoothEntry.getInstance(getActivity()).unregisterConnectStatusListener(mConnectStatusListener);


    }

    /**
     * Confirms leaving during a sync. Position 0 closes the activity and clears isSync, and any
     * other choice keeps the page open.
     */
    private void logout() {
        AlertView alertView = new AlertView(getString(android.R.string.dialog_alert_title),
                getString(R.string.sync_data_logout),
                getString(R.string.cancel_img),
                new String[]{getString(R.string.confirm)},
                null,
                getActivity(),
                AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                        if (position == 0) {
                            getActivity().finish();
                            BleApplication.isSync = false;
                        }
                    }
                });
        alertView.show();
    }

}
