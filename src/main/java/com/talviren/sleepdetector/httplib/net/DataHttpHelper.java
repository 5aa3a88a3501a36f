package com.talviren.sleepdetector.httplib.net;

import com.google.gson.Gson;
import com.talviren.sleepdetector.httplib.dto.MinDto;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.DataDayResponse;
import com.talviren.sleepdetector.httplib.response.DataDaysResponse;
import com.talviren.sleepdetector.httplib.response.DataMonthResponse;
import com.talviren.sleepdetector.httplib.response.DataWeekResponse;
import com.talviren.sleepdetector.httplib.response.DateDataResponse;
import com.talviren.sleepdetector.httplib.response.LingxingResponse;
import com.talviren.sleepdetector.httplib.response.ShareDayResponse;

import java.util.List;

import okhttp3.FormBody;

public class DataHttpHelper {

    private static class SingletonHolder {
        private static final DataHttpHelper INSTANCE = new DataHttpHelper();
    }

    public static DataHttpHelper getInstance() {
        return DataHttpHelper.SingletonHolder.INSTANCE;
    }

    private DataHttpHelper() {
    }

    public void post(DataMethod dataMethod, FormBody.Builder builder, OkHttpCallBack<String> callback) {
        HttpHelper.getInstance().dataPost(dataMethod, builder, callback);
    }

    //上传分钟数据
    public void addDataSync(int userId, String mac, List<MinDto> data, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("mac", mac);
        builder.addEncoded("data", new Gson().toJson(data));
        post(DataMethod.ADD_DATA_SYNC, builder, callback);
    }

    //通知服务器生成日报
    public void connectionsSync(int userId, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        post(DataMethod.CONNECTIONS_SYNC, builder, callback);
    }

    public void oneDay(int userId, String date, BaseHttpCallback<DataDayResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("date", date);
        post(DataMethod.ONE_DAY, builder, callback);
    }

    public void getDayData(int userId, String date, String language, BaseHttpCallback<DataDayResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("date", date);
        builder.addEncoded("language", language);
        post(DataMethod.DAY_DATA, builder, callback);
    }

    public void getDaysData(int userId, String date, String language, BaseHttpCallback<DataDaysResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("date", date);
        builder.addEncoded("language", language);
        post(DataMethod.DAYS_DATA, builder, callback);
    }

    public void getDayShare(int userId, String date, BaseHttpCallback<ShareDayResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("date", date);
        post(DataMethod.DAY_SHARE, builder, callback);
    }

    public void getDateData(int userId, BaseHttpCallback<DateDataResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        post(DataMethod.DATE_DATA, builder, callback);
    }

    public void getWeekData(int userId, String date, BaseHttpCallback<DataWeekResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("date", date);
        post(DataMethod.WEEK_DATA, builder, callback);
    }

    public void getMonthData(int userId, String date, BaseHttpCallback<DataMonthResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("date", date);
        post(DataMethod.MONTH_DATA, builder, callback);
    }

    public void getLingxing(int userId, String language, BaseHttpCallback<LingxingResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("language", language);
        post(DataMethod.LINGXING, builder, callback);
    }

    //AI 开关状态
    public void getSoft(Integer userId, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        post(DataMethod.GET_SOFT, builder, callback);
    }

    public void updateSoft(int userId, String deviceId, int open, BaseHttpCallback<BaseResponse> callback) {
        deviceId = deviceId == null ? "" : deviceId;
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("deviceId", deviceId);
        builder.addEncoded("open", open + "");
        post(DataMethod.UPDATE_SOFT, builder, callback);
    }

    //上传设备电量
    public void savePowerData(int userId, String deviceId, int power, String time, BaseHttpCallback<BaseResponse> callback) {
        deviceId = deviceId == null ? "" : deviceId;
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("deviceId", deviceId);
        builder.addEncoded("power", power + "");
        builder.addEncoded("time", time);
        post(DataMethod.SAVE_POWER, builder, callback);
    }

    //意见反馈
    public void saveFeedBack(int userId, String date, String language, String label, String content, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("date", date);
        builder.addEncoded("language", language);
        builder.addEncoded("label", label);
        builder.add("content", content);
        post(DataMethod.SAVE_FEEDBACK, builder, callback);
    }

    //1 产品流程，2 帮助
    public void getMenu(int type, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("type", type + "");
        post(DataMethod.GET_MENU, builder, callback);
    }

    //固件升级
    public void updateDownload(int userId, String clientType, String version, String fwType, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("clientType", clientType);
        builder.addEncoded("version", version);
        builder.addEncoded("fwType", fwType);
        post(DataMethod.UPDATE_DOWNLOAD, builder, callback);
    }

    //App 升级
    public void checkNewVersion(String clientType, String version, String userId, String deviceToken, BaseHttpCallback<BaseResponse> callback) {
        deviceToken = deviceToken == null ? "" : deviceToken;
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("clientType", clientType);
        builder.addEncoded("version", version);
        builder.addEncoded("userId", userId);
        builder.addEncoded("deviceToken", deviceToken);
        post(DataMethod.CHECK_VERSION, builder, callback);
    }
}
