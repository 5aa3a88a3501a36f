package com.talviren.sleepdetector.httplib.net;

public abstract class OkHttpCallBack<T> {
    private boolean progress = true;
    private int rate = 1000;

    public boolean isProgress() {
        return progress;
    }

    public int getRate() {
        return rate;
    }

    public OkHttpCallBack<T> progress(boolean progress, int rate) {
        this.progress = progress;
        this.rate = rate;
        return this;
    }

    public void onStart() {
    }

    /**
     * 上传进度回调
     *
     * @param currentBytes 当前上传字节数
     * @param totalBytes   总上传字节数
     */
    public void onLoading(long currentBytes, long totalBytes) {
    }

    /**
     * 成功回调
     *
     * @param ret 返回数据
     */
    public void onSuccess(T ret) {
    }

    /**
     * 失败回调
     *
     * @param e         异常
     * @param errorNo   错误码
     * @param strMsg    错误信息
     */
    public void onFailure(Throwable e, int errorNo, String strMsg) {
    }

}
