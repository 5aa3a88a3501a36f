/*
 * Collects a user's sex, age, weight, hight and occupation one page at a time in a single fragment
 * container, then uploads them and opens MainSleepScaleQuestionActivity. Broadcasts with the OPEN
 * actions drive the flow: the receiver stores each carried value in dataArr and calls setFragment
 * to show the next page. OPEN_9 stores the last value and posts a handler message that runs
 * upLoadData. On a successful reply the callback starts the question activity with the same id and
 * type, then finishes. Fragment references and dataArr are saved in onSaveInstanceState and read
 * back in onCreate, so a recreated activity keeps its progress.
 */
package com.talviren.sleepdetector.module.sleepscale;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.response.ModifyMsgResponse;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.FragmentActivityBase;
import com.talviren.sleepdetector.module.sleepscale.userinfo.AgeSleepScaleFragment;
import com.talviren.sleepdetector.module.sleepscale.userinfo.HightSleepScaleFragment;
import com.talviren.sleepdetector.module.sleepscale.userinfo.OccupationSleepScaleFragment;
import com.talviren.sleepdetector.module.sleepscale.userinfo.SexSleepScaleFragment;
import com.talviren.sleepdetector.module.sleepscale.userinfo.WeightSleepScaleFragment;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;

public class UpUserInfoActivity extends FragmentActivityBase {
	/**
	 * OPEN_1 to OPEN_4 each carry one value and advance a page, OPEN_5 to OPEN_8 only switch
	 * pages, and OPEN_9 carries occ and starts the upload; makeGattUpdateIntentFilter reads these
	 * fields when the receiver is registered.
	 */
	public static String OPEN_1 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_1";
	public static String OPEN_2 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_2";
	public static String OPEN_3 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_3";
	public static String OPEN_4 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_4";
	public static String OPEN_5 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_5";
	public static String OPEN_6 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_6";
	public static String OPEN_7 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_7";
	public static String OPEN_8 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_8";
	public static String OPEN_9 = "com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity.OPEN_9";
	
