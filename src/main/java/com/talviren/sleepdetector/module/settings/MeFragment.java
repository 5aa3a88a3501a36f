/*
 * Drives the profile tab: it shows the signed-in user's name, round avatar and device binding
 * state, hosts a switch that turns a device feature on or off over Bluetooth, and opens the other
 * settings screens. The binding state lives in the shared preference "isBind". onCreateView and
 * getSoft's server reply write it, and onResume and the broadcast receiver read it. The switch
 * works as a round trip: onClick calls sendSoft, which sends a command and arms a three-second
 * timeout message. mDevDataListener cancels that timeout when the device answers and calls
 * updateAiView, which sets the static BleApplication.isAiSoftOpen flag, swaps the icon and reports
 * the state to the server. Logging out unbinds the device on the server, clears local user data
 * and restarts at the login screen.
 */
package com.talviren.sleepdetector.module.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talviren.sleepdetector.BleApplication;
import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.BaseHttpCallback;
import com.talviren.sleepdetector.httplib.net.DataHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserHttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.SubmitResponse;
import com.talviren.sleepdetector.httplib.utils.ActManager;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.talviren.sleepdetector.module.login.LoginActivity;
import com.talviren.sleepdetector.module.product.ProductProcessActivity;
import com.talviren.sleepdetector.module.pushshare.RqCodeActivity;
import com.talviren.sleepdetector.module.sleepscale.MainSleepScaleQuestionActivity;
import com.talviren.sleepdetector.utils.DpToPxUtils;
import com.talviren.sleepdetector.utils.Logger;
import com.talviren.sleepdetector.utils.UtilSharedPreference;
import com.talviren.sleepdetector.view.AlertView;
import com.talviren.sleepdetector.view.OnItemClickListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.linstener.DevDataListener;
import com.lannoria.bluetoochlib.order.OrderFactory;
import com.lannoria.bluetoochlib.reciver.DataHeadType;

/**
 * 我的fragment
 *
 */
public class MeFragment extends Fragment implements View.OnClickListener{

    /**
     * Serves as the log tag and also as the key under which mDevDataListener is registered and
     * later unregistered with BluetoothEntry, so both calls must use this same value.
     */
    private final String TAG = "MeFragment";

    private TextView titleText;
    private ImageButton qrImageView;

    private TextView equipmentSettingsTextView;
    private ImageView mHeadImg;
    private TextView mNameTv;

