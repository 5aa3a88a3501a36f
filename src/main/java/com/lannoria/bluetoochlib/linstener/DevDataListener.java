/*
 * Callback that receives each classified device notification as a DevDataBean.
 */
package com.lannoria.bluetoochlib.linstener;

import com.lannoria.bluetoochlib.bean.DevDataBean;

public interface DevDataListener {
    void onDataChange(DevDataBean devDataBean);
}
