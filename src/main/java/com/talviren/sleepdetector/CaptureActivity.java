/*
 * Runs a portrait camera preview for ZXing decoding and returns decoded text to the caller.
 * onResume creates a new CameraManager. It opens the camera at once when the preview surface
 * already exists, or waits for surfaceCreated otherwise. initCamera then starts a CaptureHandler,
 * which other code reaches through getHandler. onPause stops the handler and closes the camera, so
 * each resume reopens both. handleDecode receives a decoded Result, plays the beep and vibration,
 * stores the text as the result and finishes.
 */
package com.talviren.sleepdetector;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.umeng.analytics.MobclickAgent;
import com.zxing.android.camera.CameraManager;
import com.zxing.android.decoding.CaptureHandler;
import com.zxing.android.decoding.InactivityTimer;
import com.zxing.android.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Portrait QR scanner. A decode returns the text with RESULT_OK under the
 * "com.talviren.sleepdetector.EXTRAS_QRCODE_STRING" extra.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener {

    /**
     * Created once the camera opens and dropped on pause, so getHandler returns null while no
     * camera is open.
     */
    private CaptureHandler handler;
    /**
     * Tells onResume whether to open the camera now or to wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on each resume and passed unchanged to CaptureHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * playBeep is recomputed from the ringer mode on each resume, and vibrate is set to true on
     * each resume.
     */
    private boolean playBeep;
    private boolean vibrate;
    CameraManager cameraManager;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);

        surfaceView = (SurfaceView) findViewById(R.id.previewView);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderView);
        ((ImageButton) findViewById(R.id.backButton)).setOnClickListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A fresh CameraManager is made on every resume because onPause closed the previous
        // driver. The viewfinder must be given this same instance.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The surface still exists, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is the surface type older platform versions need for a
            // camera preview; newer versions ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off, and initBeepSound then builds no
        // player.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        // cameraManager is assigned in onResume, which runs before any onPause, so it is non-null
        // here.
        cameraManager.closeDriver();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.talviren.sleepdetector.EXTRAS_QRCODE_STRING", rawResult.getText());
        resultIntent.putExtras(bundle);
        // setResult must precede finish for the caller to receive RESULT_OK together with the
        // text.
        this.setResult(RESULT_OK, resultIntent);

        CaptureActivity.this.finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // An I/O or runtime failure while opening ends the call with handler still null, so no
        // decoding starts.
        try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // At most one handler exists at a time. onPause nulls it, so the next successful open
        // creates a new one.
        if (handler == null) {
            handler = new CaptureHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps the camera from being opened a second time if this callback fires again
        // while the surface already exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback and wait for a new
        // surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Builds the beep player once. If the asset cannot be opened or prepared, mediaPlayer stays
     * null and playBeepAndVibrate plays nothing.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                // The descriptor is closed in finally once setDataSource has taken its offset and
                // length within the asset.
                AssetFileDescriptor file = getAssets().openFd("qrbeep.ogg");
                try {
                    mediaPlayer.setDataSource(file.getFileDescriptor(),
                            file.getStartOffset(), file.getLength());
                } finally {
                    file.close();
                }
                // A volume of 0.1 on both channels keeps the beep quiet.
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds after a decode.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The on-screen back button finishes without calling setResult, while the back key below
        // sets RESULT_CANCELED explicitly.
        case R.id.backButton:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            setResult(RESULT_CANCELED);
            finish();
            return true;

        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_CAMERA:
            // Consume focus and camera keys
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
