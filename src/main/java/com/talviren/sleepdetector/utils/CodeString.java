/*
 * Translates server messages into the user's language. lan 0 returns the message as given, 1 maps
 * it to Japanese, 2 maps it to English, and any other code yields an empty string. For codes 1 and
 * 2 the message is tested with contains against a fixed list of Chinese phrases, so a phrase
 * anywhere inside a longer message matches. The first phrase in the list that matches wins, and a
 * message that matches none is returned unchanged.
 */
package com.talviren.sleepdetector.utils;

public class CodeString {
    /**
     * data must not be null for lan 1 or 2, because contains is called on it; for lan 0 it is
     * returned as is, null included.
     */
    public static String getString(int lan,String data){
        //0:中文，1:日语 ，2英语
        String lans;
        switch (lan){
            case 0:
                lans=data;
                break;
            case 1:
                // The order of the checks matters because they stop at the first hit: a message
                // containing both 参数有误 and 系统错误 maps to the parameter-error text. For example, lan
                // 2 with "请求失败：用户不存在" passes the first four phrases without a match, hits the
                // 用户不存在 test and returns "User does not exist".
                if (data.contains("参数有误")){
                    lans="パラメータ不正";
                }else if (data.contains("无法关注自己")){
                    lans="自分を友達申請にできません";
                }else if (data.contains("等待对方处理请求")){
                    lans="相手処理待ち";
                }else if (data.contains("你已关注该用户")){
                    lans="ユーザを既に友達追加済み";
                }else if (data.contains("用户不存在")){
                    lans="ユーザが存在しません";
                }else if (data.contains("系统错误")){
                    lans="いステムエラー";
                }else if (data.contains("用户名或密码为空")){
                    lans="アカウント或いはパスワードが入力されていません";
                }else if (data.contains("用户名或密码错误")){
                    lans="アカウント或いはパスワードが正しくありません";
                }else if (data.contains("操作成功")){
                    lans="操作が成功する";
                }else if (data.contains("绑定关系不存在")){
                    lans="デバイスが登録されていません";
                }else if (data.contains("该设备已被其他用户绑定")){
                    lans="デバイスが既にほかのアカウントで登録されました";
                }else if (data.contains("该用户已绑定其他设备")){
                    lans="ユーザが既にほかのデバイスを登録しました";
                }else if (data.contains("设备号不能为空")){
                    lans="デバイス番号を入力してください";
                }else if (data.contains("找不到用户")){
                    lans="ユーザが見つかりません";
                }else if (data.contains("手机号码不能为空")){
                    lans="携帯番号を入力してください";
                }else if (data.contains("用户ID为空")){
                    lans="アカウントを入力してください";
                }else if (data.contains("没有找到数据")){
                    lans="データが見つかりません";
                }else if (data.contains("日期格式不对")){
                    lans="日付のフォーマットが正しくありません";
                }else if (data.contains("手机号码已被注册")){
                    lans="この携帯番号は登録しました";
                }else {
                    lans=data;
                }

                break;
            // The English branch checks the same phrases in the same order as the Japanese branch,
            // so a given message picks the same entry in both languages.
            case 2:
                if (data.contains("参数有误")){
                    lans="Parameter error";
                }else if (data.contains("无法关注自己")){
                    lans="You cannot follow yourself";
                }else if (data.contains("等待对方处理请求")){
                    lans="Request awaiting response";
                }else if (data.contains("你已关注该用户")){
                    lans="You have been concerned about this user";
                }else if (data.contains("用户不存在")){
                    lans="User does not exist";
                }else if (data.contains("系统错误")){
                    lans="system error";
                }else if (data.contains("用户名或密码为空")){
                    lans="Username or password not found";
                }else if (data.contains("用户名或密码错误")){
                    lans="Incorrect username or password";
                }else if (data.contains("操作成功")){
                    lans="Successful operation";
                }else if (data.contains("绑定关系不存在")){
                    lans="Binding relationship doesn't exist";
                }else if (data.contains("该设备已被其他用户绑定")){
                    lans="The device is already bound to other users";
                }else if (data.contains("该用户已绑定其他设备")){
                    lans="The user is bound to other devices";
                }else if (data.contains("设备号不能为空")){
                    lans="Device serial number can't be empty";
                }else if (data.contains("找不到用户")){
                    lans="User not found";
                }else if (data.contains("手机号码不能为空")){
                    lans="The phone number can't be empty";
                }else if (data.contains("用户ID为空")){
                    lans="User does not exist";
                }else if (data.contains("没有找到数据")){
                    lans="No data found";
                }else if (data.contains("日期格式不对")){
                    lans="Incorrect date format";
                }else if (data.contains("手机号码已被注册")){
                    lans="Mobile phone number has been registered";
                }else {
                    lans=data;
                }
                break;
            // An unsupported code gives an empty string, not the original message, unlike an
            // unmatched message under code 1 or 2.
            default:
                lans="";
        }

        return lans;
    }
}
