/*
 * Acts as the process-wide state holder: static flags and a static self-reference that other
 * classes read and write, instance fields for the BLE service, connection, battery and sync
 * progress, and a key-value cache backed by CacheDao. onCreate publishes the instance, creates the
 * cache DAO, turns Bluetooth on if it is off, sets up the image loader on the main thread, and
 * starts the other SDKs on a background thread. Every cache helper builds its stored key through
 * getUserKey. Because getUserId returns 0, the overloads without a user id read and write entries
 * ending in _0. Week and month data are each stored as two entries, a JSON string and a date, that
 * are saved and returned together.
 */
package com.talviren.sleepdetector;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.talviren.sleepdetector.bean.TrackBean;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.talviren.sleepdetector.httplib.dao.CacheDao;
import com.talviren.sleepdetector.httplib.dto.CacheDto;
import com.talviren.sleepdetector.httplib.dto.ImageBean;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.ToolsUtils;
import com.elrorel.fitsleepble.model.PowerStatus;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.File;

import lib_zxing.activity.ZXingLibrary;

/**
 * getApplication() returns null until onCreate has assigned bleApplication, so static callers must
 * not run before the application is created.
 */
public class BleApplication extends Application {

    public static final String BACK_HOME = "back_home";
    public static final String UMESSAGE_UNBAND = "UMESSAGE_UNBAND";

    public static String imageUpPath = "";
    public static boolean isSync = false;//同步
    public static boolean isShowBatter = true;//提示

    public static boolean isBind = false;
    private ImageBean.DataBean imageDateBean;

    public static boolean isOther = false;

    private boolean isPullDaily = false;


    public boolean isPullDaily() {
        return isPullDaily;
    }

    public void setPullDaily(boolean pullDaily) {
        isPullDaily = pullDaily;
    }

    private int connectionState = 0;

    /**
     * This field is public as well as exposed through getApplication(), so any class can also
     * overwrite it directly.
     */
    public static BleApplication bleApplication;

    public static boolean isAiSoftOpen = false;//智能控制开关

    public static boolean isUpdateDevice = false;


    public static File file = null;


    public static boolean isUpdateDevice() {
        return isUpdateDevice;
    }

    public static void setIsUpdateDevice(boolean isUpdateDevice) {
        BleApplication.isUpdateDevice = isUpdateDevice;
    }

    public static BleApplication getApplication() {
        return bleApplication;
    }

    //是否正在控制蓝牙音箱
    private static boolean isFmModuleWorking = false;


    public static boolean isFmModuleWorking() {
        return isFmModuleWorking;
    }

    public static void setIsFmModuleWorking(boolean isFmModuleWorking) {
        BleApplication.isFmModuleWorking = isFmModuleWorking;
    }


    private static TrackList mTrackList;//全局变量 喜马拉雅播放器专辑

    private static TrackBean mTrackBean;//全局变量 喜马拉雅播放器节目

    public static TrackList getmTrackList() {
        return mTrackList;
    }

    public static void setmTrackList(TrackList mTrackList) {
        BleApplication.mTrackList = mTrackList;
    }

    public static TrackBean getmTrackBean() {
        return mTrackBean;
    }

    public static void setmTrackBean(TrackBean mTrackBean) {
        BleApplication.mTrackBean = mTrackBean;
    }


