// Stand-in for the Cast framework's UIMediaController: binds views to the current Cast session's
// media (its metadata and image, position and duration, play/pause, mute, skip, captions, the
// expanded controller) and brings them up to date on each status the RemoteMediaClient reports.
// It follows the Cast state, so a session started or ended later is picked up.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of bindings, each a Runnable that writes the current session's media state into one
 * view; bind runs a binding at once, and onStatusUpdated reruns all of them whenever the followed
 * RemoteMediaClient reports a status or follow switches to another session or client. follow moves
 * the status callback from the old client to the new one, and a SessionFollower registered on the
 * shared CastContext calls it on each Cast state change. The follower holds the controller weakly
 * and removes itself on the first state change after the controller is collected or disposed or
 * its activity is destroyed; the callback likewise unregisters itself once the activity is
 * destroyed.
 */
public class UIMediaController {

    private final Activity activity;
    // each binding brings its view up to date with the current media
    private final List<Runnable> bindings = new ArrayList<>();
    private final RemoteMediaClient.Callback callback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            if (activity.isDestroyed()) {
                client.unregisterCallback(this);
            } else {
                UIMediaController.this.onStatusUpdated();
            }
        }
    };
    private CastSession session;
    private RemoteMediaClient client;
    private boolean disposed;

    public UIMediaController(Activity activity) {
        this.activity = activity;
        CastContext castContext = CastContext.getSharedInstance(activity);
        castContext.addCastStateListener(new SessionFollower(this, castContext));
        follow(castContext.getSessionManager().getCurrentCastSession());
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    /** Stops following the Cast session and lets go of the bound views. */
    public void dispose() {
        disposed = true;
        follow(null);
        bindings.clear();
    }

    /** Brings every bound view up to date with the current media. */
    public void onStatusUpdated() {
        for (Runnable binding : bindings) {
            binding.run();
        }
    }

    public void bindTextViewToMetadataOfCurrentItem(TextView view, String key) {
        bind(() -> {
            MediaMetadata metadata = media() == null ? null : media().getMetadata();
            view.setText(metadata == null || metadata.getString(key) == null ? "" : metadata.getString(key));
        });
    }

    /**
     * hints is ignored here and the item's first image always shows, whereas the Cast library uses
     * the hints to pick among the item's images.
     */
    public void bindImageViewToImageOfCurrentItem(ImageView view, ImageHints hints, int placeholderResId) {
        String[] shown = {null};
        bind(() -> {
            MediaMetadata metadata = media() == null ? null : media().getMetadata();
            String url = metadata == null || metadata.getImages().isEmpty() ? null : metadata.getImages().get(0).getUrl().toString();
            if (url == null) {
                view.setImageResource(placeholderResId);
            } else if (!url.equals(shown[0])) {
                Glide.with(view).load(url).placeholder(placeholderResId).into(view);
            }
            shown[0] = url;
        });
    }

    /**
     * updateWhileScrubbing is ignored here, so the text shows only the reported position; in the
     * Cast library it lets the text follow the seek bar while the user drags it.
     */
    public void bindTextViewToStreamPosition(TextView view, boolean updateWhileScrubbing) {
        bind(() -> view.setText(DateUtils.formatElapsedTime(client == null ? 0 : client.getApproximateStreamPosition() / 1000)));
    }

    public void bindTextViewToStreamDuration(TextView view) {
        bind(() -> view.setText(DateUtils.formatElapsedTime(client == null ? 0 : Math.max(0, client.getStreamDuration()) / 1000)));
    }

    /** Position over duration; moving the bar seeks there. */
    public void bindSeekBar(SeekBar seekBar) {
        bindProgressBar(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (client != null) {
                    client.seek(bar.getProgress());
                }
            }
        });
    }

    public void bindProgressBar(ProgressBar bar) {
        bind(() -> {
            long duration = client == null ? 0 : client.getStreamDuration();
            bar.setMax(duration > 0 ? (int) duration : 1);
            bar.setProgress(duration > 0 ? (int) client.getApproximateStreamPosition() : 0);
        });
    }

    /**
     * Shows pause while playing and play while paused; while buffering the loading indicator shows
     * instead; with nothing loaded the view hides (hideWhenStopped) or shows stop.
     */
    public void bindImageViewToPlayPauseToggle(ImageView view, Drawable playDrawable, Drawable pauseDrawable,
                                               Drawable stopDrawable, View loadingIndicator, boolean hideWhenStopped) {
        view.setOnClickListener(v -> {
            if (client != null) {
                client.togglePlayback();
            }
        });
        bind(() -> {
            int state = client == null || media() == null ? MediaStatus.PLAYER_STATE_IDLE : client.getPlayerState();
            boolean buffering = state == MediaStatus.PLAYER_STATE_BUFFERING;
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(buffering ? View.VISIBLE : View.GONE);
            }
            if (state == MediaStatus.PLAYER_STATE_IDLE) {
                view.setImageDrawable(stopDrawable);
                view.setVisibility(hideWhenStopped ? View.GONE : View.VISIBLE);
            } else {
                view.setImageDrawable(state == MediaStatus.PLAYER_STATE_PAUSED ? playDrawable : pauseDrawable);
                view.setVisibility(buffering ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public void bindImageViewToMuteToggle(ImageView view) {
        view.setOnClickListener(v -> {
            if (session != null) {
                onMuteToggleClicked(view);
            }
        });
        bind(() -> {
            view.setEnabled(session != null);
            view.setSelected(session != null && session.isMute());
        });
    }

    /** Asks the receiver to switch its mute state. */
    protected void onMuteToggleClicked(ImageView view) {
        session.setMute(!session.isMute());
    }

    public void bindViewToForward(View view, long skipStepMs) {
        bindSkip(view, skipStepMs);
    }

    public void bindViewToRewind(View view, long skipStepMs) {
        bindSkip(view, -skipStepMs);
    }

    /** Enabled when the item has text tracks; a tap turns its captions on or off. */
    public void bindViewToClosedCaption(View view) {
        view.setOnClickListener(v -> {
            long track = textTrack();
            if (track >= 0) {
                client.setActiveMediaTracks(client.getActiveTrackIds().length > 0 ? new long[0] : new long[]{track});
            }
        });
        bind(() -> view.setEnabled(textTrack() >= 0));
    }

    /** A tap opens the expanded controller the app's Cast options name. */
    public void bindViewToLaunchExpandedController(View view) {
        view.setOnClickListener(v -> {
            String name = CastContext.getSharedInstance(activity).getCastOptions().getCastMediaOptions() == null ? null
                    : CastContext.getSharedInstance(activity).getCastOptions().getCastMediaOptions().getExpandedControllerActivityClassName();
            if (name != null && media() != null) {
                activity.startActivity(new Intent().setClassName(activity, name));
            }
        });
    }

    /** Visible while the session has media loaded, invisibleState otherwise. */
    public void bindViewVisibilityToMediaSession(View view, int invisibleState) {
        bind(() -> view.setVisibility(media() != null ? View.VISIBLE : invisibleState));
    }

    private void bindSkip(View view, long stepMs) {
        view.setOnClickListener(v -> {
            if (media() != null) {
                client.seek(client.getApproximateStreamPosition() + stepMs);
            }
        });
        bind(() -> view.setEnabled(media() != null));
    }

    private void bind(Runnable binding) {
        bindings.add(binding);
        binding.run();
    }

    private MediaInfo media() {
        return client == null ? null : client.getMediaInfo();
    }

    private long textTrack() {
        if (media() != null && media().getMediaTracks() != null) {
            for (MediaTrack track : media().getMediaTracks()) {
                if (track.getType() == MediaTrack.TYPE_TEXT) {
                    return track.getId();
                }
            }
        }
        return -1;
    }

    private void follow(CastSession current) {
        RemoteMediaClient currentClient = current == null ? null : current.getRemoteMediaClient();
        if (current == session && currentClient == client) {
            return;
        }
        if (client != null) {
            client.unregisterCallback(callback);
        }
        session = current;
        client = currentClient;
        if (client != null) {
            client.registerCallback(callback);
        }
        onStatusUpdated();
    }

    /** Follows the session for a controller as long as its screen lives. */
    private static final class SessionFollower implements CastStateListener {
        private final WeakReference<UIMediaController> controller;
        private final CastContext castContext;

        SessionFollower(UIMediaController controller, CastContext castContext) {
            this.controller = new WeakReference<>(controller);
            this.castContext = castContext;
        }

        @Override
        public void onCastStateChanged(int newState) {
            UIMediaController c = controller.get();
            if (c == null || c.disposed || c.activity.isDestroyed()) {
                castContext.removeCastStateListener(this);
            } else {
                c.follow(castContext.getSessionManager().getCurrentCastSession());
            }
        }
    }
}
