// Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform with Platform.ShareParams):
// share() records the share in ShareSDK.SHARED, logs it and reports completion to the listener.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {

    private static final int ACTION_SHARE = 9;

    private final String name;

    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams sp) {
        ShareSDK.Shared shared = new ShareSDK.Shared(name, sp);
        ShareSDK.SHARED.add(shared);
        Log.i("ShareSDK", "share " + shared);
        System.out.println("[ShareSDK] share " + shared); // where the start command's run shows it
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        String text;
        String title;
        String titleUrl;
        String url;
        String imagePath;
        String imageUrl;
        int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
