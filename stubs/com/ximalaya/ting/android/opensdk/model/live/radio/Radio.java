// Stand-in for the Ximalaya Open SDK live radio station
// (com.ximalaya.ting.android.opensdk.model.live.radio.Radio). The catalogue holds no live radio,
// so the player never plays one; the app only tests for it.
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Radio extends PlayableModel {

    private String radioName;
    private String coverUrlLarge;

    public String getRadioName() {
        return radioName;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
