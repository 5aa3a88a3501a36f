// Stand-in for the Ximalaya Open SDK player listener
// (com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener), called on the main
// thread. Progress and totals are in milliseconds.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public interface IXmPlayerStatusListener {
    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onSoundPlayComplete();

    void onSoundPrepared();

    void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

    void onBufferingStart();

    void onBufferingStop();

    void onBufferProgress(int percent);

    void onPlayProgress(int currPos, int duration);

    boolean onError(XmPlayerException exception);
}
