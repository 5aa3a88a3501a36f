package com.talviren.sleepdetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.bean.AppConfig;
import com.lannoria.bluetoochlib.subject.BluetoochImpl;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.stub.BackendStub;
import com.talviren.sleepdetector.stub.MediaStoreStub;
import com.talviren.sleepdetector.utils.Md5Utils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import antistatic.spinnerwheel.AbstractWheel;

/**
 * Runs the app under Robolectric as a person would: starts the launcher activity of the manifest,
 * follows every activity that the app starts (delivering results back), and clicks, types and
 * reads the screen by resource id or shown text. The backend stand-in runs beside it.
 */
public class AppDriver {

    public final BackendStub backend;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    /** The stand-in's port, kept for the test process: the app's HttpHelper reads its URL once. */
    private static int port;

    public AppDriver() {
        backend = BackendStub.start(port);
        port = java.net.URI.create(backend.baseUrl()).getPort();
        System.setProperty("sleepdetector.api", backend.baseUrl());
        // A new app each test, but the class statics stay: forget the last test's user.
        try {
            java.lang.reflect.Field user = UserManager.class.getDeclaredField("INSTANCE");
            user.setAccessible(true);
            user.set(null, null);
            // and its link to the device.
            for (Class<?> single : new Class<?>[]{BluetoothEntry.class, BluetoochImpl.class}) {
                java.lang.reflect.Field instance = single.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        mediaStore();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the first use as done, as the grant screen's agree button does. */
    public AppDriver pastFirstUse() {
        UtilSharedPreference.saveBoolean(app(), "FLAG_FIRSTUSE", true);
        return this;
    }

    /** Registers a user on the backend stand-in, as the register screen sends it. */
    public AppDriver register(String phone, String password, String nickName) throws IOException {
        RequestBody form = new FormBody.Builder().add("phone", phone)
                .add("loginPwd", Md5Utils.stringToMD5(password)).add("nickName", nickName).build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/client/user/regist").post(form).build())
                .execute().close();
        return this;
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public AppDriver launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(intent, -1);
        return idle(0);
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time (and a little real time for network answers). */
    public AppDriver idle(long millis) {
        long end = System.currentTimeMillis() + Math.max(millis, 300);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Opens the activities the app started and drops the finished ones, giving back results. */
    private void follow() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null) {
                open(next.intent, next.requestCode);
            }
        }
        shadowOf(app()).clearNextStartedActivities();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (!activity.isDestroyed()) {
                    gone.pause().stop().destroy();
                }
                if (requestCode >= 0 && i > 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().resume();
                }
            }
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View view = root().findViewById(id);
        if (view == null) {
            view = current().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current().getClass().getSimpleName());
        }
        return view;
    }

    public AppDriver click(String idName) {
        view(idName).performClick();
        return idle(500);
    }

