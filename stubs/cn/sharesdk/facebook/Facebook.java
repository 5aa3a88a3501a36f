// Stand-in for ShareSDK's Facebook platform (cn.sharesdk.facebook.Facebook): only its platform name, which
// ShareSDK.getPlatform takes. The platform itself is an outside service and is not reached.
package cn.sharesdk.facebook;

public class Facebook {

    public static final String NAME = "Facebook";
}
