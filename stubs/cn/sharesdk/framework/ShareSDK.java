// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK). The platforms (WeChat, QQ, Weibo, ...)
// are outside services and are not reached: every share is recorded in SHARED, where a run or a
// test can read it, and logged under the tag "ShareSDK".
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSDK {

    /** Every share made since the process started, oldest first. */
    public static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<Shared>());

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /** One recorded share: the platform name and the parameters it was given. */
    public static class Shared {
        public final String platform;
        public final String title;
        public final String text;
        public final String url;
        public final String titleUrl;
        public final String imagePath;
        public final String imageUrl;
        public final int shareType;

        Shared(String platform, Platform.ShareParams sp) {
            this.platform = platform;
            this.title = sp.title;
            this.text = sp.text;
            this.url = sp.url;
            this.titleUrl = sp.titleUrl;
            this.imagePath = sp.imagePath;
            this.imageUrl = sp.imageUrl;
            this.shareType = sp.shareType;
        }

        @Override
        public String toString() {
            return "platform=" + platform + " title=" + title + " text=" + text + " url=" + url
                    + " titleUrl=" + titleUrl + " imagePath=" + imagePath + " imageUrl=" + imageUrl
                    + " shareType=" + shareType;
        }
    }
}