    public AppDriver type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return idle(0);
    }

    /** Clicks the view that shows the text: its clickable parent, or its row in a list. */
    public AppDriver clickText(String text) {
        View view = find(root(), text);
        if (view == null) {
            throw new IllegalArgumentException("no text " + text + " on " + current().getClass().getSimpleName());
        }
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return idle(500);
            }
            if (v.isClickable()) {
                v.performClick();
                return idle(500);
            }
        }
        view.performClick();
        return idle(500);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public AppDriver back() {
        current().onBackPressed();
        return idle(500);
    }

    /** The texts shown now, one a line: the screen (or its dialog) and the latest toast. */
    public String texts() {
        StringBuilder out = new StringBuilder("[" + current().getClass().getSimpleName() + "]\n");
        collect(root(), out);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("(toast) ").append(toast).append('\n');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public void png(String path) throws Exception {
        View view = root().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends the run as the process ends: the open activities are destroyed, the backend stops. */
    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        backend.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Runs the services the app started since the last call, as Android would: the first start
     * creates the service, later starts reach the same instance; an intent that names no service
     * starts nothing.
     */
    public AppDriver services() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                try {
                    Class<?> cls = Class.forName(name);
                    if (!Service.class.isAssignableFrom(cls)) {
                        continue;
                    }
                    running = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
                    services.put(name, running);
                } catch (ClassNotFoundException | NullPointerException e) {
                    continue;
                }
            }
            running.withIntent(intent).startCommand(0, 1);
        }
        return idle(0);
    }

    /** The alarm set for a broadcast with this action, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as AlarmManager does when its time comes, then runs what it started. */
    public AppDriver fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf(alarmManager()).fireAlarm(alarm);
        return idle(0).services();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /** Runs the main looper's clock forward at once (for the app's delayed tasks). */
    public AppDriver later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return idle(0);
    }

    /**
     * Leaves the app as an earlier session left it: the user signed in (the login screen's answer
     * stored) with this device bound (as the bind screen stores it).
     */
    public AppDriver signedInWithDevice(String phone, String password, String mac) throws IOException {
        RequestBody login = new FormBody.Builder().add("phone", phone).add("loginPwd", Md5Utils.stringToMD5(password)).build();
        LoginResponse answer;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/client/user/login").post(login).build()).execute()) {
            answer = new Gson().fromJson(response.body().string(), LoginResponse.class);
        }
        UserDto user = answer.getUserInfo();
        RequestBody bind = new FormBody.Builder().add("id", String.valueOf(user.getId())).add("deviceId", mac).build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/client/device/bind")
                .header("token", user.getId() + "&" + answer.getToken()).post(bind).build()).execute().close();
        user.setToken(answer.getToken());
        user.setDeviceId(mac);
        new UserDao(app()).saveOrUpdate(user);
        UserManager.getInstance(app()).login(user);
        return this;
    }

    /**
     * The media store stand-in answers the app's queries, and Robolectric's MediaPlayer plays its
     * sound files (each a minute long).
     */
    private static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        for (File sound : MediaStoreStub.sounds()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
    }

    /** The running instance of a service the app started (see services()). */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> running = services.get(cls.getName());
        return running == null ? null : cls.cast(running.get());
    }

    /**
     * The process of the running services ends, as it may overnight: they and the work queued on
     * their handlers go without being told (a later start creates them anew).
     */
    public AppDriver servicesEnd() throws IllegalAccessException {
        for (ServiceController<? extends Service> running : services.values()) {
            for (java.lang.reflect.Field field : running.get().getClass().getDeclaredFields()) {
                if (field.getType() == Handler.class) {
                    field.setAccessible(true);
                    ((Handler) field.get(running.get())).removeCallbacksAndMessages(null);
                }
            }
        }
        services.clear();
        return this;
    }

    /** The alarm set for a broadcast to this receiver, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            ComponentName component = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (component != null && receiver.getName().equals(component.getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Turns a wheel with the finger, a few pixels at a time, until it shows this item. */
    public AppDriver spin(String idName, int item) {
        AbstractWheel wheel = (AbstractWheel) view(idName);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Upwards brings the higher items.
        int step = item > wheel.getCurrentItem() ? -4 : 4;
        int i = 0;
        while (wheel.getCurrentItem() != item && i < 5000) {
            y += step;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + ++i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Held still for a moment, then lifted: the wheel settles there without a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 500, MotionEvent.ACTION_MOVE, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 600, MotionEvent.ACTION_UP, x, y, 0));
        return idle(600);
    }

    private BluetoothGatt link;

    /**
     * The bound device comes in range: every GATT connection the app opens to its address connects
     * and finds its service ffe0 with the characteristic ffe1 (write, notify, 0x2902 descriptor).
     */
    public AppDriver deviceInRange(String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(AppConfig.BLE_DEVICE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(AppConfig.HEART_RATE_MEASUREMENT,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
            shadowOf(gatt).notifyConnection(mac);
            link = gatt;
        });
        return idle(0);
    }

    /** The device sends a notification on ffe1 over its open link. */
    public AppDriver deviceNotifies(byte[] frame) {
        BluetoothGattCharacteristic characteristic = link.getService(AppConfig.BLE_DEVICE_SERVICE_UUID).getCharacteristic(AppConfig.HEART_RATE_MEASUREMENT);
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, characteristic, frame);
        return idle(0);
    }
}
