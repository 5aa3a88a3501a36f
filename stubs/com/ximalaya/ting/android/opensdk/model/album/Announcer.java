// Stand-in for the Ximalaya Open SDK announcer (reader) of a track
// (com.ximalaya.ting.android.opensdk.model.album.Announcer).
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