    /**
     * The options are built when the class is initialised, and new Handler() binds to the Looper
     * of that thread. They cache images on disk only, and RGB_565 stores 2 bytes per pixel instead
     * of the 4 that ARGB_8888 uses. initImageLoader also installs them as the loader's default
     * options.
     */
    public static DisplayImageOptions getDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true) // 设置下载的图片是否缓存在内存中
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .displayer(new SimpleBitmapDisplayer()) // 设置显示风格
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).handler(new Handler())
            .build();

    public void setOnAlarmStatus(boolean onAlarmStatus) {
        this.onAlarmStatus = onAlarmStatus;
    }

    private boolean onAlarmStatus = false;
    /**
     * Until setBatteryLevel and setBatteryStatus are called, readers see a full level of 100 and
     * the NORMAL status value.
     */
    private int batteryLevel = 100;
    private int batteryStatus = PowerStatus.NORMAL.getValue();

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public static boolean isVisible;

    public static boolean isQuestionDialog = false;

    public boolean isBleServiceState() {
        return bleServiceState;
    }

    public void setBleServiceState(boolean bleServiceState) {
        this.bleServiceState = bleServiceState;
    }

    private boolean bleServiceState = false;


    public static boolean isInDataPage = false;

    /**
     * Returns null until setBluetoothLeService has been called, and callers such as
     * getBluetoothAdapter check for that.
     */
    public BluetoothLeService getIBle() {
        return ibleService;
    }

    public void setBluetoothLeService(BluetoothLeService ibleService) {
        this.ibleService = ibleService;
    }

    /**
     * Returns the service's adapter, not the bluetoothAdapter field set in onCreate, and returns
     * null while no service is set.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (getIBle() == null) {
            return null;
        }

        return getIBle().getBluetoothAdapter();
    }


    private BluetoothLeService ibleService;

    private int syncDataState = 0;
    private float syncDataPercent = 0;


    private CacheDao mCacheDao = null;

    /**
     * This adapter is fetched once in onCreate and used only there to switch Bluetooth on.
     */
    private BluetoothAdapter bluetoothAdapter;

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public int getSyncDataState() {
        return syncDataState;
    }

    public void setSyncDataState(int syncDataState) {
        this.syncDataState = syncDataState;
    }


    public float getSyncDataPercent() {
        return syncDataPercent;
    }

    public void setSyncDataPercent(float syncDataPercent) {
        this.syncDataPercent = syncDataPercent;
    }

    /**
     * Always returns 0, so every overload without a userId parameter uses the suffix _0.
     */
    public int getUserId() {
        return 0;
    }

    public String getUserKey(String key) {
        return getUserKey(key, getUserId());
    }

    /**
     * Example: getUserKey("k", 7) returns "k_7"; distinct user ids keep separate entries for the
     * same key.
     */
    public String getUserKey(String key, int userId) {
        return key + "_" + userId;
    }

    /**
     * mCacheDao is created in onCreate, so calling this earlier dereferences null and throws
     * NullPointerException. The boolean comes straight from saveOrUpdate.
     */
    public boolean saveCache(String key, String value) {
        return mCacheDao.saveOrUpdate(new CacheDto(getUserKey(key), value));
    }

    public boolean saveCache(String key, String value, int userId) {
        return mCacheDao.saveOrUpdate(new CacheDto(getUserKey(key, userId), value));
    }

    /**
     * The lookup uses the suffixed key, so a value saved under one user id is not found under
     * another.
     */
    public String getCache(String key, String defValue) {
        return mCacheDao.findContentByKey(getUserKey(key), defValue);
    }

    public String getCache(String key, String defValue, int userId) {
        return mCacheDao.findContentByKey(getUserKey(key, userId), defValue);
    }

    /**
     * Passes null as the default, unlike getHomeScore, which supplies "0".
     */
    public String getCache(String key) {
        return getCache(key, null);
    }

    public String getCache(String key, int userId) {
        return getCache(key, null, userId);
    }

    public boolean saveHomeScore(String score) {
        return saveCache(AppConstants.CacheKey.KEY_HOME_SCORE, score);
    }

    public String getHomeScore() {
        return getCache(AppConstants.CacheKey.KEY_HOME_SCORE, "0");
    }

    private boolean saveWeekJson(String weekJson) {
        return saveCache(AppConstants.CacheKey.KEY_WEEK_JSON, weekJson);
    }

    /**
     * && short-circuits, so the date is written only when the JSON save returns true. A failed
     * JSON save leaves the previous date in place.
     */
    public boolean saveWeekData(String date, String result) {
        return saveWeekJson(result) && saveCache(AppConstants.CacheKey.KEY_WEEK_DATE, date);
    }

    private String getWeekJson() {
        return getCache(AppConstants.CacheKey.KEY_WEEK_JSON);
    }

    /**
     * Index 0 holds the date and index 1 the JSON, the reverse of the saveWeekData parameter
     * order's storage sequence. getMonthData uses the same layout.
     */
    public String[] getWeekData(){
        return new String[]{
                getCache(AppConstants.CacheKey.KEY_WEEK_DATE), getWeekJson()
        };
    }

    public void setImageBean(ImageBean.DataBean imageDateBean) {
        this.imageDateBean = imageDateBean;
    }

    public ImageBean.DataBean getDataBean() {
        return imageDateBean;
    }

    private boolean saveMonthJson(String weekJson) {
        return saveCache(AppConstants.CacheKey.KEY_MONTH_JSON, weekJson);
    }

    public boolean saveMonthData(String date, String result) {
        return saveMonthJson(result) && saveCache(AppConstants.CacheKey.KEY_MONTH_DATE, date);
    }

    private String getMonthJson() {
        return getCache(AppConstants.CacheKey.KEY_MONTH_JSON);
    }

    public String[] getMonthData(){
        return new String[]{
                getCache(AppConstants.CacheKey.KEY_MONTH_DATE), getMonthJson()
        };
    }

    /**
     * Unlike the week and month helpers, the day JSON also has overloads that take an explicit
     * user id and bypass getUserId.
     */
    public String getDayJson(int userId) {
        return getCache(AppConstants.CacheKey.KEY_DAY_JSON, userId);
    }

    public String getDayJson() {
        return getCache(AppConstants.CacheKey.KEY_DAY_JSON);
    }
    public boolean saveDayJson(String result, int userId) {
        return saveCache(AppConstants.CacheKey.KEY_DAY_JSON, result, userId);
    }

    public boolean saveDayJson(String result) {
        return saveCache(AppConstants.CacheKey.KEY_DAY_JSON, result);
    }

    public String getFamilyJson() {
        return getCache(AppConstants.CacheKey.KEY_FAMILY_JSON);
    }

    public boolean saveFamilyJson(String result) {
        return saveCache(AppConstants.CacheKey.KEY_FAMILY_JSON, result);
    }

    public String getSleepscaleJson() {
        return getCache(AppConstants.CacheKey.KEY_SLEEPSCALE_JSON);
    }

    public boolean saveSleepscaleJson(String result) {
        return saveCache(AppConstants.CacheKey.KEY_SLEEPSCALE_JSON, result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static accessors already work for any code the later
        // initialisation steps call.
        bleApplication = this;
        //初始化各种依赖的数据库
        ConditionsUtils.init(this, ToolsUtils.getVersion(this), ToolsUtils.getLanguages(this));
        // Created before any cache helper can be used, since all of them go through mCacheDao.
        mCacheDao = new CacheDao(this);


        //open bluetooth
        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        // BluetoothManager.getAdapter returns null on devices without Bluetooth, and that is why
        // the next line checks for null before enabling.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter!=null&&!bluetoothAdapter.isEnabled())
            bluetoothAdapter.enable();

        // This switches debug logging on for the whole process through a static field.
        Logger.IsDebug = true;

        // ImageLoader is ready before the first screen shows an image; the other SDKs start off
        // the main thread.
        initImageLoader();
        initThirdService();



        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        StrictMode.setVmPolicy(builder.build());                                    //设置VM策略
        builder.detectFileUriExposure();


    }


    /**
     * 在后台线程初始化第三方SDK
     */
    private void initThirdService() {
        // The thread is neither named nor joined, so code that uses these SDKs right after startup
        // can run before they finish initialising.
        new Thread(() -> {
            //Shareing
            MobSDK.init(BleApplication.this);
            //bugly
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            //扫码
            ZXingLibrary.initDisplayOpinion(BleApplication.this);
            //友盟统计sdk
            MobclickAgent.setDebugMode(true);
        }).start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install needs the base context attached by the super call, and it runs before
        // onCreate, so classes in secondary dex files are reachable during onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 初始化图片设置
     */
    private void initImageLoader(){
        // Worked sizes: the memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache
        // is 50 * 1024 * 1024 = 52,428,800 bytes, limited to 70 files. Three loader threads run at
        // two below normal priority and take tasks first in, first out.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
                .diskCacheExtraOptions(480, 800, null) // 本地缓存的详细信息(缓存的最大长宽)，最好不要设置这个
                .threadPoolSize(3) // default 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2) // default 设置当前线程的优先级
                .tasksProcessingOrder(QueueProcessingType.FIFO) // default
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                 .memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
                .memoryCacheSizePercentage(13) // default
                // 硬盘缓存功能
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
                .diskCacheFileCount(70) // 可以缓存的文件数量
                .defaultDisplayImageOptions(getDisplayImageOptions)
                .writeDebugLogs() // 打印debug log
                .build(); // 开始构建
        // This runs on the main thread inside onCreate, so the shared ImageLoader instance is
        // configured before any screen asks it for an image.
        ImageLoader.getInstance().init(configuration);//全局初始化此配置
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        // Only delegates to the superclass, so configuration changes keep all of the static and
        // instance state above.
        super.onConfigurationChanged(config);
    }

}
