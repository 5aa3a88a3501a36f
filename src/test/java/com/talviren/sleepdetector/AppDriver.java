package com.talviren.sleepdetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talviren.sleepdetector.stub.BackendStub;
import com.talviren.sleepdetector.utils.Md5Utils;
import com.talviren.sleepdetector.utils.UtilSharedPreference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric as a person would: starts the launcher activity of the manifest,
 * follows every activity that the app starts (delivering results back), and clicks, types and
 * reads the screen by resource id or shown text. The backend stand-in runs beside it.
 */
public class AppDriver {

    public final BackendStub backend;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    public AppDriver() {
        backend = BackendStub.start(0);
        System.setProperty("sleepdetector.api", backend.baseUrl());
        newProcess();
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

    public void stop() {
        backend.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Logs in through the login screen from the launcher. */
    public AppDriver logIn(String phone, String password) {
        pastFirstUse().launch().idle(1500);
        return type("login_phone_et", phone).type("login_pwd_et", password).click("loginButton").idle(2000);
    }

    /** Binds a device through the QR route of the device search screen (on screen): its code holds the address. */
    public AppDriver bindByQr(String mac) throws Exception {
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(mac, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        java.io.File png = java.io.File.createTempFile("device", ".png");
        javax.imageio.ImageIO.write(image, "png", png);
        System.setProperty("sleepdetector.qr", png.getPath());
        // After binding the screen scans once more (5 s) and closes.
        return click("equipmentRqCode").clickText(app().getString(R.string.confirm)).idle(1000).later(5000);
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

    /** Drags the view down by dy pixels with one finger and lets go. */
    public AppDriver drag(String idName, int dy) {
        View view = view(idName);
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        return idle(500);
    }

    /** Lets the app's clock run on at once by millis: what it posted for later runs now. */
    public AppDriver later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return idle(0);
    }

    /**
     * Starts the app's process anew as far as its singletons go (Robolectric keeps static fields
     * from one test to the next): the user, the Bluetooth layer, the screen stack, the push flag,
     * and the backend address the HTTP layer read on its first use.
     */
    private void newProcess() {
        try {
            for (String[] single : new String[][]{{"com.talviren.sleepdetector.httplib.net.UserManager", "INSTANCE"},
                    {"com.lannoria.bluetoochlib.BluetoothEntry", "instance"}, {"com.lannoria.bluetoochlib.subject.BluetoochImpl", "instance"},
                    {"com.lannoria.bluetoochlib.order.OrderFactory", "instance"}, {"com.talviren.sleepdetector.bleservice.PullReportDataMananger", "instance"}}) {
                java.lang.reflect.Field f = Class.forName(single[0]).getDeclaredField(single[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
            java.lang.reflect.Field screens = com.talviren.sleepdetector.httplib.utils.ActManager.class.getDeclaredField("activityStack");
            screens.setAccessible(true);
            ((List<?>) screens.get(com.talviren.sleepdetector.httplib.utils.ActManager.getAppManager())).clear();
            BleApplication.isShowBatter = true;
            java.lang.reflect.Field url = com.talviren.sleepdetector.httplib.net.HttpHelper.class.getDeclaredField("url");
            url.setAccessible(true);
            url.set(com.talviren.sleepdetector.httplib.net.HttpHelper.getInstance(), backend.baseUrl());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
