package com.talviren.sleepdetector.httplib.net;

import android.content.Context;
import android.content.Intent;

import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.HttpCallBack;
import com.talviren.sleepdetector.httplib.utils.CsymJsonParser;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;
import com.torreto.sleepdetector.httplib.R;

/**
 * Parses the answer into T and hands it on: reCode "0" to onResultSuccess, any other code to
 * onResultFailure, then onHttpFinish. The Object passed along is the raw answer text.
 */
public class BaseHttpCallback<T extends BaseResponse> extends OkHttpCallBack<String> implements HttpCallBack<T> {

    /**
     * reCode of an answer to a request whose token is no longer valid: the user is logged out.
     */
    public static final String TOKEN_ERROR = "401";

    protected Context context;
    private CsymJsonParser<T> parser;

    public BaseHttpCallback(Context context, Class<T> cls) {
        this.context = context;
        parser = new CsymJsonParser<T>(cls);
        // HttpHelper never calls onStart(); the callback is made as its request is sent.
        onStart();
    }

    @Override
    public void onSuccess(String ret) {
        T result = parser.parse(ret);
        if (result == null) {
            onFailure(new Throwable(ret), 0, ret);
            return;
        }
        if ("0".equals(result.getReCode())) {
            onResultSuccess(ret, result);
        } else {
            if (TOKEN_ERROR.equals(result.getReCode())) {
                // module.home.MainActivity logs out and opens the login screen
                context.sendBroadcast(new Intent("ACTION_OUTLOGIN"));
            }
            onResultFailure(ret, result);
        }
        onHttpFinish();
    }

    @Override
    public void onFailure(Throwable e, int errorNo, String strMsg) {
        ToastUtil.showMessage(context, R.string.load_failed);
        onHttpFinish();
    }

    @Override
    public void onHttpFinish() {
    }

    @Override
    public void onResultSuccess(Object tag, T result) {
    }

    @Override
    public void onResultFailure(Object tag, T t) {
    }
}
