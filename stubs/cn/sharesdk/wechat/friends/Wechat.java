// Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends.Wechat): only its platform name, which
// ShareSDK.getPlatform takes. The platform itself is an outside service and is not reached.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
