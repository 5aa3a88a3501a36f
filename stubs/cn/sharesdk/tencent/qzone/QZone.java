// Stand-in for ShareSDK's QQ zone platform (cn.sharesdk.tencent.qzone.QZone): only its platform name, which
// ShareSDK.getPlatform takes. The platform itself is an outside service and is not reached.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
