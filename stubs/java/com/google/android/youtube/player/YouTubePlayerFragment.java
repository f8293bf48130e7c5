// Stand-in for the YouTube Android Player API (no Maven artifact; needs the YouTube app's player service).
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the player fragment: a black view; initialize hands over a {@link YouTubePlayer}
 * that keeps the loaded video, play state and clock-driven position (no YouTube service decodes
 * anything here). A blank developer key fails as DEVELOPER_KEY_INVALID.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private Player player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    /**
     * Answers at once on the calling thread, unlike the real fragment, which reports success or
     * failure later, once it has bound to the YouTube app's player service.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (TextUtils.isEmpty(developerKey)) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        boolean restored = player != null;
        if (player == null) {
            player = new Player();
        }
        listener.onInitializationSuccess(this, player, restored);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private static final class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private OnFullscreenListener fullscreenListener;
        private String videoId;
        private boolean playing;
        private boolean released;
        private boolean started;
        private long basePosition;
        private long playingSince;
        private final java.util.Set<Integer> flags = new java.util.HashSet<>();

        private void check() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        /**
         * This only cues the video: it stays paused until play() is called, unlike the real
         * loadVideo, which also starts playback.
         */
        @Override
        public void loadVideo(final String id) {
            check();
            videoId = id;
            playing = false;
            started = false;
            basePosition = 0;
            if (stateListener != null) {
                stateListener.onLoading();
            }
            handler.post(() -> {
                if (!released && stateListener != null && id.equals(videoId)) {
                    android.util.Log.i("YouTubePlayer", "video " + id + " loaded");
                    stateListener.onLoaded(id);
                }
            });
        }

        /**
         * This only tells the listener and changes no layout, unlike the real player, which
         * switches its view to full screen.
         */
        @Override
        public void setFullscreen(boolean fullscreen) {
            check();
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void seekToMillis(int milliseconds) {
            check();
            basePosition = Math.max(0, milliseconds);
            playingSince = SystemClock.elapsedRealtime();
            if (playbackListener != null) {
                playbackListener.onSeekTo(milliseconds);
            }
        }

        @Override
        public int getDurationMillis() {
            check();
            return 0; // no stream metadata reaches this stand-in
        }

        @Override
        public int getCurrentTimeMillis() {
            check();
            // While playing, the position keeps growing with no limit, because the duration is 0
            // and nothing here ends the video; the real player stops at the end and calls
            // onVideoEnded.
            return (int) (basePosition + (playing ? SystemClock.elapsedRealtime() - playingSince : 0));
        }

        @Override
        public boolean isPlaying() {
            check();
            return playing;
        }

        @Override
        public void play() {
            check();
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            playingSince = SystemClock.elapsedRealtime();
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
            if (!started) {
                started = true;
                if (stateListener != null) {
                    stateListener.onVideoStarted();
                }
            }
        }

        @Override
        public void pause() {
            check();
            if (playing) {
                basePosition = getCurrentTimeMillis();
                playing = false;
                if (playbackListener != null) {
                    playbackListener.onPaused();
                }
            }
        }

        @Override
        public void release() {
            released = true;
            playing = false;
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            check();
            flags.add(flag);
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
