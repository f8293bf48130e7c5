// Stand-in for the Cast framework's RemoteMediaClient. No receiver is here: the client keeps the
// media it was told to load and the player state a receiver would report (playing once loaded
// with autoplay, the stream position advancing while playing, the tracks the load turned on),
// and tells its callbacks of each change.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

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
    // the position when the state last changed, and when that was (elapsed realtime)
    private long position;
    private long positionAt;

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        this.position = options != null ? Math.max(0, options.getPlayPosition()) : 0;
        this.positionAt = SystemClock.elapsedRealtime();
        this.playerState = options != null && options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING
                : MediaStatus.PLAYER_STATE_PAUSED;
        this.idleReason = MediaStatus.IDLE_REASON_NONE;
        this.activeTrackIds = options != null && options.getActiveTrackIds() != null ? options.getActiveTrackIds().clone() : new long[0];
        notifyStatus();
    }

    /** The position the receiver has reached: where it was, plus the time played since. */
    public long getApproximateStreamPosition() {
        long at = position + (isPlaying() ? SystemClock.elapsedRealtime() - positionAt : 0);
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(at, duration) : at;
    }

    /** The loaded media's duration in ms, as its MediaInfo gives it (-1 when not known). */
    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    public void seek(long position) {
        if (mediaInfo != null) {
            this.position = Math.max(0, position);
            this.positionAt = SystemClock.elapsedRealtime();
            notifyStatus();
        }
    }

    /** Pauses playing media, plays paused media. */
    public void togglePlayback() {
        if (mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE) {
            position = getApproximateStreamPosition();
            positionAt = SystemClock.elapsedRealtime();
            playerState = isPlaying() ? MediaStatus.PLAYER_STATE_PAUSED : MediaStatus.PLAYER_STATE_PLAYING;
            notifyStatus();
        }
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
        position = getApproximateStreamPosition();
        positionAt = SystemClock.elapsedRealtime();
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
