package com.talviren.sleepdetector;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talviren.sleepdetector.base.BaseFragmentActivity;
import com.talviren.sleepdetector.httplib.api.ApiClient;
import com.talviren.sleepdetector.httplib.api.UserApiClient;
import com.talviren.sleepdetector.httplib.api.UserManager;
import com.talviren.sleepdetector.httplib.dto.AppVersionBean;
import com.talviren.sleepdetector.httplib.dto.ImageBean;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.main.AttentionFragment;
import com.talviren.sleepdetector.main.FamilyFragment;
import com.talviren.sleepdetector.main.HomeFragment;
import com.talviren.sleepdetector.main.MineFragment;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.talviren.sleepdetector.settings.EquipmentSearchActivity;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.util.LanguageUtils;
import com.talviren.sleepdetector.util.LogUtil;
import com.talviren.sleepdetector.util.PreferenceUtil;
import com.talviren.sleepdetector.view.DialogType;
import com.talviren.sleepdetector.view.FragmentTabHost;
import com.talviren.sleepdetector.view.MessageDialog;
import com.google.gson.Gson;
import com.image.loader.core.ImageFetcher;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import lib.http.core.HttpCallback;
import lib.http.core.SimpleHttp;

/**
 * Tabbed main screen. On create it binds two services, schedules the start-up tasks, and holds a
 * wake lock until it is destroyed.
 */
public class MainActivity extends BaseFragmentActivity implements AMapLocationListener {
	private final String TAG = MainActivity.class.getSimpleName();

	private String[] tabTitles;
	private LayoutInflater inflater;
	private PowerManager.WakeLock wakeLock;
	private AMapLocationClient locationClient;
	private long lastBackPressTime;
	android.support.v7.app.q alertDialog;
	FragmentTabHost tabHost;
	final String bandMacAddress = "00:0E:0B:03:6E:06";
	private File cacheDir = new File(Environment.getExternalStorageDirectory() + "/ElrorelCach");

	private Handler handler;

