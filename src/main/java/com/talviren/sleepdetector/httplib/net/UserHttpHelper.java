/*
 * Wraps each user, device and attention server operation as a method that packs its arguments into
 * form fields and posts them to the matching UserMethod path. Every call goes through HttpHelper's
 * shared client, so headers, base URL and main-thread delivery all come from there. Responses
 * arrive as raw strings in the given callback, since each BaseHttpCallback is accepted where an
 * OkHttpCallBack<String> is expected. Integer arguments are turned into decimal text before being
 * added. Head images are sent instead as multipart form data whose file is streamed at send time.
 */
package com.talviren.sleepdetector.httplib.net;

import com.talviren.sleepdetector.httplib.response.AttentionListResponse;
import com.talviren.sleepdetector.httplib.response.BaseResponse;
import com.talviren.sleepdetector.httplib.response.LoginResponse;
import com.talviren.sleepdetector.httplib.response.ModifyMsgResponse;
import com.talviren.sleepdetector.httplib.response.RegistResponse;
import com.talviren.sleepdetector.httplib.response.SendHeadImgResponse;
import com.talviren.sleepdetector.httplib.response.SubmitResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UserHttpHelper {
    private String url = "http://api.sleep-vendor.example/SleepDetector";

    /**
     * Initialized on the first getInstance call, giving one shared instance.
     */
    private static class SingletonHolder {
        private static final UserHttpHelper INSTANCE = new UserHttpHelper();
    }

    public static UserHttpHelper getInstance() {
        return UserHttpHelper.SingletonHolder.INSTANCE;
    }

    private UserHttpHelper() {
    }

    /**
     * Delegates to HttpHelper, which appends the path to its own base URL; the callback fires
     * later on the main thread, not before this returns.
     */
    public void post(UserMethod userMethod, FormBody.Builder builder, OkHttpCallBack<String> callback) {
        HttpHelper.getInstance().post(userMethod, builder, callback);
    }

    public void postImg(UserMethod userMethod, RequestBody body, OkHttpCallBack<String> callback) {
        HttpHelper.getInstance().postImg(userMethod, body, callback);
    }

    public void login(String phone, String loginPwd, BaseHttpCallback<LoginResponse> callback) {
        // Values given to addEncoded are sent as given, so they must already be form-encoded;
        // characters such as & or = in phone or password are not escaped.
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("phone", phone);
        builder.addEncoded("loginPwd", loginPwd);
        post(UserMethod.LOGIN, builder, callback);
    }

    public void getUserByPhone(String phone, BaseHttpCallback<LoginResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("phone", phone);
        post(UserMethod.GET_INFO_BY_PHONE, builder, callback);
    }

    /**
     * The id is taken as a String here, while most other methods take an int id.
     */
    public void getUserById(String id, BaseHttpCallback<LoginResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id);
        post(UserMethod.GET_INFO_BY_ID, builder, callback);
    }

    /**
     * Posts to the same LOGIN path as phone login, carrying thirdId and thirdType fields in place
     * of loginPwd.
     */
    public void loginThird(String thirdId, ThirdLoginType thirdType, String headImg, String nickName, String gender, BaseHttpCallback<LoginResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("thirdId", thirdId);
        builder.addEncoded("thirdType", thirdType.getValue());
        builder.addEncoded("headImg", headImg);
        builder.addEncoded("nickName", nickName);
        builder.addEncoded("gender", gender);
        post(UserMethod.LOGIN, builder, callback);
    }

    /**
     * Sends the same request as the enum overload, for callers that already hold the type code as
     * text.
     */
    public void loginThird(String thirdId, String thirdType, String headImg, String nickName, String gender, BaseHttpCallback<LoginResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("thirdId", thirdId);
        builder.addEncoded("thirdType", thirdType);
        builder.addEncoded("headImg", headImg);
        builder.addEncoded("nickName", nickName);
        builder.addEncoded("gender", gender);
        post(UserMethod.LOGIN, builder, callback);
    }

    public void regist(String phone, String loginPwd, String nickName, BaseHttpCallback<RegistResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("phone", phone);
        builder.addEncoded("loginPwd", loginPwd);
        // add, unlike addEncoded, percent-encodes the nickname, so spaces or non-ASCII characters
        // reach the server intact.
        builder.add("nickName", nickName);
        post(UserMethod.REGIST, builder, callback);
    }

    public void getCode(String phone, CodeType type, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("phone", phone);
        // The type is sent as CodeType's string value.
        builder.addEncoded("type", type.getValue());
        post(UserMethod.GET_CODE, builder, callback);
    }

    public void modifyMsg(String id, String nickName, String email, String gender, String birthday, BaseHttpCallback<ModifyMsgResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id);
        // nickName and email go through add so OkHttp escapes them (e.g. '@' becomes %40); the
        // other fields are sent unescaped.
        builder.add("nickName", nickName);
        builder.add("email", email);
        builder.addEncoded("gender", gender);
        builder.addEncoded("birthday", birthday);
        post(UserMethod.MODEFY_MSG, builder, callback);
    }

    public void submitAnswerData(int userId, String answer, BaseHttpCallback<SubmitResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // userId becomes its decimal text, e.g. 42 gives "42".
        builder.addEncoded("userId", userId + "");
        builder.addEncoded("answer", answer);
        post(UserMethod.SUBMIT_DATA, builder, callback);
    }

    public void getAnswerData(int userId, BaseHttpCallback<SubmitResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        post(UserMethod.GET_SLEEPSCALE_DATA, builder, callback);
    }

    public void checkSleepscaleStatus(int userId, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", userId + "");
        post(UserMethod.CHECK_STATUS, builder, callback);
    }

    /**
     * Posts to the same MODEFY_MSG path as modifyMsg, with body measurements and profession
     * instead of profile text fields.
     */
    public void sleepscaleUpLoadData(int id, String stature, String weight, String gender, String age, String profession, BaseHttpCallback<ModifyMsgResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        builder.addEncoded("stature", stature);
        builder.addEncoded("weight", weight);
        builder.addEncoded("gender", gender);
        builder.addEncoded("age", age);
        builder.addEncoded("profession", profession);
        post(UserMethod.MODEFY_MSG, builder, callback);
    }

    /**
     * The file is not opened here; it is read when OkHttp writes the request body on its own
     * thread, so a missing or unreadable file surfaces through onFailure.
     */
    public void sendHeadImg(int id, String fileName, File file, BaseHttpCallback<SendHeadImgResponse> callback) throws FileNotFoundException {
        final RequestBody fileBody = createProgressRequestBody(MediaType.parse("application/octet-stream"), file);
        // The multipart form carries the file under the part name imgFile, with fileName as its
        // filename, plus the user id as a plain field.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imgFile", fileName, fileBody)
                .addFormDataPart("id", id + "")
                .build();
        postImg(UserMethod.SEND_HEALD_IMG, multipartBody, callback);
    }

    /**
     * Streams the file as a request body whose length is the file size, so the multipart body can
     * declare exact part lengths.
     */
    public <T> RequestBody createProgressRequestBody(final MediaType contentType, final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                byte[] btm = null;
                return btm != null ? btm.length : file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    byte[] btm = null;
                    if (btm != null)
                        source = Okio.source(new ByteArrayInputStream(btm));
                    else
                        source = Okio.source(file);
                    Buffer buf = new Buffer();
                    contentLength();
                    // Copies the file in reads of at most 2048 bytes until read returns -1; e.g. a
                    // 5000-byte file goes through as 2048, 2048 and 904 bytes.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure leaves as an IOException, so OkHttp reports it through the
                    // call's failure path.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                } finally {
                    // The file source is closed whether or not copying succeeded.
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };

    }

    public void bindDevice(int id, String deviceId, int alpha, BaseHttpCallback<BaseResponse> callback) {
        // A null deviceId is sent as an empty field value instead of reaching the form builder.
        deviceId = deviceId == null ? "" : deviceId;
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        builder.addEncoded("deviceId", deviceId);
        builder.addEncoded("alpha", alpha + "");
        post(UserMethod.BIND, builder, callback);
    }

    public void unBindDevice(int id, String deviceId, BaseHttpCallback<BaseResponse> callback) {
        deviceId = deviceId == null ? "" : deviceId;
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        builder.addEncoded("deviceId", deviceId);
        post(UserMethod.UNBIND, builder, callback);
    }

    public void addAttention(int id, String attId, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        // attId + "" turns a null attId into the text "null".
        builder.addEncoded("attId", attId + "");
        post(UserMethod.ADD_ATTENTION, builder, callback);
    }

    public void removeAttention(int id, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        post(UserMethod.REMOVE_ATTENTION, builder, callback);
    }

    public void modifyAttention(int id, MYBOOL type, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        // The type goes out as MYBOOL's code: YES as "0" and NO as "1".
        builder.addEncoded("type", type.getValue());
        post(UserMethod.MODIFY_ATTENTION, builder, callback);
    }

    public void remarksAttention(int id, String remarks, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        builder.addEncoded("remarks", remarks);
        post(UserMethod.REMARKS, builder, callback);
    }

    /**
     * start and limit are sent as decimal text, e.g. start 0 and limit 20 give "0" and "20".
     */
    public void listAttention(int id, int start, int limit, BaseHttpCallback<AttentionListResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        builder.addEncoded("start", start + "");
        builder.addEncoded("limit", limit + "");
        post(UserMethod.LIST_ATTENTION, builder, callback);
    }

    /**
     * Sends the same fields as listAttention, posted to the newList path.
     */
    public void newListAttention(int id, int start, int limit, BaseHttpCallback<AttentionListResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        builder.addEncoded("start", start + "");
        builder.addEncoded("limit", limit + "");
        post(UserMethod.NEWLIST_ATTENTION, builder, callback);
    }

    /**
     * Sends the same fields again, posted to the confirm path.
     */
    public void listAttentionConfirm(int id, int start, int limit, BaseHttpCallback<AttentionListResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("id", id + "");
        builder.addEncoded("start", start + "");
        builder.addEncoded("limit", limit + "");
        post(UserMethod.CONFIRM, builder, callback);
    }

    public void getNewCount(int userId, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", "" + userId);
        post(UserMethod.GET_COUNT, builder, callback);
    }

    //忘记密码
    public void forgotPwd(String phone, String newPwd, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("phone", phone);
        builder.addEncoded("newPwd", newPwd);
        post(UserMethod.FORGET_PWD, builder, callback);
    }

    //校验用户
    public void checkUser(String phone,BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("phone", phone);
        post(UserMethod.CHECK_USER, builder, callback);
    }

    /**
     * Every text field here is sent unescaped through addEncoded.
     */
    public void getStartPager(int userId, String clientType, String language, String size, String version, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", "" + userId);
        builder.addEncoded("clientType", clientType);
        builder.addEncoded("language", language);
        builder.addEncoded("size", size);
        builder.addEncoded("version", version);
        post(UserMethod.START_PAGER, builder, callback);
    }

    /**
     * Posts to /user/sendCode, outside the /client prefix that most other paths share.
     */
    public void sendPhoneCode(String zone, String phone, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("zone", zone);
        builder.addEncoded("phone", phone);
        post(UserMethod.SEND_PHONE_CODE, builder, callback);
    }

    public void checkPhoneCode(String zone, String phone, String code, BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("zone", zone);
        builder.addEncoded("phone", phone);
        builder.addEncoded("code", code);
        post(UserMethod.CHECK_PHONE_CODE, builder, callback);
    }


    /**
     * thirdType is fixed at "2", a code outside ThirdLoginType's 0 and 1, and the request goes to
     * LOGIN_OTHER rather than LOGIN.
     */
    public void login_oher(String thirdId, String phone, String nickName, BaseHttpCallback<LoginResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("thirdId", thirdId);
        builder.addEncoded("thirdType", "" + 2);
        builder.addEncoded("phone", phone);
        builder.addEncoded("nickName", nickName);

        post(UserMethod.LOGIN_OTHER, builder, callback);
    }



    /**
     * 注销用户接口
     */
    public void userUnsubscribe(String phone, BaseHttpCallback<BaseResponse> callback) {
        // A null phone is sent as an empty field.
        phone = phone == null ? "" : phone;
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("phone", phone);
        post(UserMethod.USER_UNSUBSCRIBE, builder, callback);
    }

    /**
     * 用户操作日志接口
     */
    public void  clean_log(int userId, String  operateType, String operateDevice, String operateTime, String descr,  BaseHttpCallback<BaseResponse> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.addEncoded("userId", "" + userId);
        builder.addEncoded("operateType", operateType);
        builder.addEncoded("operateDevice", operateDevice);
        builder.addEncoded("operateTime", operateTime);
        // The description is prefixed with "Android" and no separator, e.g. descr "sync" is sent
        // as "Androidsync", and a null descr becomes "Androidnull".
        builder.addEncoded("descr", "Android" + "" + descr);

        post(UserMethod.CLEAN_LOG, builder, callback);
    }
}