    /**
     * Divider and row for the awave entry; onViewCreated hides both together when
     * ConditionsUtils.getLanguagesInt() is above 2.
     */
    View view_me_awave;
    RelativeLayout layout_me_awave;
    /**
     * Taken from the cached user in onResume and stays -1 until a logged-in resume.
     * getSleepscaleData skips its request while it is -1, and the sleep scale entry passes it as
     * the "id" extra.
     */
    private int userid = -1;
    //解绑消息：按绑定状态刷新界面
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also carries "update_view_ai", but only this action is acted on. The
            // bound branch refetches the switch state from the server, like onResume does. The
            // unbound branch forces the switch off, notifies other components through
            // "action_refresh_aisoft" and uploads the off state via updateAiView.
            if ("UMESSAGE_UNBAND".equals(intent.getAction())) {
                UserDto dto = UserManager.getInstance(getActivity()).getUserDto();
                if (UtilSharedPreference.getBooleanValue(getActivity(), "isBind")) {
                    equipmentSettingsTextView.setText(R.string.device_binded_device);
                    getSoft(dto.getId());
                } else {
                    equipmentSettingsTextView.setText(R.string.device_not_binding_device);
                    BleApplication.isAiSoftOpen = false;
                    Intent refreshIntent = new Intent("action_refresh_aisoft");
                    getActivity().sendBroadcast(refreshIntent);
                    updateAiView(false);
                }
            }
        }
    };
    /**
     * Switch icon. It should match BleApplication.isAiSoftOpen, which updateAiView and getSoft set
     * together with the icon.
     */
    private ImageView iv_switch;
    /**
     * Dialog that every outcome of getSleepscaleData dismisses and then nulls, so the null check
     * lets dismissal run at most once per dialog.
     */
    private Dialog loadDialog;

    /**
     * Main-thread handler whose only message, 1369, is the reply timeout. sendSoft arms it for
     * three seconds, and mDevDataListener or onDestroy cancels it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The error toast appears only when getLanguagesInt() is below 3, the same range
                // in which onViewCreated shows the awave row; otherwise the timeout passes without
                // feedback.
                case 1369: {
                    //Aisoft 指令超时未收到回复
                    if (ConditionsUtils.getLanguagesInt() < 3){
                        ToastUtil.showMessage(getActivity().getApplicationContext(), getResources().getString(R.string.ai_error));
                    }
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The layout is inflated into a fresh vertical LinearLayout with attachToRoot true, so the
        // returned view is that wrapper rather than the layout's own root.
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        View view = inflater.inflate(R.layout.main_me_fragment, linearLayout,true);
        IntentFilter intentFilter = new IntentFilter("update_view_ai");
        intentFilter.addAction("UMESSAGE_UNBAND");
        // Registered here and released in onDestroy, so the receiver and the data listener stay
        // active for the fragment's whole lifetime, including while it is hidden.
        getActivity().registerReceiver(broadcastReceiver,intentFilter);
        BluetoothEntry.getInstance(getActivity()).registerDataListener(TAG, mDevDataListener);
        // Seeds "isBind" from the cached user: a logged-in user with a non-empty device id gives
        // true, anything else gives false. This method only ever raises BleApplication.isBind; the
        // false branch leaves it unchanged.
        if (UserManager.getInstance(getActivity()).isLogined() && !TextUtils.isEmpty(UserManager.getInstance(getActivity()).getUserDto().getDeviceId())){
            BleApplication.isBind = true;
            UtilSharedPreference.saveBoolean(getActivity(),"isBind",true);

        }else {
            UtilSharedPreference.saveBoolean(getActivity(),"isBind",false);
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //如果界面可见
        if (!hidden){

            // Show and hide through a FragmentTransaction do not call onResume again, so on
            // becoming visible the switch state is refetched here to match the server.
            if (UserManager.getInstance(getActivity()).isLogined()){
                int id = UserManager.getInstance(getActivity()).getUserDto().getId();
                getSoft(id);
            }
        }
    }

    @Override
    public void onViewCreated(View root,  Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // The header comes from a shared title bar: the back button is hidden and the share button
        // is reused as the QR-code entry.
        View backImageButton = root.findViewById(R.id.backButton);
        backImageButton.setVisibility(View.GONE);

        titleText = (TextView) root.findViewById(R.id.titleTv);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.me));

        qrImageView = (ImageButton) root.findViewById(R.id.shareImageButton);
        qrImageView.setVisibility(View.VISIBLE);
        qrImageView.setImageResource(R.drawable.icon_me_rq_code);

        equipmentSettingsTextView = (TextView) root.findViewById(R.id.equipmentStatueTv);

        mHeadImg = (ImageView)root.findViewById(R.id.userHeadImg);
        mNameTv = (TextView) root.findViewById(R.id.userNameTv);
        iv_switch = (ImageView) root.findViewById(R.id.iv_switch);
        view_me_awave = root.findViewById(R.id.view_me_awave);
        layout_me_awave = (RelativeLayout) root.findViewById(R.id.layout_me_awave);
        // A language index above 2 hides the awave divider and row; 2 or below shows them.
        if (ConditionsUtils.getLanguagesInt()>2){
            view_me_awave.setVisibility(View.GONE);
            layout_me_awave.setVisibility(View.GONE);
        }else {
            view_me_awave.setVisibility(View.VISIBLE);
            layout_me_awave.setVisibility(View.VISIBLE);
        }


        // Every clickable entry routes to onClick, which dispatches on the view id.
        qrImageView.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        root.findViewById(R.id.layout_info).setOnClickListener(this);
        root.findViewById(R.id.tv_sleepscale).setOnClickListener(this);
        root.findViewById(R.id.tv_product).setOnClickListener(this);
        root.findViewById(R.id.tv_feedback).setOnClickListener(this);
        root.findViewById(R.id.tv_setting).setOnClickListener(this);
        root.findViewById(R.id.settings_help_tv).setOnClickListener(this);

        root.findViewById(R.id.equipmentSettingsLayout).setOnClickListener(this);
    }



    /**
     * Called for each packet from the Bluetooth library, and only DATA_AISOFT packets are handled.
     * Any such reply first cancels the pending 1369 timeout, so the error toast fires only when no
     * reply arrives within three seconds.
     */
    private DevDataListener mDevDataListener = (bean -> {
        if (bean.getHeadType().equals(DataHeadType.DATA_AISOFT)) {
            String str = bean.getDataStr();
            Log.i(TAG, "onDataChange: 接收到阿尔法开关的数据: " + str);

            handler.removeMessages(1369);
            // A reply starting with this fixed prefix means the feature is off, and every other
            // AISOFT reply counts as on. Either way updateAiView also uploads the state to the
            // server.
            if (str.startsWith("0f60e3a81f")) {
                //关闭了
                updateAiView(false);
            } else {
                //打开了
                updateAiView(true);
            }
        }
    });

    @Override
    public void onDestroy() {
        // Unregistering runs once: the receiver is nulled afterward, so a second pass skips both
        // unregister calls. Clearing all handler messages keeps a pending timeout from reaching
        // handleMessage after destruction.
        super.onDestroy();
        if (broadcastReceiver!=null){
            getActivity().unregisterReceiver(broadcastReceiver);
            BluetoothEntry.getInstance(getActivity()).unregisterDataListener(TAG);
            broadcastReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void sendSoft(int type) {
        // With connection state 0, the method only shows a toast. No command is sent and no
        // timeout is armed, so the switch keeps its current icon.
        if (BleApplication.getApplication().getConnectionState() == 0) {
            ToastUtil.showMessage(getActivity().getApplicationContext(), getString(R.string.discon));
        }else {
            // Type 0 sends the start command and any other value sends the stop command; the
            // callers pass 0 or 1.
            if (type == 0) {
                //0是打开
                OrderFactory.getInstance(getContext()).startAiSoft();
            } else {
                //1 是关闭
                OrderFactory.getInstance(getContext()).stopAiSoft();
            }

            // Armed after each command and handled as case 1369 if no DATA_AISOFT reply removes it
            // within 3000 ms. Two quick taps post two messages, and one reply drops both because
            // removeMessages removes every 1369 entry.
            handler.sendEmptyMessageDelayed(1369, 3 * 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the profile area on each resume from the cached user in UserManager. The only
        // network request it makes is getSoft, and only when bound.
        boolean isLogin = UserManager.getInstance(getActivity()).isLogined();
        if (isLogin) {
            UserDto dto = UserManager.getInstance(getActivity()).getUserDto();
            String nickName = dto.getNickName();
            userid = dto.getId();
            // An empty nickname leaves the previous text in place instead of clearing it.
            if (!TextUtils.isEmpty(nickName)) {
                mNameTv.setText(nickName);
            }
            String headUrl = dto.getHeadImg();
            Logger.e(TAG,"headUrl:"+dto.getHeadImg());
            // Only URLs starting with "http", which also matches https, are loaded; empty or other
            // values get the bundled placeholder. The request asks for a 104 dp square, converted
            // to pixels for the screen density.
            if (!TextUtils.isEmpty(headUrl)&&headUrl.startsWith("http")){
                ImageSize imageSize = new ImageSize(DpToPxUtils.dip2px(getActivity(), 104), DpToPxUtils.dip2px(getActivity(), 104));
                ImageLoader.getInstance().loadImage(headUrl, imageSize, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason failReason) {
                        // A failure and a null bitmap both fall back to the placeholder, while a
                        // cancelled load leaves the current image.
                        mHeadImg.setImageResource(R.drawable.test_head);
                    }

                    @Override
                    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                        if (loadedImage==null){
                            mHeadImg.setImageResource(R.drawable.test_head);
                            return;
                        }
                        // The loaded bitmap is cropped round before it is shown.
                        Bitmap roundBitmap = DpToPxUtils.toRoundBitmap(loadedImage);
                        mHeadImg.setImageBitmap(roundBitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String uri, View view) {

                    }
                });
            }else {
                mHeadImg.setImageResource(R.drawable.test_head);

            }

            // When bound, the switch state comes from the server via getSoft. When unbound, the
            // switch is forced off locally and other components are notified. updateAiView then
            // uploads the off state, which happens on every resume while unbound.
            if (UtilSharedPreference.getBooleanValue(getActivity() , "isBind")){
                equipmentSettingsTextView.setText(R.string.device_binded_device);
                getSoft(dto.getId());
            }else {
                equipmentSettingsTextView.setText(R.string.device_not_binding_device);
                BleApplication.isAiSoftOpen = false;
                Intent intent1 = new Intent("action_refresh_aisoft");
                getActivity().sendBroadcast(intent1);
                updateAiView(false);
            }

        } else {
            // Logged out: the avatar becomes the placeholder and the name shows the login-failed
            // text, while the switch and device label keep what they showed before.
            mHeadImg.setImageResource(R.drawable.test_head);
            mNameTv.setText(R.string.Login_failed);
        }
    }


    private void logout() {
        // The dialog has one extra button, confirm, at position 0. Only that position starts the
        // unbind, and any other position does nothing.
        AlertView alertView = new AlertView(getString(android.R.string.dialog_alert_title), getString(R.string.logout_me), getString(R.string.cancel_img), new String[]{getString(R.string.confirm)}, null, getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    // The logout itself happens only inside unBind's callbacks, so confirming does
                    // nothing when the user is no longer logged in.
                    boolean isLogin = UserManager.getInstance(getActivity().getApplicationContext()).isLogined();
                    if (isLogin) {
                        unBind(UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getId(), UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getDeviceId());
                    }
                }
            }
        });
        alertView.show();
    }


    /**
     * 解绑设备
     */
    private void unBind(final int userID , String deviceId){
        // Both callbacks end in the same local logout and jump to LoginActivity, so the user
        // leaves this screen whether or not the server accepted the unbind.
        UserHttpHelper.getInstance().unBindDevice(userID, deviceId, new BaseHttpCallback<BaseResponse>(getActivity(), BaseResponse.class) {
            @Override
            public void onResultSuccess(Object ret, BaseResponse object) {

                Log.d(TAG ,"取消绑定设备成功");
                // The response can arrive after the fragment has detached, when getActivity() is
                // null; returning early then skips the local cleanup.
                if (getActivity() == null){
                    return;
                }

                UserDao userDao = new UserDao(getActivity().getApplicationContext());

                // Clears the preference whose key is the current device id. This must run before
                // setDeviceId(null) below, because after that the key would read as null.
                UtilSharedPreference.saveString(getActivity() , UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().getDeviceId() , "");

                UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().setDeviceId(null);


                getActivity().sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS"));


                // The local session is cleared, then the user table is emptied, the alarm is
                // switched off and every activity tracked by ActManager is finished. The login
                // screen is then started from this fragment's activity, which is finished right
                // after.
                UserManager.getInstance(getActivity()).logout();
                userDao.deleteAll();


                //关闭阿尔法的业务处理
                closeAlarm();
                ActManager.getAppManager().finishAllActivity();


                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onResultFailure(Object ret, BaseResponse object) {

                // The failure path repeats the local logout but leaves the preference keyed by the
                // device id and the alarm setting as they were.
                Log.d(TAG ,"取消绑定设备失败：" + object.getReMsg());
                if (getActivity() == null){
                    return;
                }

                UserDao userDao = new UserDao(getActivity().getApplicationContext());


                UserManager.getInstance(getActivity().getApplicationContext()).getUserDto().setDeviceId(null);

                getActivity().sendBroadcast(new Intent("com.talviren.sleepdetector.ACTION_REFRESH_DEVICE_ADDRESS"));


                UserManager.getInstance(getActivity()).logout();
                userDao.deleteAll();

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * Reads the alarm status from the private "Settings.xml" preferences, defaulting to 0 when
     * absent. Only a stored 1 is reset to 0, written with commit, which saves synchronously, and
     * followed by the close-alarm broadcast; any other value changes nothing.
     */
    private void closeAlarm() {
        //如果阿尔法闹钟提醒开启，需要关闭
        SharedPreferences mPerferences = getActivity().getSharedPreferences("Settings.xml", Context.MODE_PRIVATE);
        int mAlarmStatue = mPerferences.getInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
        if (mAlarmStatue == 1) {
            SharedPreferences.Editor editor = mPerferences.edit();
            editor.putInt("com.talviren.sleepdetector.KEY_ALARM_STATUE", 0);
            editor.commit();
            Intent clearIntent = new Intent("com.talviren.sleepdetector.ACTION_CLOSE_ALARM");
            getActivity().sendBroadcast(clearIntent);
        }
    }

    /**
     * Keeps three things in step: the static isAiSoftOpen flag, the switch icon and the server
     * record. Each call posts to the server, even when the state did not change.
     */
    private void updateAiView(boolean isOpen) {
        if (isOpen) {
            BleApplication.isAiSoftOpen = true;
            iv_switch.setImageResource(R.drawable.ai_open);
        } else {
            BleApplication.isAiSoftOpen = false;
            iv_switch.setImageResource(R.drawable.ai_close);
        }
        updateHttpStatus(isOpen);
    }

    private void updateHttpStatus(boolean isOpen) {
        // Reads the id and device id from the cached user at call time and sends the boolean as 1
        // for on or 0 for off. Both outcomes are only logged.
        UserDto dto = UserManager.getInstance(getActivity().getApplicationContext()).getUserDto();
        int id = dto.getId();
        String deviceId = dto.getDeviceId();
        DataHttpHelper.getInstance().updateSoft(id, deviceId, isOpen?1:0, new BaseHttpCallback<BaseResponse>(getActivity(), BaseResponse.class) {
            @Override
            public void onResultSuccess(Object src, BaseResponse response) {
                Logger.i(TAG, "onResultSuccess:" + src.toString());
            }

            @Override
            public void onResultFailure(Object src, BaseResponse error) {
                Logger.i(TAG, "onResultFailure:" + src.toString());
            }
        });
    }

    @SuppressLint("ShowToast")
    private void getSoft(Integer id){
        // Fetches the stored switch state and binding for the user. A reCode other than "0" only
        // shows a no-network toast, and transport failures are only logged.
        DataHttpHelper.getInstance().getSoft(id, new BaseHttpCallback<BaseResponse>(getActivity(),BaseResponse.class) {
            @Override
            public void onResultSuccess(Object src, BaseResponse response) {
                Logger.d("20171031", "onResultSuccess: " + response.toString());
                String alphaClosed = response.getAlphaClosed();
                String deviceId = response.getDeviceId();
                if ("0".equals(response.getReCode())){
                    // An empty alphaClosed means no stored state: if a device is connected the
                    // switch is turned on through sendSoft(0), otherwise nothing changes. "0"
                    // shows off, and any other number shows on. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException. These branches set the icon
                    // directly without updateAiView, so nothing is uploaded back.
                    if (TextUtils.isEmpty(alphaClosed)){//空或者没有
                        if (BleApplication.getApplication().getConnectionState()!= 0){
                            sendSoft(0);
                        }
                    } else if (Integer.parseInt(alphaClosed) == 0){
                        //关闭了
                        BleApplication.isAiSoftOpen = false;
                        iv_switch.setImageResource(R.drawable.ai_close);
                    } else {
                        //打开了
                        BleApplication.isAiSoftOpen = true;
                        iv_switch.setImageResource(R.drawable.ai_open);
                    }
                    // The server's device id then decides the binding flag. Example: alphaClosed
                    // "1" with an empty deviceId first shows the on icon. This else branch then
                    // saves isBind false, and updateAiView(false) turns the switch off and uploads
                    // 0.
                    if (deviceId != null && !TextUtils.isEmpty(deviceId)){
                        UtilSharedPreference.saveBoolean(getActivity(),"isBind",true);
                        equipmentSettingsTextView.setText(R.string.device_binded_device);

                    }else {//未绑定
                        UtilSharedPreference.saveBoolean(getActivity() , "isBind",false);
                        equipmentSettingsTextView.setText(R.string.device_not_binding_device);
                        BleApplication.isAiSoftOpen = false;
                        Intent intent = new Intent("action_refresh_aisoft");
                        getActivity().sendBroadcast(intent);
                        updateAiView(false);
                    }


                }else {
                    ToastUtil.showMessage(getActivity(),getString(R.string.text_nonet));
                }
            }

            @Override
            public void onResultFailure(Object src, BaseResponse error) {
                Logger.e(TAG,"src:"+src.toString());
            }
        });
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        // The device and profile entries need a login and ignore taps otherwise. Help, QR code,
        // feedback, product, settings and sleep scale open regardless of login.
        switch (view.getId()){
            case R.id.equipmentSettingsLayout://绑定设备了没
                boolean isLogin = UserManager.getInstance(getActivity()).isLogined();
                if(isLogin){
                    Intent equipmentBindIntent = new Intent(getActivity(), EquipmentBindActivity.class);
                    startActivity(equipmentBindIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.iv_switch:
                // The static flag decides the direction, and when it is on, the stop command is
                // sent. Turning on needs a logged-in user with a device id; without a device id a
                // toast asks for binding, and a logged-out user gets no feedback. The icon is not
                // changed here but waits for the device reply.
                if (BleApplication.isAiSoftOpen){
                    // 关闭 --  设置成false
                    sendSoft(1);
                }else {
                    // 开启  -- 判断是否绑定设备 如果绑定 打开 如果 没有 提示 去绑定
                    boolean isLoginIn = UserManager.getInstance(getActivity()).isLogined();
                    if (isLoginIn){
                        // is bind
                        if (!TextUtils.isEmpty(UserManager.getInstance(getActivity()).getUserDto().getDeviceId())){
                            //发数据
                            sendSoft(0);
                        }else {//没有绑定设备
                            Toast.makeText(getActivity(), getResources().getString(R.string.device_soft), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                break;
            case R.id.layout_info:
                boolean isLogin1 = UserManager.getInstance(getActivity()).isLogined();
                if(isLogin1){
                    Intent intent = new Intent(getActivity(),InputUserInfoActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.settings_help_tv://HelpActivity
                Intent helpIntent = new Intent(getActivity(),HelpActivity.class);
                startActivity(helpIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.shareImageButton://RqCodeActivity
                Intent rqCodeIntent = new Intent(getActivity(),RqCodeActivity.class);
                getActivity().startActivity(rqCodeIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tv_feedback://FeedBackActivity
                Intent feedback = new Intent(getActivity(),FeedBackActivity.class);
                startActivity(feedback);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tv_product:
                Intent product = new Intent(getActivity(),ProductProcessActivity.class);
                startActivity(product);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tv_setting://SystemSettingActivity
                Intent setting = new Intent(getActivity(),SystemSettingActivity.class);
                startActivity(setting);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.tv_sleepscale://SleepScaleQuestionActivity
                // Passes the cached userid, which is -1 if no logged-in resume has happened yet,
                // plus the origin marker "me". This entry opens without a transition animation.
                Intent sleepScale = new Intent(getActivity(), MainSleepScaleQuestionActivity.class).putExtra("id",userid).putExtra("type","me");
                startActivity(sleepScale);
                break;
            default:
                break;

        }
    }
    private void getSleepscaleData() {
        // Runs only for a known userid. On success with questionnaire info, it serializes the info
        // with Gson and caches it in the application. It then closes the dialog, raises the static
        // MainSleepScaleQuestionActivity.isComplete and opens the questionnaire. Empty info, a
        // server failure and a transport failure all show a toast and close the dialog.
        if (userid != -1) {
            UserHttpHelper.getInstance().getAnswerData(userid, new BaseHttpCallback<SubmitResponse>(getActivity(), SubmitResponse.class) {
                @Override
                public void onResultSuccess(Object ret, SubmitResponse object) {
                    if (object.getGlanUserQuestionnaireInfo() != null) {
                        Logger.d("数据", object.getGlanUserQuestionnaireInfo().toString());
                        Gson gson = new Gson();
                        // The cache result b is only logged, and the questionnaire opens even when
                        // saving fails.
                        String sleepscaleJson = gson.toJson(object.getGlanUserQuestionnaireInfo());
                        boolean b = BleApplication.getApplication().saveSleepscaleJson(sleepscaleJson);
                        Logger.d(getClass().getCanonicalName(), "保存cache是否成功：" + b);
                        if (loadDialog != null){
                            loadDialog.dismiss();
                            loadDialog = null;
                        }
                        MainSleepScaleQuestionActivity.isComplete = true;
                        Intent intent = new Intent(getActivity(), MainSleepScaleQuestionActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showMessage(getActivity(), getResources().getString(R.string.register_failure));
                        if (loadDialog != null){
                            loadDialog.dismiss();
                            loadDialog = null;
                        }
                    }

                }

                @Override
                public void onResultFailure(Object ret, SubmitResponse object) {
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.register_failure));
                    if (loadDialog != null){
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }

                @Override
                public void onFailure(Throwable arg0, int arg1, String arg2) {
                    // super.onFailure runs first so the base callback keeps its own failure
                    // handling before the toast.
                    super.onFailure(arg0, arg1, arg2);
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.register_failure));
                    if (loadDialog != null){
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }
            });
        }
    }
}
