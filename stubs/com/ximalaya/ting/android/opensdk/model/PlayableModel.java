// Stand-in for the Ximalaya Open SDK base of everything the player plays
// (com.ximalaya.ting.android.opensdk.model.PlayableModel).
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {

    private long dataId;

    public long getDataId() {
        return dataId;
    }
}
