/*
 * Shows a DateFragment inside the container and picks its arguments from the launching intent's
 * action. With no action it shows the user's own data and sets the app-wide in-data-page flag. A
 * day-string action adds a formatted date title and passes the day, and a DTO action passes the
 * serialized object. Both of those set isUpdate and clear the shared sync flag. Back closes the
 * screen with a slide animation, unless syncing is on, in which case the user must confirm first.
 */
package com.talviren.sleepdetector.module.home.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.bleservice.BleCtrlManager;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.module.FragmentActivityBase;
import com.talviren.sleepdetector.utils.WindowUtils;
import com.talviren.sleepdetector.view.AlertView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateActivity extends FragmentActivityBase {
	private final String TAG = DateActivity.class.getSimpleName();
	private TextView sleepTitle;
	private UserAttentionDto mUserDto = null;
	/**
	 * Records whether this instance set BleApplication.isInDataPage, so that onDestroy clears only
	 * a flag it raised itself.
	 */
	private boolean mOwnDataPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowUtils.setTranslucentWindow(this);
		setContentView(R.layout.activity_date);
		initWidget();
	}

	private void initWidget() {
		sleepTitle = (TextView) findViewById(R.id.sleep_title);
		sleepTitle.setVisibility(View.GONE);
		DateFragment dateFragment = new DateFragment();
		Intent intent = getIntent();
		String frommInent = intent.getAction();
		// No action: opened for the own data page; otherwise the action tells which extra is passed
		if (frommInent == null){
			BleApplication.isInDataPage = true;
			mOwnDataPage = true;
			this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, dateFragment, null).commit();
		}else{
			mOwnDataPage = false;
			if ("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY".equals(frommInent)){
				final String userDto = getDataDayDtoFromIntent();
				// A missing day extra closes the screen before any fragment is attached, and the
				// return stops the title and transaction code from running on a null value.
				if (userDto == null){
					finishActivity();
					return;
				}
				BleApplication.isSync = false;
				sleepTitle.setVisibility(View.VISIBLE);
				sleepTitle.setText(getSleepTitle(userDto));
				Bundle date = new Bundle();
				date.putString("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY",userDto);
				date.putBoolean("isUpdate",true);
				dateFragment.setArguments(date);
				this.getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.container, dateFragment, null).commit();
			}else if ("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO".equals(frommInent)){
				// The cast relies on the extra having been put as a UserAttentionDto; a missing
				// extra yields null and closes the screen.
				mUserDto = getUserDtoFromIntent();
				if (mUserDto == null){
					finishActivity();
					return;
				}
				BleApplication.isSync = false;
				Bundle date = new Bundle();
				date.putSerializable("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO",mUserDto);
				date.putBoolean("isUpdate",true);
				dateFragment.setArguments(date);
				this.getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.container, dateFragment, null).commit();
			}
		}
	}
	/**
	 * Parses the day as yyyy-MM-dd and rewrites it with dots and spaces, including a trailing
	 * space. Empty or unparseable input is returned unchanged.
	 */
	public String getSleepTitle(String feature) {  
		if (!TextUtils.isEmpty(feature)){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = df.parse(feature);
				SimpleDateFormat simpleTime = new SimpleDateFormat("yyyy. MM. dd ");
				return simpleTime.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return feature;
	}

	private UserAttentionDto getUserDtoFromIntent() {
		return (UserAttentionDto) this.getIntent().getSerializableExtra("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO");
	}

	private String getDataDayDtoFromIntent() {
		return this.getIntent().getStringExtra("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY");
	}
	protected void finishActivity(){
		this.finish();
		// Runs right after finish so that the slide-right animation replaces the default exit
		// transition.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the own-data-page path set the flag, so other launches leave it untouched.
		if (mOwnDataPage) {
			BleApplication.isInDataPage = false;
		}
	}

	@Override
	public void onBackPressed() {
		// While no sync is running, back simply closes the screen. Otherwise the user is asked
		// before leaving.
		if (!BleApplication.isSync){
			finishActivity();
		}else{
			logout();
		}
	}
	private void logout(){
		AlertView alert = new AlertView(getString(android.R.string.dialog_alert_title),getString(R.string.sync_data_logout), 
				getString(R.string.cancel_img), new String[]{
	            getString(R.string.confirm)
	            }, null, this, AlertView.Style.Alert, (o, position) -> {
	                	// Index 0 is the only extra button, the confirm one. Cancel leaves the
	                	// sync running and the screen open.
	                	if (position == 0){
	            			finish();
	            			BleApplication.isSync = false;
							// Also tells the shared BLE manager to stop fetching report data, so
							// leaving actually ends the sync.
							BleCtrlManager.getInstance(getBaseContext()).setGetReportData(false);
	                	}
	    });
	    alert.show();
	}
}