	/**
	 * Each page fragment stays null until setFragment first needs it; after that the same instance
	 * is hidden and shown rather than re-added.
	 */
	public AgeSleepScaleFragment ageSleepScaleFragment;
	public SexSleepScaleFragment sexSleepScaleFragment;
	public HightSleepScaleFragment hightSleepScaleFragment;
	public WeightSleepScaleFragment weightSleepScaleFragment;
	public OccupationSleepScaleFragment occupationSleepScaleFragment;
	/**
	 * Static, so the last sex value received stays readable without a reference to this activity
	 * instance.
	 */
	public static String sexFlag="";
	public int userid;
	public String type = "";
	public boolean isShow=false;
	private Dialog loadingDailog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainsleepscale_upuserinfo);
		// A missing "id" extra leaves -1, which upLoadData treats as no user and answers with a
		// toast instead of a request.
		userid=getIntent().getIntExtra("id",-1);
		type=getIntent().getStringExtra("type");
		// The exported flag exists only from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps from reaching this receiver; below it, the app's own signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver,makeGattUpdateIntentFilter(), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// On recreation the FragmentManager has already restored the added fragments, so they are
		// looked up by the keys written in onSaveInstanceState; calling setMainFragment here would
		// stack a second sex page in the container.
		if (savedInstanceState != null) {
			FragmentManager fm = getFragmentManager();
			sexSleepScaleFragment = (SexSleepScaleFragment) fm.getFragment(savedInstanceState, "sex");
			ageSleepScaleFragment = (AgeSleepScaleFragment) fm.getFragment(savedInstanceState, "age");
			weightSleepScaleFragment = (WeightSleepScaleFragment) fm.getFragment(savedInstanceState, "weight");
			hightSleepScaleFragment = (HightSleepScaleFragment) fm.getFragment(savedInstanceState, "hight");
			occupationSleepScaleFragment = (OccupationSleepScaleFragment) fm.getFragment(savedInstanceState, "occ");
			// Keeps the fresh five-slot array when no saved copy exists, so later index writes in
			// the receiver stay in range.
			String[] saved = savedInstanceState.getStringArray("dataArr");
			if (saved != null) {
				dataArr = saved;
			}
		} else {
			setMainFragment();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FragmentManager fm = getFragmentManager();
		// Keys must match the ones read in onCreate; null fragments are skipped by putFragment
		// because only added fragments can be stored.
		putFragment(fm, outState, "sex", sexSleepScaleFragment);
		putFragment(fm, outState, "age", ageSleepScaleFragment);
		putFragment(fm, outState, "weight", weightSleepScaleFragment);
		putFragment(fm, outState, "hight", hightSleepScaleFragment);
		putFragment(fm, outState, "occ", occupationSleepScaleFragment);
		outState.putStringArray("dataArr", dataArr);
	}

	private void putFragment(FragmentManager fm, Bundle outState, String key, Fragment fragment) {
		if (fragment != null) {
			fm.putFragment(outState, key, fragment);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    if(receiver!=null){
	    	unregisterReceiver(receiver);
	    }
	}
	
	/**
	 * First launch always starts on the sex page; hideAllFragment has nothing to hide yet because
	 * every fragment field is still null.
	 */
	private void setMainFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideAllFragment(transaction);
		if (sexSleepScaleFragment == null) {
			sexSleepScaleFragment = new SexSleepScaleFragment();
			transaction.add(R.id.fragment_container_upuserinfo,
					sexSleepScaleFragment);
		} else {
			transaction.show(sexSleepScaleFragment);
		}
		transaction.commit();
	}

	// 隐藏所有Fragment
	public void hideAllFragment(FragmentTransaction transaction) {
		if (sexSleepScaleFragment != null) {
			transaction.hide(sexSleepScaleFragment);
		}
		if (ageSleepScaleFragment != null) {
			transaction.hide(ageSleepScaleFragment);
		}
		if (weightSleepScaleFragment!=null) {
			transaction.hide(weightSleepScaleFragment);
		}
		if (hightSleepScaleFragment!=null) {
			transaction.hide(hightSleepScaleFragment);
		}
		if (occupationSleepScaleFragment!=null) {
			transaction.hide(occupationSleepScaleFragment);
		}
	}

	/**
	 * Page numbers map as 1 sex, 2 and 6 age, 3 and 7 weight, 4 and 8 hight, 5 occupation; any
	 * other number only hides everything. For example, setFragment(3) hides the shown page, then
	 * adds a new WeightSleepScaleFragment on the first call or shows the existing one afterwards.
	 */
	public void setFragment(int i) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideAllFragment(transaction);
		switch (i) {
		case 1:
			
			if (sexSleepScaleFragment == null) {
				sexSleepScaleFragment = new SexSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						sexSleepScaleFragment);
			} else {
				transaction.show(sexSleepScaleFragment);
			}
			break;
		case 2:
			
			if (ageSleepScaleFragment == null) {
				ageSleepScaleFragment = new AgeSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						ageSleepScaleFragment);
			}else {
				transaction.show(ageSleepScaleFragment);
			}
			break;
		case 3:
			
			if (weightSleepScaleFragment == null) {
				weightSleepScaleFragment = new WeightSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						weightSleepScaleFragment);
			}else {
				transaction.show(weightSleepScaleFragment);
			}
			break;
		case 4:
			
			if (hightSleepScaleFragment == null) {
				hightSleepScaleFragment = new HightSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						hightSleepScaleFragment);
			} else {
				transaction.show(hightSleepScaleFragment);
			}
			break;
		case 5:
			
			if (occupationSleepScaleFragment == null) {
				occupationSleepScaleFragment = new OccupationSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						occupationSleepScaleFragment);
			} else {
				transaction.show(occupationSleepScaleFragment);
			}
			break;
		// Cases 6 to 8 show the same pages as 2 to 4; they are reached through OPEN_6 to OPEN_8,
		// which switch pages without writing anything into dataArr.
		case 6:
			
			if (ageSleepScaleFragment == null) {
				ageSleepScaleFragment = new AgeSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						ageSleepScaleFragment);
			}else {
				transaction.show(ageSleepScaleFragment);
			}
			break;
		case 7:
			
			if (weightSleepScaleFragment == null) {
				weightSleepScaleFragment = new WeightSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						weightSleepScaleFragment);
			}else {
				transaction.show(weightSleepScaleFragment);
			}
			break;
		case 8:
			
			if (hightSleepScaleFragment == null) {
				hightSleepScaleFragment = new HightSleepScaleFragment();
				transaction.add(R.id.fragment_container_upuserinfo,
						hightSleepScaleFragment);
			} else {
				transaction.show(hightSleepScaleFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so message 1 runs
	 * upLoadData on the main thread after the receiver returns.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				upLoadData();
			}
		}
	};
    /**
     * Slots are 0 sex, 1 age, 2 weight, 3 hight, 4 occ; each stays null until its broadcast
     * arrives.
     */
    private String[] dataArr= new String[5];
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only the nine OPEN actions, so each received broadcast matches one
			// branch.
			if (action.equals(OPEN_1)) {
				dataArr[0]=intent.getStringExtra("sex");
				sexFlag=intent.getStringExtra("sex");
				if(intent.getStringExtra("sex")!=null){
					Logger.e("aa", intent.getStringExtra("sex"));
				}
				setFragment(2);
			} else if (action.equals(OPEN_2)) {
				dataArr[1]=intent.getStringExtra("age");
				setFragment(3);
			} else if (action.equals(OPEN_3)) {
				dataArr[2]=intent.getStringExtra("weight");
				setFragment(4);
			} else if (action.equals(OPEN_4)) {
				dataArr[3]=intent.getStringExtra("hight");
				setFragment(5);
			} else if (action.equals(OPEN_5)) {
				// Returning to the sex page leaves the stored answers in place; they are
				// overwritten only when the matching OPEN action arrives again.
				setFragment(1);
			}else if (action.equals(OPEN_6)) {
				setFragment(6);
			}else if (action.equals(OPEN_7)) {
				setFragment(7);
			}else if (action.equals(OPEN_8)) {
				setFragment(8);
			}else if (action.equals(OPEN_9)) {
				// The occupation value is stored before the message is posted, so upLoadData sees
				// all five slots as they stand at that moment.
				dataArr[4]=intent.getStringExtra("occ");
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OPEN_1);
		intentFilter.addAction(OPEN_2);
		intentFilter.addAction(OPEN_3);
		intentFilter.addAction(OPEN_4);
		intentFilter.addAction(OPEN_5);
		intentFilter.addAction(OPEN_6);
		intentFilter.addAction(OPEN_7);
		intentFilter.addAction(OPEN_8);
		intentFilter.addAction(OPEN_9);
		return intentFilter;
	}
	
	/**
	 * The loading dialog is built once and reused, so repeated uploads show the same instance that
	 * onHttpFinish later cancels.
	 */
	protected void showDialog() {
		if (loadingDailog==null) {
			loadingDailog = DpToPxUtils.getLoadingDialog(this,
					getResources().getString(R.string.sleepscale_occ_upload));
		}
		loadingDailog.show();
	}
	
	
	
	protected void upLoadData() {
		if (userid!=-1) {
			showDialog();
			// The request takes the values in the order hight, weight, sex, age, occ, which
			// differs from their order in dataArr.
			UserHttpHelper.getInstance().sleepscaleUpLoadData(userid, dataArr[3], dataArr[2],
					dataArr[0], dataArr[1], dataArr[4], new UserInfoCallBack(true));
		}else {
			ToastUtil.showMessage(getApplicationContext(),
					getResources().getString(R.string.register_failure));
		}
	}
	
	/**
	 * Returning false for back without calling super.onKeyDown keeps the default back handling
	 * from starting, so back does not close this page.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Each upload gets a new callback; isModify is stored, but the shown handlers never read it.
	 */
	public class UserInfoCallBack extends
			BaseHttpCallback<ModifyMsgResponse> {
		boolean isModify = false;

		public UserInfoCallBack() {
			super(UpUserInfoActivity.this, ModifyMsgResponse.class);
		}

		/**
		 * Passes the application context, not the activity, to the base callback; this is the
		 * constructor upLoadData uses.
		 */
		public UserInfoCallBack(boolean isModify) {
			super(UpUserInfoActivity.this.getApplicationContext(), ModifyMsgResponse.class);
			this.isModify = isModify;
		}

		@Override
		public void onResultSuccess(Object tag, ModifyMsgResponse response) {
			Logger.e("onResultSuccess", String.valueOf(response.getUserInfo()));
			if (response.getUserInfo() != null) {
				Intent mIntent = new Intent(getApplicationContext(),MainSleepScaleQuestionActivity.class);
				mIntent.putExtra("id",userid);
				mIntent.putExtra("type",type);
				startActivity(mIntent);
				finish();
			} else {
				ToastUtil.showMessage(getApplicationContext(), getResources().getString(R.string.get_file_error));
			}
		}

		@Override
		public void onResultFailure(Object tag, ModifyMsgResponse response) {
			ToastUtil.showMessage(getApplicationContext(), getResources().getString(R.string.get_file_error));
		}

		@Override
		public void onFailure(Throwable error, int httpcode,
				String serverErrorMessage) {
			super.onFailure(error, httpcode, serverErrorMessage);
		}

		@Override
		public void onHttpFinish() {
			super.onHttpFinish();
			if (loadingDailog.isShowing()) {
				loadingDailog.cancel();
			}
		}
	}
	
}
