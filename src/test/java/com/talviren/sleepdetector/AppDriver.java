package com.talviren.sleepdetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.order.OrderFactory;
import com.lannoria.bluetoochlib.subject.BluetoochImpl;
import com.talviren.sleepdetector.bleservice.PullReportDataMananger;
import com.talviren.sleepdetector.db.DatabaseHelper;
import com.talviren.sleepdetector.httplib.dao.UserDao;
import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.net.HttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.httplib.utils.ActManager;
import com.talviren.sleepdetector.bleservice.BleCtrlManager;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.talviren.sleepdetector.stub.BackendStub;
import com.talviren.sleepdetector.stub.DeviceStub;
import com.talviren.sleepdetector.stub.MediaStoreStub;
import com.talviren.sleepdetector.utils.Md5Utils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

import elrorel.library.UseBean;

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
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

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
    /** The screen's request to another app (a picker, a crop) still waiting for its answer, and the screen. */
    private ShadowActivity.IntentForResult request;
    private Activity asking;
    private final List<Notification> notifications = new ArrayList<>();
    private int toastsPrinted;

    public AppDriver() {
        backend = BackendStub.start(port);
        port = java.net.URI.create(backend.baseUrl()).getPort();
        System.setProperty("sleepdetector.api", backend.baseUrl());
        System.setProperty("sleepdetector.news", backend.newsUrl());
        fresh();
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
            } else if (next.requestCode >= 0) {
                asking = current();
                request = next;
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

    /**
     * The window of the newest dialog still showing over the screen (one shown later may be gone
     * already; one of a screen below is hidden), else the screen's.
     */
    private Window top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == current())) {
                return dialogs.get(i).getWindow();
            }
        }
        return current().getWindow();
    }

    private View root() {
        return top().getDecorView();
    }

    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View view = root().findViewById(id);
        if (view == null) {
            view = current().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            view = popupView(id);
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

    /** The back key, pressed and let go: it goes to the window on top, a dialog showing (which it cancels) or the screen. */
    public AppDriver back() {
        Window.Callback window = top().getCallback();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return idle(500);
    }

    /** The texts shown now, one a line: the screen (or its dialog) and the latest toast, unless print() has shown it. */
    public String texts() {
        StringBuilder out = new StringBuilder("[" + current().getClass().getSimpleName() + "]\n");
        collect(root(), out);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.shownToastCount() > toastsPrinted) {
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

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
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

    /** Starts an activity directly, for a screen that no route in the app reaches. */
    public AppDriver start(Intent intent) {
        open(intent, -1);
        return idle(0);
    }

    /** An intent for a screen by its class name, with extras NAME=VALUE (a whole number is an int, else a string). */
    public static Intent intentFor(String className, String... extras) throws ClassNotFoundException {
        Intent intent = new Intent(app(), Class.forName(className));
        for (String extra : extras) {
            String[] pair = extra.split("=", 2);
            if (pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        return intent;
    }

    /** Puts the device on Wi-Fi (Robolectric's default network is mobile data). */
    public AppDriver onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return this;
    }

    /** Lets Robolectric's MediaPlayer play the sound files of a folder, each as long as the file lasts. */
    public AppDriver playable(String folder) throws Exception {
        for (File file : new File(folder).listFiles((dir, name) -> name.endsWith(".wav"))) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            int millis = (int) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        }
        return this;
    }

    /** Drags a seek bar's thumb to a fraction of its width, as a finger would. */
    public AppDriver seek(String idName, float fraction) {
        View bar = view(idName);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        return idle(300);
    }

    /** Clicks a view by id on the page that a ViewPager shows now. */
    public AppDriver clickOnPage(String pagerId, String idName) {
        onPage(pagerId, idName).performClick();
        return settle();
    }

    /** Drags a ViewPager from right to left with a finger near its top, as a person turns to the next page. */
    public AppDriver swipe(String pagerId) {
        View pager = view(pagerId);
        return finger(pager, pager.getWidth() * 0.9f, 5, pager.getWidth() * 0.1f, 5);
    }

    /** Drags a finger across a view from its centre by dx, dy pixels (a picker, a ruler). */
    public AppDriver drag(String idName, float dx, float dy) {
        return drag(view(idName), dx, dy);
    }

    private AppDriver finger(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        // a second of the frames a screen draws, which run a scroll the finger started (a pager's, a sliding screen's) to its end
        for (int frame = 0; frame < 60; frame++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        follow();
        return this;
    }

    /** Stores sleep-scale answers on the backend stand-in for the logged-in user, as the questionnaire sends them. */
    public AppDriver submitScale(String answers) throws IOException {
        UserDto user = UserManager.getInstance(app()).getUserDto();
        RequestBody form = new FormBody.Builder().add("userId", user.getId() + "").add("answer", answers).build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/client/questionnaire/updateQuestionnaireDetail")
                .header("token", user.getId() + "&" + user.getToken()).post(form).build()).execute().close();
        return this;
    }

    /** Lets a second of the app's time pass at once (no network waited for). */
    private AppDriver settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        follow();
        return this;
    }

    /** Closes the activities still open, top first, and stops the backend stand-in. */
    public void quit() {
        closeScreens();
        backend.stop();
    }

    private void closeScreens() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
    }

    /**
     * Drops what the app keeps in singletons that outlive a test (the base URL, the logged-in user,
     * the database, the Bluetooth layer, the history parser, the screen stack, the battery-tip flag), so that each test in the JVM starts as the first one does.
     */
    private void fresh() {
        ReflectionHelpers.setField(HttpHelper.getInstance(), "url", backend.baseUrl());
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null); // first: the new UserManager reads the user from it
        ReflectionHelpers.setStaticField(UserManager.class, "INSTANCE", null);
        UserManager.getInstance(app()); // at once: an older screen's thread must not make it first
        ReflectionHelpers.setStaticField(BluetoothEntry.class, "instance", null);
        ReflectionHelpers.setStaticField(BluetoochImpl.class, "instance", null);
        ReflectionHelpers.setStaticField(OrderFactory.class, "instance", null);
        PullReportDataMananger uploader = ReflectionHelpers.getStaticField(PullReportDataMananger.class, "instance");
        if (uploader != null) {
            uploader.stopPullData();
        }
        ReflectionHelpers.setStaticField(PullReportDataMananger.class, "instance", null);
        ReflectionHelpers.setStaticField(com.talviren.sleepdetector.bleservice.BleDataParseManager.class, "instance", null);
        ((List<?>) ReflectionHelpers.getField(ActManager.getAppManager(), "activityStack")).clear();
        BleApplication.isShowBatter = true;
        ReflectionHelpers.setStaticField(BleCtrlManager.class, "instance", null);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), BluetoothLeService.class),
                new ComponentName(app(), BluetoothLeService.class), Robolectric.setupService(BluetoothLeService.class).onBind(null));
    }

    /** Registers a new user on the register screen, opened from the login screen on show. */
    public AppDriver registerOnScreen(String phone, String password, String nickName) {
        click("registerButton").type("nickNameEditText", nickName).type("phoneEditText", phone).click("getNumberCode").idle(1000);
        type("numberCodeEditText", backend.lastCode(phone)).click("oneNextButton").idle(1000);
        return type("passwordEditText", password).type("passwordRepeatEditText", password).click("twoNextButton").idle(2000);
    }

    /** Logs in through the login screen from the launcher. */
    public AppDriver logIn(String phone, String password) {
        pastFirstUse().launch().idle(1500);
        return type("login_phone_et", phone).type("login_pwd_et", password).click("loginButton").idle(2000);
    }

    /** A QR image of the text, as a camera would see it, named to the scanner stand-in (sleepdetector.qr). */
    public static void showToScanner(String text) throws Exception {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        File png = File.createTempFile("qr-code", ".png");
        png.deleteOnExit();
        javax.imageio.ImageIO.write(image, "png", png);
        System.setProperty("sleepdetector.qr", png.getPath());
    }

    /** Binds a device through the QR route of the device search screen (on screen): its code holds the address. */
    public AppDriver bindByQr(String mac) throws Exception {
        showToScanner(mac);
        // The screen's first scan ends (5 s) before the code is read, so its timeout, which closes
        // the screen when the address read is not in range, cannot come under the confirm dialog.
        // After binding the screen scans once more (5 s) and closes.
        return later(5000).click("equipmentRqCode").clickText(app().getString(R.string.confirm)).idle(1000).later(5000);
    }

    /**
     * The device's link status as BluetoothKit reports it (16 connected, 32 disconnected), handed
     * on as BluetoothKit does, to the status listener of the app's Bluetooth layer (BluetoochImpl).
     * It stands in for the device until the device stand-in connects. Listeners run at once.
     */
    public AppDriver deviceStatus(int status) throws Exception {
        ((com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener) bluetooth("mStatusListener"))
                .onConnectStatusChanged(com.lannoria.bluetoochlib.BluetoothEntry.getInstance(app()).getDeviceMac(), status);
        return this;
    }

    /**
     * A notification from the device, handed on as BluetoothKit does: head, result e3a8, the data
     * bytes and the 16-bit sum of all bytes before it, low byte first (the frame RxOrder parses).
     * Listeners run at once.
     */
    public AppDriver deviceSends(String head, int... data) throws Exception {
        byte[] frame = new byte[data.length + 6];
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            frame[i] = (byte) (i < 2 ? Integer.parseInt(head.substring(2 * i, 2 * i + 2), 16) : i == 2 ? 0xe3 : i == 3 ? 0xa8 : data[i - 4]);
            sum += frame[i] & 0xff;
        }
        frame[frame.length - 2] = (byte) sum;
        frame[frame.length - 1] = (byte) (sum >> 8);
        ((com.inuker.bluetooth.library.connect.response.BleNotifyResponse) bluetooth("mDataResponse")).onNotify(
                com.lannoria.bluetoochlib.bean.AppConfig.BLE_DEVICE_SERVICE_UUID, com.lannoria.bluetoochlib.bean.AppConfig.HEART_RATE_MEASUREMENT, frame);
        return this;
    }

    /** A live reading (1c30): time word 0, the type (01 heart, 03 breath, 4a out of bed, 4d motion), the value. */
    public AppDriver reading(int type, int value) throws Exception {
        return deviceSends("1c30", 0, 0, 0, 0, type, 0, value & 0xff, value >> 8);
    }

    private static Object bluetooth(String field) throws Exception {
        java.lang.reflect.Field f = com.lannoria.bluetoochlib.subject.BluetoochImpl.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(com.lannoria.bluetoochlib.subject.BluetoochImpl.getInstance(app()));
    }

    /** Opens the third-party login as the partner app does: OtherActivity with the partner's user as its extra. */
    public AppDriver fromPartner(String id, String phone, String nickName) {
        open(new Intent().setClassName(app().getPackageName(), "com.talviren.sleepdetector.module.login.OtherActivity")
                .putExtra("com.talviren.sleepdetector.data", new UseBean(id, phone, nickName)), -1);
        return idle(0);
    }

    /** Ends the app's process and launches it again: its screens and memory go, its stored data stays. */
    public AppDriver restart() {
        closeScreens();
        stack.clear();
        requestCodes.clear();
        fresh();
        return launch();
    }

    /** Logs the user in on another phone: the backend hands out a new token and the app's goes stale. */
    public AppDriver loginElsewhere(String phone, String password) throws IOException {
        RequestBody form = new FormBody.Builder().add("phone", phone).add("loginPwd", Md5Utils.stringToMD5(password)).build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/client/user/login").post(form).build())
                .execute().close();
        return this;
    }

    /** How many screens are open. */
    public int screens() {
        return stack.size();
    }

    /**
     * Puts a night on the backend stand-in as the app's upload sends it: signs the user in, binds
     * the device, posts the minutes from start (lying still, a turn every 90 minutes) with
     * addDataSync and asks for the report with connectionsSync.
     */
    public AppDriver night(String phone, String password, String mac, java.time.LocalDateTime start, int minutes) throws IOException {
        RequestBody login = new FormBody.Builder().add("phone", phone).add("loginPwd", Md5Utils.stringToMD5(password)).build();
        LoginResponse answer;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/client/user/login").post(login).build()).execute()) {
            answer = new Gson().fromJson(response.body().string(), LoginResponse.class);
        }
        String id = String.valueOf(answer.getUserInfo().getId());
        String token = id + "&" + answer.getToken();
        List<com.talviren.sleepdetector.httplib.dto.MinDto> data = new ArrayList<>();
        for (int i = 0; i < minutes; i++) {
            com.talviren.sleepdetector.httplib.dto.MinDto minute = new com.talviren.sleepdetector.httplib.dto.MinDto();
            minute.setRtc(start.plusMinutes(i).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            minute.setHearthRate(58 + i % 7);
            minute.setBreathRate(14 + i % 3);
            minute.setStatus(i % 90 == 45 ? 6 : 1);
            data.add(minute);
        }
        RequestBody[] posts = {
                new FormBody.Builder().add("id", id).add("deviceId", mac).build(),
                new FormBody.Builder().add("userId", id).add("mac", mac).add("data", new Gson().toJson(data)).build(),
                new FormBody.Builder().add("userId", id).build()};
        String[] paths = {"/client/device/bind", "/client/data/addDataSync", "/client/data/connectionsSync"};
        for (int i = 0; i < posts.length; i++) {
            new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + paths[i])
                    .header("token", token).post(posts[i]).build()).execute().close();
        }
        return this;
    }

    /** Clicks the page a pager shows now (a carousel's picture), as a tap on it would. */
    public AppDriver clickPage(String idName) {
        shownPage(idName).performClick();
        return idle(500);
    }

    /** The page a ViewPager shows now, by the pager's own record of its current item (a carousel moves its few pictures from page to page). */
    private View shownPage(String pagerId) {
        ViewPager pager = (ViewPager) view(pagerId);
        Object shown = ReflectionHelpers.callInstanceMethod(pager, "infoForPosition", ReflectionHelpers.ClassParameter.from(int.class, pager.getCurrentItem()));
        for (int i = 0; shown != null && i < pager.getChildCount(); i++) {
            if (pager.getAdapter().isViewFromObject(pager.getChildAt(i), ReflectionHelpers.getField(shown, "object"))) {
                return pager.getChildAt(i);
            }
        }
        throw new IllegalStateException("no page shown in " + pagerId);
    }

    /** Logs in on the backend stand-in as the app does; gives back the token header ("id&token"). */
    public String tokenOf(String phone, String password) throws IOException {
        JsonObject answer = JsonParser.parseString(post("", "/client/user/login", "phone", phone,
                "loginPwd", Md5Utils.stringToMD5(password))).getAsJsonObject();
        return answer.getAsJsonObject("userInfo").get("id").getAsInt() + "&" + answer.get("token").getAsString();
    }

    /** Posts a form (key, value, ...) to the backend stand-in with a token header; gives back the answer. */
    public String post(String token, String path, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(backend.baseUrl() + path).header("token", token).post(form.build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The view with this id in a popup window (PopupWindow) over the screen, the newest first, or null. */
    private static View popupView(int id) {
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                    && window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /**
     * Puts the device stand-in in range of the phone: while in range it advertises under its name
     * and takes every GATT connection to its address (through Robolectric's Bluetooth shadows).
     */
    public DeviceStub installDevice(String mac) {
        DeviceStub device = new DeviceStub(mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remote = adapter.getRemoteDevice(mac);
        shadowOf(remote).setName(DeviceStub.NAME);
        shadowOf(remote).setGattConnectionInterceptor(gatt -> {
            if (device.isInRange()) {
                ShadowBluetoothGatt link = shadowOf(gatt);
                BluetoothGattService service = device.newService();
                link.addDiscoverableService(service);
                link.allowCharacteristicNotification(service.getCharacteristic(DeviceStub.CHARACTER));
                link.setGattCallback(device.attach(gatt, link.getGattCallback()));
                link.notifyConnection(mac);
            }
        });
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (device.isInRange()) {
                    for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        scan.onLeScan(remote, -60, device.advertisement());
                    }
                }
                main.postDelayed(this, 500);
            }
        });
        return device;
    }

    /**
     * A night's history records (DeviceStub.record): heart and breath each minute from start
     * (heart + i % 5, breath + i % 3), a movement every 45 minutes.
     */
    public static byte[][] night(java.time.LocalDateTime start, int minutes, int heart, int breath) {
        List<byte[]> records = new ArrayList<>();
        for (int i = 0; i < minutes; i++) {
            java.time.LocalDateTime t = start.plusMinutes(i);
            records.add(DeviceStub.record(t, 1, heart + i % 5));
            records.add(DeviceStub.record(t, 3, breath + i % 3));
            if (i % 45 == 44) {
                records.add(DeviceStub.record(t, 8, 20));
            }
        }
        return records.toArray(new byte[0][]);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public AppDriver idleUntil(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(0);
        }
        return this;
    }

    /** The text of a view by id on the page that a ViewPager shows now. */
    public String textOnPage(String pagerId, String idName) {
        return ((TextView) onPage(pagerId, idName)).getText().toString();
    }

    /** A view by id on the page that a ViewPager shows now. */
    public View onPage(String pagerId, String idName) {
        return shownPage(pagerId).findViewById(app().getResources().getIdentifier(idName, "id", app().getPackageName()));
    }

    /** Taps a view at a point (in its own pixels), as a finger would. */
    public AppDriver tap(View view, float x, float y) {
        return finger(view, x, y, x, y).idle(500);
    }

    /** Drags a finger across a view from its centre by dx, dy pixels. */
    public AppDriver drag(View view, float dx, float dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        return finger(view, x, y, x + dx, y + dy);
    }

    /** Taps the view with this id at a point (in its own pixels). */
    public AppDriver tap(String idName, float x, float y) {
        return tap(view(idName), x, y);
    }

    /**
     * A night the logged-in user's device recorded and an earlier session uploaded, as the app
     * sends minutes (addDataSync) and then asks for the report (connectionsSync): heart and
     * breath each minute from start, rising and falling by the minute (heart + i % 5, breath + i % 3).
     */
    public AppDriver uploadedNight(java.time.LocalDateTime start, int minutes, int heart, int breath) throws IOException {
        UserDto user = UserManager.getInstance(app()).getUserDto();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < minutes; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("rtc", start.plusMinutes(i).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            row.put("hearthRate", heart + i % 5);
            row.put("breathRate", breath + i % 3);
            rows.add(row);
        }
        String token = user.getId() + "&" + user.getToken();
        post(token, "/client/data/addDataSync", "userId", user.getId() + "", "mac", user.getDeviceId(), "data", new Gson().toJson(rows));
        post(token, "/client/data/connectionsSync", "userId", user.getId() + "");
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

    /** The phone's mobile data goes or comes back (no Wi-Fi), and the system tells the app. */
    public AppDriver network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(on ? mobile : null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return idle(0);
    }

    /** The screen goes off or on, and the system tells the app. */
    public AppDriver screen(boolean on) {
        app().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        return idle(500);
    }

    /**
     * Answers the screen's waiting request to another app with a picture file, as those apps do:
     * the picker (ACTION_GET_CONTENT) with the picture's content Uri, the crop with the picture it
     * reads from the Uri it was given, scaled to its outputX by outputY, in "data".
     */
    public AppDriver picture(File file) throws IOException {
        Intent answer = new Intent();
        if (Intent.ACTION_GET_CONTENT.equals(request.intent.getAction())) {
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + file.getName());
            shadowOf(app().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
            answer.setData(uri);
        } else {
            Bitmap picture = BitmapFactory.decodeStream(app().getContentResolver().openInputStream(request.intent.getData()));
            answer.putExtra("data", Bitmap.createScaledBitmap(picture, request.intent.getIntExtra("outputX", picture.getWidth()),
                    request.intent.getIntExtra("outputY", picture.getHeight()), true));
        }
        ShadowActivity.IntentForResult answered = request;
        request = null;
        shadowOf(asking).callOnActivityResult(answered.requestCode, Activity.RESULT_OK, answer);
        return idle(500);
    }

    /** The notifications posted since the last call, a line each: "(notification) TITLE: TEXT". */
    public String notifications() {
        StringBuilder out = new StringBuilder();
        for (Notification posted : shadowOf(notificationManager()).getAllNotifications()) {
            if (!notifications.contains(posted)) {
                notifications.add(posted);
                out.append("(notification) ").append(posted.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                        .append(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        return out.toString();
    }

    /** The screen as the start prints it: its texts, with the toast and the notifications shown since the last print. */
    public String print() {
        String print = texts() + notifications();
        toastsPrinted = ShadowToast.shownToastCount();
        return print;
    }

    /** Taps the latest notification: its intent, if it has one, is sent, and one that cancels itself on a tap (FLAG_AUTO_CANCEL) goes. */
    public AppDriver openNotification() throws PendingIntent.CanceledException {
        notifications();
        Notification latest = notifications.get(notifications.size() - 1);
        for (android.service.notification.StatusBarNotification shown : notificationManager().getActiveNotifications()) {
            if (shown.getNotification() == latest && (latest.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                notificationManager().cancel(shown.getTag(), shown.getId());
            }
        }
        if (latest.contentIntent != null) {
            latest.contentIntent.send();
        }
        return idle(500);
    }
}
