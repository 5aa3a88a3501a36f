/*
 * Receives HTTP outcomes: a finish signal plus tagged success or failure results.
 */
package com.talviren.sleepdetector.httplib.response;

public interface HttpCallBack<T> {

	public void onHttpFinish();


    public void onResultSuccess(Object tag, T result);

    public void onResultFailure(Object tag, T t);
}
