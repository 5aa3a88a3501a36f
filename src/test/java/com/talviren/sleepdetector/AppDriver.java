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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talviren.sleepdetector.httplib.net.UserManager;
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

    /** One port for every run in this JVM: the app's HTTP singletons keep the first base URL. */
    private static int port;

    public AppDriver() {
        backend = BackendStub.start(port);
        port = Integer.parseInt(backend.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        System.setProperty("sleepdetector.api", backend.baseUrl());
        // The app's user singleton outlives a run in this JVM; a new run starts logged out.
        UserManager.getInstance(app()).logout();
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

    /** Logs in on the backend stand-in as the app does; gives back the token header ("id&token"). */
    public String logIn(String phone, String password) throws IOException {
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
}
