// Stand-in for ShareSDK's Twitter platform (cn.sharesdk.twitter.Twitter): only its platform name, which
// ShareSDK.getPlatform takes. The platform itself is an outside service and is not reached.
package cn.sharesdk.twitter;

public class Twitter {

    public static final String NAME = "Twitter";
}
