// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ): only its platform name, which
// ShareSDK.getPlatform takes. The platform itself is an outside service and is not reached.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
