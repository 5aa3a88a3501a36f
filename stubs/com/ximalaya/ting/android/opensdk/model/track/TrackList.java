// Stand-in for the Ximalaya Open SDK track page of an album
// (com.ximalaya.ting.android.opensdk.model.track.TrackList), made by CommonRequest.getTracks.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {

    private long albumId;
    private String albumTitle;
    private String albumIntro;
    private int currentPage;
    private int totalPage;
    private int totalCount;
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    @Override
    public String toString() {
        return "TrackList{albumId=" + albumId + ", albumTitle=" + albumTitle + ", page " + currentPage
                + "/" + totalPage + ", totalCount=" + totalCount + ", tracks=" + (tracks == null ? 0 : tracks.size()) + "}";
    }
}
