// Stand-in for the Ximalaya Open SDK live-radio programme
// (com.ximalaya.ting.android.opensdk.model.live.program.Program). The catalogue holds no live
// radio, so nothing makes one; the app only reads it from a Schedule.
package com.ximalaya.ting.android.opensdk.model.live.program;

public class Program {

    private String programName;
    private String backPicUrl;

    public String getProgramName() {
        return programName;
    }

    public String getBackPicUrl() {
        return backPicUrl;
    }
}
