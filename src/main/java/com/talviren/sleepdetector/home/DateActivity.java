/*
 * Hosts a SleepDataFragment and chooses what it shows from the launching intent's action. No
 * action means current data. The day action shows that day under a formatted date header, and the
 * attention action passes a UserAttentionDto to the fragment. Only the action-less instance sets
 * the static BleApplication.showingCurrentData back in onResume and clears it in onDestroy. On
 * back, the static confirmOnExit decides between finishing with a slide animation and asking for
 * confirmation.
 */
package com.talviren.sleepdetector.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseFragmentActivity;
import com.talviren.sleepdetector.httplib.dto.UserAttentionDto;
import com.talviren.sleepdetector.main.SleepDataFragment;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.view.DialogType;
import com.talviren.sleepdetector.view.MessageDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateActivity extends BaseFragmentActivity {
	private TextView dateTextView;
	private final String logTag = "DateActivity";
	private UserAttentionDto attentionDto = null;
	
	/**
	 * When either action's extra is missing, the activity finishes without adding the fragment. An
	 * action matching neither constant leaves the container empty and the date hidden, but still
	 * sets showingCurrentData to false. Both keyed actions put isUpdate true into the fragment's
	 * arguments and turn off exit confirmation.
	 */
	private void loadContent() {
		dateTextView = (TextView) this.findViewById(R.id.user_data_date);
		// Hidden by default; only the day branch shows it.
		dateTextView.setVisibility(View.GONE);
		SleepDataFragment dataFragment = new SleepDataFragment();
		String action = this.getIntent().getAction();
		if (action == null) {
			BleApplication.showingCurrentData = true;
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_data, dataFragment, null).commit();
		} else {
			BleApplication.showingCurrentData =false;
			if ("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY".equals(action)) {
				String data = getDayExtra();
				if (data == null) {
					this.exitWithAnimation();
				} else {
					BleApplication.confirmOnExit = false;
					dateTextView.setVisibility(View.VISIBLE);
					dateTextView.setText(formatDate(data));
					Bundle params = new Bundle();
					params.putString("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY", data);
					params.putBoolean("isUpdate", true);
					dataFragment.setArguments(params);
					this.getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_data, dataFragment, null)
							.commit();
				}
			} else if ("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO".equals(action)) {
				this.attentionDto = getAttentionDtoExtra();
				if (this.attentionDto == null) {
					this.exitWithAnimation();
				} else {
					BleApplication.confirmOnExit = false;
					Bundle params = new Bundle();
					params.putSerializable("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO",
							this.attentionDto);
					params.putBoolean("isUpdate", true);
					dataFragment.setArguments(params);
					this.getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_data, dataFragment, null)
							.commit();
				}
			}
		}
	}
	private UserAttentionDto getAttentionDtoExtra() {
		UserAttentionDto dto = null;
		dto = (UserAttentionDto) this.getIntent().getSerializableExtra("com.talviren.sleepdetector.EXTRAS_USER_ATTENTION_DTO");
		return dto;
	}
	
	private String getDayExtra() {
		String data = null;
		data = this.getIntent().getStringExtra("com.talviren.sleepdetector.EXTRAS_USER_DATA_DAY");
		return data;
	}
	private void showExitConfirmDialog() {
		new MessageDialog(getString(android.R.string.dialog_alert_title), getString(R.string.hint_exit_connection), 
				getString(R.string.prompt_click_screen_to_close),
				new String[] { getString(R.string.label_i_know)},
				null, this, DialogType.Alert, new ExitConfirmListener(this)).show();
		}
	/**
	 * Turns a yyyy-MM-dd string into "yyyy. MM. dd " with a trailing space. Null or empty input is
	 * returned as is. Text that fails to parse is returned unchanged after its stack trace is
	 * printed.
	 */
	public String formatDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
            Date dateInput = null;
            try {
                dateInput = sdfInput.parse(date);
                SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy. MM. dd ");
                date = sdfOutput.format(dateInput);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }
	/**
	 * Calling overridePendingTransition right after finish makes the left-in, right-out animation
	 * apply to this exit.
	 */
	protected void exitWithAnimation() {
		this.finish();
		this.overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
	}
	/**
	 * confirmOnExit is static, so the last value set by any screen decides here. The keyed
	 * branches in loadContent set it false, which lets those views close directly.
	 */
	@Override
	public void onBackPressed() {
		if(BleApplication.confirmOnExit == false){
			exitWithAnimation();
		}else{
			showExitConfirmDialog();
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.register(this);
		setContentView(R.layout.activity_date);
		loadContent();
	}
	/**
	 * Only the action-less instance owns showingCurrentData. It sets the flag true again on
	 * resume, because a keyed instance opened on top sets it false in loadContent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.getIntent().getAction() == null) {
			BleApplication.showingCurrentData = true;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared only when the action-less instance is destroyed.
		if (this.getIntent().getAction() == null) {
			BleApplication.showingCurrentData = false;
		}
	}
}
