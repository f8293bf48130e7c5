// Stand-in for the Cast framework's RemoteMediaClient. No receiver is here: the client keeps the
// media it was told to load and the player state a receiver would report (playing once loaded
// with autoplay), and tells its callbacks of each change.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long[] activeTrackIds = new long[0];

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        this.playerState = options != null && options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING
                : MediaStatus.PLAYER_STATE_PAUSED;
        this.idleReason = MediaStatus.IDLE_REASON_NONE;
        notifyStatus();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isBuffering() {
        return playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public void setActiveMediaTracks(long[] trackIds) {
        this.activeTrackIds = trackIds == null ? new long[0] : trackIds.clone();
        notifyStatus();
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds.clone();
    }

    /** The receiver reached the end of the media: idle, finished. */
    public void finishPlayback() {
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_FINISHED;
        notifyStatus();
    }

    public void registerCallback(Callback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void notifyStatus() {
        List<Callback> copy;
        synchronized (callbacks) {
            copy = new ArrayList<>(callbacks);
        }
        for (Callback callback : copy) {
            callback.onStatusUpdated();
        }
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }
}
