// Stand-in for the uuzuche zxing library set-up class (lib_zxing.activity.ZXingLibrary). The real
// call records the screen size for the camera preview; this library's scanner (CaptureActivity)
// reads an image instead of the camera, so there is nothing to set up.
package lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
