/*
 * Device binding screen. It shows whether the logged-in user has a device bound, lets the user
 * open a search to bind one or confirm unbinding, and offers to clear history data. bound comes
 * from the user's device id at setup. It is set to true when the search screen returns result code
 * 9840, and this screen then closes. A clear-data receiver is registered during setup and
 * unregistered on destroy.
 */
package com.talviren.sleepdetector.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.base.BaseActivity;
import com.talviren.sleepdetector.httplib.core.UserManager;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.util.ActivityUtils;
import com.talviren.sleepdetector.view.DialogType;
import com.talviren.sleepdetector.view.MessageDialog;

public class EquipmentBindActivity extends BaseActivity {

    private final String logTag = "EquipmentBindActivity";

    /**
     * Passed to the search screen; onActivityResult checks only resultCode, not this value.
     */
    private final int requestCode = 6213;

    @Bind(R.id.iv_standby49)
    ImageView stateImageView;

    @Bind(R.id.tv_standby50)
    TextView stateTextView;

    @Bind(R.id.tv_address)
    TextView tv_address;

    @Bind(R.id.iv_standby53)
    ImageView addEquipmentBindImageView;

    @Bind(R.id.tv_standby54)
    TextView orderTextView;

    @Bind(R.id.btn_clear_data)
    TextView btn_clear_data;

    /**
     * Boxed Boolean: it is null until setupViews calls updateBindState, and isBound returns it
     * unchanged.
     */
    private Boolean bound;

    private BroadcastReceiver clearDataReceiver = new ClearDataReceiver(this);

    @OnClick(R.id.layout_add_equipment)
    void addEquipmentBind() {
        // A bound user gets the unbind confirmation instead of the search screen.
        if (isBound()) {
            showUnbindDialog();
        } else {
            startActivityForResult(new Intent(this, EquipmentSearchActivity.class), requestCode);
            overridePendingTransition(R.anim.right_left_in, R.anim.left_right_out);
        }
    }

    @OnClick(R.id.ib_back)
    void backBtnClickListener(){
        goBack();
    }

    @OnClick(R.id.btn_clear_data)
    void clearData(){
        // The "no" text goes in the third argument and "yes" is the only entry of the array;
        // ClearDataListener receives the choice.
        new MessageDialog(getString(android.R.string.dialog_alert_title), getString(R.string.delete_history_data),
                getString(android.R.string.no), new String[]{getString(android.R.string.yes)}, null, this, DialogType.Alert, new ClearDataListener(this)).show();
    }

    private void setupViews(){
        ButterKnife.bind(this);

        registerReceiver(clearDataReceiver, new IntentFilter("com.elrorel.fitsleepble.CLEN_DATA"));

        // Counts as bound only when a user is logged in and has a non-empty device id.
        updateBindState(UserManager.getInstance(getApplicationContext()).isLoggedIn() && !TextUtils.isEmpty(UserManager.getInstance(getApplicationContext()).getUser().getDeviceId()));
    }

    private void updateBindState(Boolean isBound){
        bound = isBound;
        if(isBound){
            stateImageView.setImageResource(R.drawable.iv_standby114);
            stateTextView.setText(getResources().getString(R.string.info_bind));
            tv_address.setVisibility(View.VISIBLE);
            btn_clear_data.setVisibility(View.VISIBLE);

            UserDto user =UserManager.getInstance(getApplicationContext()).getUser();
            // The device id is appended straight after the "my device" label.
            tv_address.setText(getResources().getString(R.string.my_device)+user.getDeviceId());

            stateTextView.setTextColor(Color.parseColor("#CDCDCD"));
            stateTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_standby113, 0, 0, 0);
            stateTextView.setCompoundDrawablePadding(5);

            addEquipmentBindImageView.setImageResource(R.drawable.iv_standby110);
            orderTextView.setText(getResources().getString(R.string.device_bound));
        }else{
            stateImageView.setImageResource(R.drawable.iv_standby115);
            stateTextView.setText(getResources().getString(R.string.not_bound));
            tv_address.setVisibility(View.GONE);
            btn_clear_data.setVisibility(View.GONE);
            stateTextView.setTextColor(Color.parseColor("#6059A3"));
            stateTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            addEquipmentBindImageView.setImageResource(R.drawable.iv_standby109);
            orderTextView.setText(getResources().getString(R.string.add_device));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 9840 marks the device as bound and closes this screen; any other result
        // leaves the state as it was.
        switch (resultCode) {
            case 9840:
                updateBindState(true);
                goBack();
                break;
            default:
                break;
        }
    }

    private void handleDeviceAddress(final String deviceAddress) {
        // Whether the address starts with the fixed prefix is passed to DeviceAddressTask, which
        // runs on a new thread.
        final boolean isPrefixed = deviceAddress.startsWith("0a10e3a8");
        new Thread(new DeviceAddressTask(this, isPrefixed)).start();
    }

    /**
     * 清除闹钟状态
     */
    void clearAlarmStatus() {
        // Only when the stored alarm status is 1 is it reset to 0, with commit writing it
        // synchronously, and the close-alarm broadcast sent; any other value leaves everything
        // alone.
        SharedPreferences sp = getThisContext().getSharedPreferences("Settings.xml", MODE_PRIVATE);
        if (sp.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0) == 1) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
            editor.commit();
            getThisContext().sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_CLOSE_ALARM"));
        }
    }

    final Context getThisContext() {
        return this;
    }

    /**
     * 解绑对话框
     */
    private void showUnbindDialog(){
        // "ok" is the main button and "cancel" the only other choice; UnbindListener receives the
        // result.
        new MessageDialog(getString(android.R.string.dialog_alert_title), getString(R.string.warning_unbind),
                getString(R.string.ok), new String[]{getString(R.string.cancel)}, null, this, DialogType.Alert, new UnbindListener(this)).show();
    }

    private Boolean isBound(){
        return bound;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.init(this);

        setContentView(R.layout.standby_equipement_bind);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the receiver to null after unregistering means it is unregistered at most once.
        if(clearDataReceiver != null){
            unregisterReceiver(clearDataReceiver);
            clearDataReceiver = null;
        }
    }
}
