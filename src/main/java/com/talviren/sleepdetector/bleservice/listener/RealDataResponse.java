package com.talviren.sleepdetector.bleservice.listener;

import com.elrorel.fitsleepble.bean.DataBean;

/**
 * 实时数据回调
 */

public interface RealDataResponse {

    /**
     * @param dataBean 实时数据
     */
    void onData(DataBean dataBean);
}
