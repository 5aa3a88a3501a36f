package com.talviren.sleepdetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lannoria.bluetoochlib.BluetoothEntry;
import com.lannoria.bluetoochlib.order.OrderFactory;
import com.lannoria.bluetoochlib.subject.BluetoochImpl;
import com.talviren.sleepdetector.bleservice.BleCtrlManager;
import com.talviren.sleepdetector.bleservice.PullReportDataMananger;
import com.talviren.sleepdetector.db.DatabaseHelper;
import com.talviren.sleepdetector.httplib.net.HttpHelper;
import com.talviren.sleepdetector.httplib.net.UserManager;
import com.talviren.sleepdetector.service.BluetoothLeService;
import com.talviren.sleepdetector.stub.BackendStub;
import com.talviren.sleepdetector.stub.DeviceStub;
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
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        freshProcess();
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

    /**
     * Each run is a fresh process: the singletons and the uploader thread a former test left
     * (database, logged-in user, backend address, BLE link) are dropped. Binding the app's BLE
     * service gives its binder, as the system would.
     */
    private void freshProcess() {
        PullReportDataMananger uploader = ReflectionHelpers.getStaticField(PullReportDataMananger.class, "instance");
        if (uploader != null) {
            uploader.stopPullData();
        }
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(UserManager.class, "INSTANCE", null);
        ReflectionHelpers.setField(HttpHelper.getInstance(), "url", backend.baseUrl());
        for (Class<?> single : new Class<?>[]{BluetoothEntry.class, BluetoochImpl.class, OrderFactory.class, BleCtrlManager.class,
                PullReportDataMananger.class}) {
            ReflectionHelpers.setStaticField(single, "instance", null);
        }
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), BluetoothLeService.class),
                new ComponentName(app(), BluetoothLeService.class), Robolectric.setupService(BluetoothLeService.class).onBind(null));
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

    /** Runs the main looper until the condition holds, for at most the given time. */
    public AppDriver idleUntil(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(0);
        }
        return this;
    }
}
