// Stand-in for the Ximalaya Open SDK request callback
// (com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack), called on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
