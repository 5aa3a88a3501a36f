package com.talviren.sleepdetector.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.httplib.utils.ToastUtil;

import java.lang.Character.UnicodeBlock;

/**
 * Checks of the account forms (register, forgot password). Each check shows a toast and returns
 * false when the input is refused.
 */
public class CheckUtils {

    /** Password length limits, the same as the log-in screen's. */
    private static final int MIN_PWD = 6;
    private static final int MAX_PWD = 20;

    /**
     * A nickname must not be empty and must weigh 4 to 15, CJK characters and punctuation
     * counting two, others one.
     */
    public static boolean verifyNickname(Context context, String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showMessage(context, R.string.empty_nickname_toast);
            return false;
        }
        int length = 0;
        for (char c : nickName.toCharArray()) {
            length += isCjkChar(c) ? 2 : 1;
        }
        if (length < 4 || length > 15) {
            ToastUtil.showMessage(context, R.string.nickname_length_toast);
            return false;
        }
        return true;
    }

    private static boolean isCjkChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * A phone number must not be empty and must be digits only (the country code is chosen apart).
     */
    public static boolean isPhoneValid(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage(context, R.string.Login_input_id_tip);
            return false;
        }
        if (!TextUtils.isDigitsOnly(phone)) {
            ToastUtil.showMessage(context, R.string.phone_format_error);
            return false;
        }
        return true;
    }

    /**
     * The verification code must have been typed in.
     */
    public static boolean isCodeValid(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(context, R.string.code_empty_toast);
            return false;
        }
        return true;
    }

    /**
     * A password must not be empty and must have 6 to 20 characters.
     */
    public static boolean isPwdValid(Context context, String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showMessage(context, R.string.Login_input_pwd_tip);
            return false;
        }
        if (pwd.length() < MIN_PWD || pwd.length() > MAX_PWD) {
            ToastUtil.showMessage(context, context.getString(R.string.Login_input_pwd_count_tip, MIN_PWD, MAX_PWD));
            return false;
        }
        return true;
    }

    /**
     * The repeated password must equal the first.
     */
    public static boolean isPwdAgainValid(Context context, String pwd, String pwdAgain) {
        if (!pwd.equals(pwdAgain)) {
            ToastUtil.showMessage(context, R.string.pwd_not_same_toast);
            return false;
        }
        return true;
    }
}
