// Stand-in for the Ximalaya Open SDK play-list control
// (com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl): only its play modes.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

    public enum PlayMode {
        /** After the last track comes the first again. */
        PLAY_MODEL_LIST_LOOP,
        /** Any track of the list comes next. */
        PLAY_MODEL_RANDOM,
        /** The same track again. */
        PLAY_MODEL_SINGLE_LOOP
    }
}
