// Stand-in for the uuzuche zxing library scanner screen (lib_zxing.activity.CaptureActivity).
// There is no camera: the "scanned" picture is the image file named by the Java system property
// "sleepdetector.qr". It is decoded with the zxing core; the text goes back to the caller as the
// extra "com.talviren.sleepdetector.EXTRAS_QRCODE_STRING" with RESULT_OK. Without a readable
// image or a code in it the result is RESULT_CANCELED.
package lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";

    /** The extra the callers read the decoded text from. */
    private static final String RESULT_STRING = "com.talviren.sleepdetector.EXTRAS_QRCODE_STRING";

    /** The setting that names the image to scan. */
    private static final String IMAGE_PROPERTY = "sleepdetector.qr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty(IMAGE_PROPERTY);
        String text = path == null ? null : decode(path);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_STRING, text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String decode(String path) {
        Bitmap bitmap = null;
        // Read through a plain stream: decodeFile's own close fails under Robolectric's native graphics.
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        if (bitmap == null) {
            Log.w(TAG, "no image at " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(image, hints);
            Log.i(TAG, "scanned " + path + ": " + result.getText());
            return result.getText();
        } catch (NotFoundException e) {
            Log.w(TAG, "no code found in " + path);
            return null;
        }
    }
}
