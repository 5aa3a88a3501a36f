// Stand-in for the Ximalaya Open SDK live-radio schedule entry
// (com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule). The catalogue holds no live
// radio, so the player never plays one; the app only tests for it.
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;

public class Schedule extends PlayableModel {

    private Program relatedProgram;

    public Program getRelatedProgram() {
        return relatedProgram;
    }
}
