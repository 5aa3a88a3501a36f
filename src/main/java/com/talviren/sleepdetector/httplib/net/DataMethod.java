package com.talviren.sleepdetector.httplib.net;

public enum DataMethod {
    ADD_DATA_SYNC("/client/data/addDataSync"),//上传分钟数据: userId, mac, data (MinDto 列表的 JSON)
    CONNECTIONS_SYNC("/client/data/connectionsSync"),//生成日报: userId
    ONE_DAY("/client/data/oneDay"),//userId, date
    DAY_DATA("/client/data/day"),//userId, date, language
    DAYS_DATA("/client/data/days"),//userId, date, language
    DAY_SHARE("/client/data/dayShare"),//userId, date
    DATE_DATA("/client/data/lastDate"),//userId
    WEEK_DATA("/client/data/week"),//userId, date
    MONTH_DATA("/client/data/month"),//userId, date
    LINGXING("/client/data/lingxing"),//userId, language
    GET_SOFT("/client/device/getSoft"),//userId
    UPDATE_SOFT("/client/device/updateSoft"),//userId, deviceId, open
    SAVE_POWER("/client/device/power"),//userId, deviceId, power, time
    SAVE_FEEDBACK("/client/feedback/save"),//userId, date, language, label, content
    GET_MENU("/client/menu/list"),//type
    UPDATE_DOWNLOAD("/client/device/updateDownload"),//userId, clientType, version, fwType
    CHECK_VERSION("/client/app/version");//clientType, version, userId, deviceToken

    private final String value;

    DataMethod(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
