// Stand-in for the Ximalaya Open SDK player (com.ximalaya.ting.android.opensdk.player.XmPlayerManager).
// It plays a list of tracks through android.media.MediaPlayer (each track's play URL) and tells
// the status listeners, on the main thread, of switches, buffering, start, pause, stop, progress
// (every second while playing, in ms), completion and errors. After a track ends the next one
// starts as the play mode says. The real SDK's separate player service is not needed: init()
// "connects" at once (on the next turn of the main loop).
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class XmPlayerManager {

    public interface IConnectListener {
        void onConnected();
    }

    private static final String TAG = "XmPlayerManager";

    private static final int PROGRESS_INTERVAL = 1000;

    private static XmPlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> statusListeners = new ArrayList<>();
    private final List<IConnectListener> connectListeners = new ArrayList<>();
    private final Random random = new Random();

    private List<Track> playList = new ArrayList<>();
    private int currentIndex;
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playing;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && playing) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                for (IXmPlayerStatusListener listener : listeners()) {
                    listener.onPlayProgress(position, duration);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private XmPlayerManager() {
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public void init() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IConnectListener listener : new ArrayList<>(connectListeners)) {
                    listener.onConnected();
                }
            }
        });
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.releasePlayer();
            instance.handler.removeCallbacksAndMessages(null);
            instance.statusListeners.clear();
            instance.connectListeners.clear();
            instance = null;
        }
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addOnConnectedListerner(IConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeOnConnectedListerner(IConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        this.playMode = mode;
    }

    public void playList(TrackList trackList, int startIndex) {
        playList(trackList.getTracks(), startIndex);
    }

    public void playList(List<Track> tracks, int startIndex) {
        playList = new ArrayList<>(tracks);
        play(startIndex);
    }

    public PlayableModel getCurrSound() {
        return currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;
    }

    /** Starts the track at index of the list from its beginning. */
    public void play(int index) {
        if (index < 0 || index >= playList.size()) {
            return;
        }
        PlayableModel last = mediaPlayer != null ? getCurrSound() : null;
        releasePlayer();
        currentIndex = index;
        Track track = playList.get(index);
        for (IXmPlayerStatusListener listener : listeners()) {
            listener.onSoundSwitch(last, track);
        }

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                for (IXmPlayerStatusListener listener : listeners()) {
                    listener.onBufferingStop();
                    listener.onBufferProgress(100);
                    listener.onSoundPrepared();
                }
                start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                playing = false;
                handler.removeCallbacks(progressTask);
                for (IXmPlayerStatusListener listener : listeners()) {
                    listener.onSoundPlayComplete();
                }
                if (mp == mediaPlayer) {
                    play(indexAfterCompletion());
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    fail("media player error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            player.setDataSource(track.getPlayUrl());
            for (IXmPlayerStatusListener listener : listeners()) {
                listener.onBufferingStart();
            }
            player.prepareAsync();
        } catch (Exception e) {
            fail("cannot play " + track.getPlayUrl() + ": " + e);
        }
    }

    /** Resumes after a pause, or starts the current track again after a stop. */
    public void play() {
        if (mediaPlayer == null) {
            play(currentIndex);
        } else if (prepared && !playing) {
            start();
        }
    }

    public void pause() {
        if (playing) {
            mediaPlayer.pause();
            playing = false;
            handler.removeCallbacks(progressTask);
            for (IXmPlayerStatusListener listener : listeners()) {
                listener.onPlayPause();
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            releasePlayer();
            for (IXmPlayerStatusListener listener : listeners()) {
                listener.onPlayStop();
            }
        }
    }

    public boolean hasNextSound() {
        return currentIndex + 1 < playList.size();
    }

    public boolean hasPreSound() {
        return currentIndex > 0 && currentIndex < playList.size();
    }

    public void playNext() {
        if (!playList.isEmpty()) {
            play(playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM
                    ? random.nextInt(playList.size()) : (currentIndex + 1) % playList.size());
        }
    }

    public void playPre() {
        if (!playList.isEmpty()) {
            play(playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM
                    ? random.nextInt(playList.size()) : (currentIndex - 1 + playList.size()) % playList.size());
        }
    }

    /** Seeks within the current track, in ms. */
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public void seekToByPercent(float percent) {
        if (prepared) {
            seekTo((int) (mediaPlayer.getDuration() * percent));
        }
    }

    private void start() {
        mediaPlayer.start();
        playing = true;
        for (IXmPlayerStatusListener listener : listeners()) {
            listener.onPlayStart();
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private int indexAfterCompletion() {
        switch (playMode) {
            case PLAY_MODEL_SINGLE_LOOP:
                return currentIndex;
            case PLAY_MODEL_RANDOM:
                return random.nextInt(playList.size());
            default:
                return (currentIndex + 1) % playList.size();
        }
    }

    private void fail(String message) {
        Log.w(TAG, message);
        releasePlayer();
        XmPlayerException exception = new XmPlayerException(message);
        for (IXmPlayerStatusListener listener : listeners()) {
            listener.onError(exception);
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        prepared = false;
        playing = false;
    }

    private List<IXmPlayerStatusListener> listeners() {
        return new ArrayList<>(statusListeners);
    }
}
