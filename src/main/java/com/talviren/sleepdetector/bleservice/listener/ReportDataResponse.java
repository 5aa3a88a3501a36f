/*
 * Callback interface that delivers a date string through onData.
 */
package com.talviren.sleepdetector.bleservice.listener;

/*
    服务器生成数据回调
 */
public interface ReportDataResponse {

    void onData(String strDate);
}
