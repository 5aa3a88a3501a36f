/*
 * Sends form or multipart POST requests to one backend through a single shared OkHttp client and
 * hands each outcome back on the Android main thread. The public post methods join the base URL
 * with an endpoint path. A request builder then attaches the headers from getHeader, and
 * deliveryResult enqueues the call. On OkHttp's worker thread the body is read, and success or
 * failure is posted through the main-thread Handler. getHeader reads the current user from
 * UserManager on every request, so a login or logout applies to the next call.
 */
package com.talviren.sleepdetector.httplib.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talviren.sleepdetector.httplib.dto.UserDto;
import com.talviren.sleepdetector.httplib.utils.ConditionsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read once, when the singleton is constructed, from the sleepdetector.api system property
     * with a built-in default; changing the property later does not affect this instance.
     */
    private  String url = System.getProperty("sleepdetector.api", "http://api.sleep-vendor.example/SleepDetector");
    private OkHttpClient mOkHttpClient;

    private Handler mDelivery;

    /**
     * The holder class is initialized on the first getInstance call, so the client and Handler are
     * built once and shared by every caller.
     */
    private static class SingletonHolder {
        private static final HttpHelper INSTANCE = new HttpHelper();
    }

    public static HttpHelper getInstance() {
        return HttpHelper.SingletonHolder.INSTANCE;
    }

    private HttpHelper() {
        // Connect, read and write each time out after 5000 ms, and a timeout reaches the callback
        // through onFailure.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

        // Bound to the main Looper so onSuccess and onFailure run on the UI thread, even though
        // OkHttp completes calls on its own threads.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "android:" + ConditionsUtils.appVersion);
        map.put("language", ConditionsUtils.language);
        map.put("platform", "android");
        map.put("appType", "elrorel");
        map.put("Content-Type", "text/plain;charset=UTF-8");

        // The first use of UserManager here creates it and loads the last stored user, so headers
        // can carry a token right after app start.
        UserDto userDto = UserManager.getInstance(ConditionsUtils.getContext()).getUserDto();
        if (userDto != null) {
            // The token is the id and token joined by '&', e.g. id 7 with token "abc" gives
            // "7&abc"; with no user the header is sent empty.
            map.put("token", userDto.getId() + "&" + userDto.getToken());
        } else {
            map.put("token", "");
        }
        return map;
    }

    private void sendFailedStringCallback(final Request request, final IOException e, final OkHttpCallBack<String> callback) {
        mDelivery.post(() -> {
            if (callback != null) {
                // The error code is always 0 and the message is the IOException's message, which
                // may be null.
                callback.onFailure(new Throwable(e.getMessage()), 0, e.getMessage());
            }
        });
    }

    private void sendSuccessStringCallback(final String rsp, final OkHttpCallBack<String> callback) {
        Log.e("Call", "response:" + rsp);
        mDelivery.post(() -> {
            if (callback != null) {
                callback.onSuccess(rsp);
            }
        });
    }


    /**
     * OkHttp calls onResponse for any HTTP status, so a 4xx or 5xx reply with a body still reaches
     * onSuccess; only network errors and body read errors go to onFailure.
     */
    private void deliveryResult(OkHttpCallBack<String> callback, Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                sendFailedStringCallback(call.request(), e, callback);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                String res = null;
                try {
                    // string() reads the whole body and closes it, so the body cannot be read a
                    // second time.
                    res = response.body().string();
                    sendSuccessStringCallback(res, callback);
                } catch (IOException e) {
                    sendFailedStringCallback(response.request(), e, callback);
                }
            }
        });
    }

    private Request buildPostRequestAndHeader(String url, FormBody.Builder builder) {
        FormBody formBody = builder.build();
        Request.Builder request = new Request.Builder();

        Map<String, String> hMap = getHeader();
        for (Map.Entry<String, String> entry : hMap.entrySet()) {
            // addHeader appends rather than replaces, and the map's keys are unique, so each
            // header appears once.
            request.addHeader(entry.getKey(), entry.getValue());
        }

        request.url(url).post(formBody);
        return request.build();
    }

    private Request buildPostRequestAndHeaderImg(String url, RequestBody body) {
        Request.Builder request = new Request.Builder();

        Map<String, String> hMap = getHeader();
        for (Map.Entry<String, String> entry : hMap.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        request.url(url).post(body);
        return request.build();
    }

    private void _postJsonAndHeader(String url, FormBody.Builder builder, OkHttpCallBack<String> callback) {
        deliveryResult(callback, buildPostRequestAndHeader(url, builder));
    }

    private void _postJsonAndHeaderImg(String url, RequestBody body, OkHttpCallBack<String> callback) {
        deliveryResult(callback, buildPostRequestAndHeaderImg(url, body));
    }

    public void post(UserMethod userMethod, FormBody.Builder builder, OkHttpCallBack<String> callback) {
        // The path is appended to the base URL, e.g. UserMethod.LOGIN yields the base URL followed
        // by "/client/user/login".
        _postJsonAndHeader(url + userMethod.getValue(), builder, callback);
    }

    public void postImg(UserMethod userMethod, RequestBody body, OkHttpCallBack<String> callback) {
        _postJsonAndHeaderImg(url + userMethod.getValue(), body, callback);
    }

    /**
     * Builds the request the same way as post, but takes its path from a DataMethod instead of a
     * UserMethod.
     */
    public void dataPost(DataMethod userMethod, FormBody.Builder builder, OkHttpCallBack<String> callback) {
        _postJsonAndHeader(url + userMethod.getValue(), builder, callback);
    }

}
