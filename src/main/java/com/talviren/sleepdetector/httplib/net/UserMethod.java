/*
 * Lists the endpoint paths that HttpHelper appends to its base URL, one constant per server
 * operation.
 */
package com.talviren.sleepdetector.httplib.net;

public enum UserMethod {
    CLEAN_LOG("/client/user/addOperate"),//用户操作日志接口
    LOGIN_OTHER("/client/user/login/third"),//第三方登录接口
    /**
     * Used by phone login and by both loginThird overloads in UserHttpHelper.
     */
    LOGIN("/client/user/login"),
    REGIST("/client/user/regist"),
    /**
     * Serves both modifyMsg and sleepscaleUpLoadData in UserHttpHelper.
     */
    MODEFY_MSG("/client/user/modify"),
    SEND_HEALD_IMG("/client/user/headImg"),
    GET_CODE("/client/user/code"),
    FORGET_PWD("/client/user/forgotPwd"),
    CHECK_USER("/client/user/checkUser"),
    BIND("/client/device/bind"),
    UNBIND("/client/device/unbind"),
    ADD_ATTENTION("/client/attention/add"),
    REMOVE_ATTENTION("/client/attention/remove"),
    MODIFY_ATTENTION("/client/attention/modify"),
    REMARKS("/client/attention/remarks"),
    LIST_ATTENTION("/client/attention/list"),
    NEWLIST_ATTENTION("/client/attention/newList"),
    CONFIRM("/client/attention/confirm"),
    GET_INFO_BY_PHONE("/client/user/phone"),
    GET_COUNT("/client/attention/count"),
    /**
     * "/client/user" alone is the fetch-by-id endpoint; the other user paths extend it with a
     * further segment.
     */
    GET_INFO_BY_ID("/client/user"),
    /**
     * This path and the next begin with /user rather than /client like the rest.
     */
    SEND_PHONE_CODE("/user/sendCode"),
    CHECK_PHONE_CODE("/user/checkCode"),
    START_PAGER("/client/device/startPage"),
    SUBMIT_DATA("/client/questionnaire/updateQuestionnaireDetail"),
    CHECK_STATUS("/client/questionnaire/checkStatus"),
    USER_UNSUBSCRIBE("/client/user/cance"),
    GET_SLEEPSCALE_DATA("/client/questionnaire/getQuestionnaireDetail");

    private final String value;

    UserMethod(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
