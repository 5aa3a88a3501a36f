// Stand-in for the Ximalaya Open SDK album a track belongs to
// (com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum).
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {

    private String albumTitle;

    public String getAlbumTitle() {
        return albumTitle;
    }
}
