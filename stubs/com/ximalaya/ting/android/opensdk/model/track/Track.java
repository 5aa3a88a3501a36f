// Stand-in for the Ximalaya Open SDK track (com.ximalaya.ting.android.opensdk.model.track.Track),
// filled from the catalogue that CommonRequest serves. Duration is in seconds, updatedAt in epoch
// milliseconds; playUrl is what XmPlayerManager hands to the media player.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track extends PlayableModel {

    private String trackTitle;
    private String coverUrlLarge;
    private int duration;
    private long updatedAt;
    private String playUrl;
    private SubordinatedAlbum album;
    private Announcer announcer;

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public int getDuration() {
        return duration;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }
}