	/**
	 * 底部标签的Tab
	 */
	private Class<?> fragmentClasses[] = {HomeFragment.class, FamilyFragment.class, AttentionFragment.class, MineFragment.class};
	/**
	 * Indexed together with fragmentClasses and tab_titles, so all three must keep the same length
	 * and order.
	 */
	private int[] tabIcons = {R.drawable.selector_tab_home, R.drawable.selector_tab_family, R.drawable.selector_tab_interest, R.drawable.selector_tab_me};
	private View createTabView(int idx) {
		// Inflated without a parent because the tab host attaches it as the indicator.
		View view = inflater.inflate(R.layout.tab_host_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.iv);
		TextView title = (TextView) view.findViewById(R.id.tv);
		image.setImageResource(tabIcons[idx]);
		title.setText(tabTitles[idx]);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setup(this);
		setContentView(R.layout.activity_main);
		handler = new Handler();
		// This action opens device search on top of the main screen. The setup below still runs.
		if ("com.talviren.sleepdetector.ACTION_REGISTER_TO_EQUIPMENT".equals(getIntent().getAction())) {
			startActivity(new Intent(MainActivity.this, EquipmentSearchActivity.class));
			overridePendingTransition(2130968590, 2130968592);
		}
		initTabs();
		fetchHomeConfig();
		connectBluetooth();
		// A non-null serviceIntent marks that the order service is bound, and onDestroy unbinds it
		// only then.
		serviceIntent = new Intent(MainActivity.this, BleOrderService.class);
		bindService(serviceIntent, orderServiceConnection, BIND_AUTO_CREATE);
		postInit();
		//每次进来删除之前下载的版本记录
		String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateLog.txt";
		File tempTextLog = new File(appDir);
		if (tempTextLog.exists()) {
			tempTextLog.delete();
		}

		// The delays stagger start-up: location at 1 s, version check at 2 s, battery check at 5
		// s. All three go through handler, so onDestroy can drop any that have not yet run.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					requestVersionInfo(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}, 2000);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startLocation();
			}
		}, 1000);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkLowBattery();
			}
		}, 5000);
		acquireWakeLock();
	}

	@SuppressWarnings("deprecation")
	private void acquireWakeLock() {
		// The null check stops a second lock from being acquired. releaseWakeLock resets the field
		// to null.
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			// FULL_WAKE_LOCK keeps screen and CPU on while this activity lives. ON_AFTER_RELEASE
			// resets the user-activity timer when the lock is released.
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MainActivity");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1, a result code of 0 (RESULT_CANCELED) is not passed to super.
		if (requestCode == 1 && resultCode == 0) {

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving takes two presses within 2000 ms. For example, presses at 0 and 1500 ms go home,
		// but presses at 0 and 2500 ms only show the hint again. Leaving goes to the home screen
		// rather than finishing, so this activity stays alive.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(MainActivity.this, getString(R.string.quit_app), Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// The BLE helper is closed before the services are unbound.
		if (BleApplication.getInstance().getBleHelper() != null) {
			BleApplication.getInstance().getBleHelper().close();
		}
		// Each field is nulled after unbinding so that a second pass cannot unbind the same
		// connection again, which would throw.
		if (bluetoothConnection != null) {
			unbindService(bluetoothConnection);
			bluetoothConnection = null;
		}
		if (serviceIntent != null) {
			unbindService(orderServiceConnection);
			serviceIntent = null;
		}
		// Clears pending start-up runnables so none run after destroy.
		handler.removeCallbacksAndMessages(null);
		releaseWakeLock();
		LogUtil.info(TAG, "退出程序");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the order service has not started, pause always sends the switch broadcast, but
		// resume sends it only on the first tab.
		if (!BleOrderService.isStarted) {
			Intent intentMesg = new Intent("com.talviren.sleepdetector.ACTION_DETECT_SWITCH");
			sendBroadcast(intentMesg);
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!BleOrderService.isStarted) {
			if (tabHost.getCurrentTab() == 0) {
				Intent intentMesg = new Intent("com.talviren.sleepdetector.ACTION_DETECT_SWITCH");
				sendBroadcast(intentMesg);
			}
		}
		loadNews();
		MobclickAgent.onResume(this);
	}

	/**
	 * 连接蓝牙服务
	 */
	private void connectBluetooth() {
		final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		// Bluetooth is switched on directly, without asking the user, when it is off.
		if (!bluetoothAdapter.isEnabled())
			bluetoothAdapter.enable();
		Intent intent = new Intent(this, BluetoothLeService.class);
		if (bindService(intent, bluetoothConnection, BIND_AUTO_CREATE)) {
			LogUtil.info(TAG, "蓝牙服务启动成功");
		}
	}

	/**
	 * The service reference is not stored. The binding only keeps the service running.
	 */
	private ServiceConnection bluetoothConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			((BluetoothLeService.LocalBinder) rawBinder).getService();
		}

		public void onServiceDisconnected(ComponentName classname) {
		}
	};

	private void uploadLocation(final Location location) {
		// Without a logged-in user, the location is uploaded under id 0.
		int userId = UserManager.getInstance(getApplicationContext()).isLoggedIn() ? UserManager.getInstance(getApplicationContext()).getUser().getId() : 0;
		// Longitude comes before latitude, and both are sent as decimal strings.
		ApiClient.getInstance().uploadLocation(userId, String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), new ApiCallback<BaseResponse>(this, BaseResponse.class) {
			@Override
			public void onBizSuccess(BaseResponse response) {
				LogUtil.info(TAG, "位置上传成功");
			}

			@Override
			public void onBizFailure(BaseResponse response) {
				LogUtil.info(TAG, "位置上传失败");
			}
		});
	}

	private void requestVersionInfo(final String newVersion) {
		// Sends the installed versionName. On success, the response data holds the JSON for the
		// offered version.
		ApiClient.getInstance().checkVersion("android", newVersion, new ApiCallback<BaseResponse>(this, BaseResponse.class) {
			@Override
			public void onBizSuccess(BaseResponse response) {
				showUpdateDialog(response.getData());
			}

			@Override
			public void onBizFailure(BaseResponse response) {
				LogUtil.info("AppVersion Request", response.getMessage());
			}
		});
	}

	final void showUpdateDialog(String responseJson) {
		// Parse errors and missing fields are caught below, and no dialog is shown in that case.
		try {
			Gson gson = new Gson();
			AppVersionBean appVersionBean = gson.fromJson(responseJson, AppVersionBean.class);
			// An empty reMsg means an update is offered. Any text there means the app is current.
			if (TextUtils.isEmpty(appVersionBean.getReMsg())) {
				// When forceUpdate is not 0, the cancel label is null, so only download is
				// offered.
				new MessageDialog(getString(android.R.string.dialog_alert_title), getString(R.string.found_new_version) + appVersionBean.getVersion() + getString(R.string.msg_need_update),
								appVersionBean.getForceUpdate() == 0 ? getString(R.string.not_use_now) : null, new String[]{getString(R.string.task_list_download)}, null,
								MainActivity.this, DialogType.Alert, (MessageDialog.OnOkClickListener) () -> downloadApk(appVersionBean.getUrl()))
								.show();
			} else {
				LogUtil.info(TAG, "app is new");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进行下载
	 */
	final void downloadApk(String urlStr) {
		// Fixed path at the external storage root. An earlier file is deleted first so the
		// download does not mix with it.
		String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Elrorel.apk";
		File app = new File(appDir);
		if (app.exists()) {
			app.delete();
		}
		SimpleHttp http = new SimpleHttp();
		http.download(urlStr, appDir, new HttpCallback<File>() {
			@Override
			public void onSuccess(File file) {
				LogUtil.info(TAG, "文件下载完毕" + file.getAbsolutePath());
				// Installs only a package that has this app's name and matching signatures.
				// Otherwise the file is deleted.
				if (!isSignedAsThisApp(file)) {
					LogUtil.info(TAG, "apk signature mismatch");
					file.delete();
					return;
				}
				startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"));
			}
		});
	}

	@SuppressWarnings("deprecation")
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// A null archive, missing signatures or a different package name all count as a mismatch.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals also compares count and order, so the signer lists must match element
			// by element.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 估算手环剩余电量，过低时发送推送
	 */
	final void checkLowBattery() {
		UserManager userManager = UserManager.getInstance(getApplicationContext());
		// The check needs a logged-in user who has a device id.
		if (!userManager.isLoggedIn() || TextUtils.isEmpty(userManager.getUser().getDeviceId())) {
			return;
		}
		BleApplication application = BleApplication.getInstance();
		int number = application.getConnectState();
		// The estimate runs only when getConnectState returns 0.
		if (number != 0) {
			return;
		}
		String stringValue = PreferenceUtil.getString(getApplicationContext(), userManager.getUser().getDeviceId());
		if (TextUtils.isEmpty(stringValue)) {
			return;
		}
		// 保存格式为 "电量&时间戳(秒)"，按经过的小时数估算已消耗的电量
		String[] values = stringValue.split("&");
		// values[0] must be the integer level and values[1] the epoch seconds. Both are parsed
		// without checks.
		long timeDiff = System.currentTimeMillis() / 1000 - Long.parseLong(values[1]);
		// The level drops by 3.5/20.5 (about 0.17) per hour. For example, level 80 saved 360 hours
		// ago gives 360 * 3.5 / 20.5 ≈ 61.46, so diff is (int) 18.54 = 18, which triggers the
		// push.
		float usedBattery = timeDiff / 3600f * 3.5f / 20.5f;
		int diff = (int) (Integer.parseInt(values[0]) - usedBattery);
		LogUtil.info(TAG, "stringValue:" + stringValue + "string1:" + values[0] + "string2:" + values[1] + "diff:" + diff);
		// Checked once per onCreate. Any estimate below 20 sends the push broadcast.
		if (diff < 20) {
			Intent intent = new Intent(MainActivity.this, PushReceiver.class);
			intent.setAction("action_push_battery");
			MainActivity.this.sendBroadcast(intent);
			LogUtil.info(TAG, "发送推送");
		}
	}

	/**
	 * 缓存背景图片
	 *
	 * @param responseJson
	 */
	final void cacheBandImage(String responseJson) {
		try {
			Gson gson = new Gson();
			ImageBean imageBean = gson.fromJson(responseJson, ImageBean.class);
			ImageBean.DataBean bean = imageBean.getData();
			BleApplication.getInstance().setBandImage(bean);
		} catch (Exception e) {
			e.printStackTrace();
			// Cached JSON that fails to parse is cleared, so the next loadNews skips it.
			PreferenceUtil.putString(getApplicationContext(), "band_image", "");
		}
	}

	/**
	 * 检查图片更新
	 */
	private void loadNews() {
		int langType = LanguageUtils.getLanguageType(getApplicationContext());
		String cacheImage = PreferenceUtil.getString(getApplicationContext(), "band_image");
		// The cached image is applied first, so one is set before the network answers.
		if (!TextUtils.isEmpty(cacheImage)) {
			cacheBandImage(cacheImage);
		}
		SimpleHttp http = new SimpleHttp();
		// Language 0 requests rid 1, and every other language requests rid 4.
		String url = "http://news.vendor.example/GLA1/article/gars?rid=" + (langType == 0 ? 1 : 4);
		http.get(url, new HttpCallback<String>() {
			@Override
			public void onSuccess(String responseJson) {
				LogUtil.info(TAG, responseJson);
				// A response equal to the cache has already been applied.
				if (TextUtils.equals(cacheImage, responseJson)) {
					return;
				}
				cacheBandImage(responseJson);
			}
		});
	}

	/**
	 * 加载图片
	 *
	 * @param url
	 */
	final void loadImage(final String url) {
		ImageFetcher imageFetcher = ImageFetcher.getInstance();
		imageFetcher.loadImage(url, new ImageFetcher.OnLoadedListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				LogUtil.info(TAG, "image loaded:" + url);
			}
		});
	}

	/**
	 * 定位结果回调
	 */
	@Override
	public void onLocationChanged(final AMapLocation location) {
		if (location != null) {
			// The first fix with error code 0 stops updates, so each startLocation uploads one
			// location.
			if (location.getErrorCode() == 0) {
				locationClient.stopLocation();
				uploadLocation(location);
			}
		}
	}

	/**
	 * 开启定位
	 */
	@SuppressWarnings("deprecation")
	final void startLocation() {
		// Each call creates a new client. The 1000 ms interval applies only until the first good
		// fix.
		locationClient = new AMapLocationClient(this.getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		option.a(true);
		option.b(true);
		option.setInterval(1000);
		locationClient.setLocationOption(option);
		locationClient.startLocation();
	}

	private final ServiceConnection orderServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((BleOrderService.LocalBinder) service).getService();
			LogUtil.info(TAG, "开始绑定服务");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private void fetchHomeConfig() {
		int langType = LanguageUtils.getLanguageType(getApplicationContext());
		// Language 0 requests zh_cn config, and all others en_us.
		UserApiClient.getInstance().fetchConfig(UserManager.getInstance(getApplicationContext()).getUser().getId(), "android",
				langType == 0 ? "zh_cn" : "en_us", "720*1280", "", new ApiCallback<BaseResponse>(this, BaseResponse.class) {
					@Override
					public void onBizSuccess(BaseResponse response) {
						LogUtil.info(TAG, "config loaded");
					}

					@Override
					public void onBizFailure(BaseResponse response) {
						LogUtil.info(TAG, "config failed");
					}
				});
	}

	private void postInit() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 200);
	}

	Intent serviceIntent = null;
	int selectedTab = 0;

	/**
	 * 初始化底部的标签
	 */
	@SuppressLint("ResourceAsColor")
	private void initTabs() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The guide overlay is shown while the stored "isFrist" flag is not true. The key must
		// stay exactly as written.
		if (!PreferenceUtil.getBoolean(getApplicationContext(), "isFrist"))
			initGuideImages();
		inflater = LayoutInflater.from(this);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabTitles = getResources().getStringArray(R.array.tab_titles);
		int count = fragmentClasses.length;

		for (int i = 0; i < count; i++) {
			// Tab ids are index strings so that onTabChanged can parse them back into selectedTab.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(i + "").setIndicator(createTabView(i));
			tabHost.addTab(tabSpec, fragmentClasses[i], null);
			// Child i exists only after addTab for i, so this call must follow it.
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(android.R.color.transparent);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				selectedTab = Integer.parseInt(tabId);
			}
		});
	}

	/**
	 * 初始化引导页
	 */
	private void initGuideImages() {
		ViewStub guideStub = (ViewStub) findViewById(R.id.guide);
		final View guide = guideStub.inflate();
		guide.setVisibility(View.VISIBLE);
		ImageView title = (ImageView) findViewById(R.id.select_home);
		ImageView left = (ImageView) findViewById(R.id.left_image);
		final RelativeLayout leftView = (RelativeLayout) findViewById(R.id.select_left_image);
		final RelativeLayout rightView = (RelativeLayout) findViewById(R.id.select_right_image);
		ImageView rightImage = (ImageView) findViewById(R.id.relative_right_image);
		ImageView ivbottom = (ImageView) findViewById(R.id.button_image);
		// Language 0, language 1 and all others each get their own set of guide images.
		if (LanguageUtils.getLanguageType(this) == 0) {
			left.setImageResource(R.drawable.image_home_dixquxiayibu);
			title.setImageResource(R.drawable.image_home_dangqianye_sydqyx);
			rightImage.setImageResource(R.drawable.image_home_qiehuanguanxizhanghao);
			ivbottom.setImageResource(R.drawable.image_home_dixquxiayibu);
		} else if (LanguageUtils.getLanguageType(this) == 1) {
			left.setImageResource(R.drawable.image_home_dixquxiayibu_cn);
			title.setImageResource(R.drawable.image_home_dangqianye_zftl);
			rightImage.setImageResource(R.drawable.image_home_shezhibuchuandichai);
			ivbottom.setImageResource(R.drawable.image_home_dixquxiayibu_cn);
		} else {
			left.setImageResource(R.drawable.image_home_dixquxiayibu_en);
			title.setImageResource(R.drawable.image_home_dangqianye_sydqyx_zh);
			rightImage.setImageResource(R.drawable.image_home_qiehuanguanxizhanghao_zh);
			ivbottom.setImageResource(R.drawable.image_home_dixquxiayibu_en);
		}
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guide.setVisibility(View.GONE);
			}
		});
		ivbottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 将位图转换为png格式图片文件，并保存在外部存储的缓存文件夹下
	 *
	 * @param bitMapName 缓存文件夹下图片文件名，不需要后缀
	 * @param file       位图的引用
	 * @return 保存图片文件的绝对路径
	 */
	public String saveBitmap(String bitMapName, Bitmap file) {
		// mkdir creates only the last folder. An existing image is deleted and then recreated.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		File img = new File(cacheDir, bitMapName + ".png");
		if (img.exists()){
			img.delete();
		}
		try {
			img.createNewFile();
		} catch (IOException e1) {
		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// PNG is lossless, so the quality value 70 has no effect.
		file.compress(Bitmap.CompressFormat.PNG, 70, fout);
		try {
			fout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (file != null && file.isRecycled()) {
			file.recycle();
		}
		// Write errors are only printed, so the path is returned even when writing fails.
		return img.getAbsolutePath();
	}
}
