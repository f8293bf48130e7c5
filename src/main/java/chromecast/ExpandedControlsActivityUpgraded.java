/*
 * Runs the full-screen cast controls. onCreate binds seek bar, position and duration labels,
 * play/pause, forward, rewind, captions, mute and metadata views to a CastMediaController, loads
 * the first artwork image with Glide and logs a fullscreen telemetry event. Between onResume and
 * onPause it listens for cast state changes and remote status, closing itself on disconnect or
 * when playback finishes. The resumed flag gates the cast-state callback, and onPause logs an exit
 * event and undoes the registrations made in onResume. onDestroy disposes the controller.
 */
package chromecast;

import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.cast.framework.media.widget.ControlButtonsContainer;
import com.google.android.gms.common.images.WebImage;
import com.mellenex.tvfplay.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Telemetry;

import utilities.AppStateManager;

public class ExpandedControlsActivityUpgraded extends AppCompatActivity implements ControlButtonsContainer {
    UIMediaController mediaController;
    MediaMetadata mediaMetadata;
    RemoteMediaClient.Callback mediaCallback;
    /**
     * True only from the end of onResume until onPause; cast state changes outside that window are
     * ignored.
     */
    private boolean resumed;
    // Kept in a field so that the same instance is added and removed.
    private final CastStateListener castStateListener = this::onCastStateChanged;

    /**
     * Only NOT_CONNECTED is handled: it logs a disconnect event with the expanded controller as
     * its source and closes the screen. Every other state falls through with no effect.
     */
    void onCastStateChanged(int state) {
        if (!resumed) {
            return;
        }

        switch (state) {
            case CastState.NOT_CONNECTED:
                JSONObject props = new JSONObject();
                // Each put has its own try, so a failure on one key still lets the other key be
                // added to props.
                try { props.put("source", "EXPANDED_CAST_CONTROLLER");
                } catch (JSONException e) { e.printStackTrace(); }
                try {
                    props.put("type", "brightcove");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Telemetry.logEventDelegate(ExpandedControlsActivityUpgraded.this,"CAST","DISCONNECT","",
                        "",0L,"success","",props);
                finish();
                break;
        }
    }

    @Override
    public UIMediaController getUIMediaController() {
        return mediaController;
    }

    @Override
    public int getButtonSlotCount() {
        return 0;
    }

    @Override
    public int getButtonTypeAt(int slotPosition) throws IndexOutOfBoundsException {
        return 0;
    }

    @Override
    public ImageView getButtonImageViewAt(int slotPosition) throws IndexOutOfBoundsException {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanded_cast_controls_upgraded);
        mediaController = new CastMediaController(this);
        Toolbar toolbar = findViewById(R.id.toolbarExpandedControlsUpgraded);
        ImageView artwork = findViewById(R.id.ivBgExpandedControllerUpgraded);
        TextView castingOn = findViewById(R.id.tvCastingOn);
        // Every link of the session chain is checked before the device's friendly name is shown;
        // with no device, the label keeps its layout text.
        if (CastContext.getSharedInstance(this).getSessionManager() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getCastDevice() != null) {
            castingOn.setText("Casting to " + CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getCastDevice().getFriendlyName());
        }
        setSupportActionBar(toolbar);
        // Allows the window to extend outside the screen bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        ImageView backBtn = findViewById(R.id.ivBackArrow);
        backBtn.setOnClickListener(view -> finish());
        // Without remote media info there is nothing to show, so the activity finishes and returns
        // before any binding. The metadata read below relies on this check.
        if(mediaController == null || mediaController.getRemoteMediaClient() == null || mediaController.getRemoteMediaClient().getMediaInfo() == null) {
            finish();
            return;
        }
        mediaMetadata = mediaController.getRemoteMediaClient().getMediaInfo().getMetadata();
        List<WebImage> image = mediaMetadata.getImages();
        // Only the first image is loaded, with a placeholder shown while Glide fetches it. With no
        // images, the view keeps its layout content.
        if (image.size() > 0) {
            Glide.with(this).load(image.get(0).getUrl()).placeholder(R.drawable.cast_album_art_placeholder).into(artwork);
        }
        SeekBar seekBar = findViewById(R.id.sbExpandedControllerUpgraded);
        mediaController.bindSeekBar(seekBar);
        TextView duration = findViewById(R.id.tvPlaybackDurationExpandedUpgraded);
        TextView playbackPos = findViewById(R.id.tvPlaybackPositionExpandedUpgraded);
        mediaController.bindTextViewToStreamDuration(duration);
        mediaController.bindTextViewToStreamPosition(playbackPos,true);
        ImageView playPause = findViewById(R.id.ivPausePlayExpUpgraded);
        ImageView forwardBtn = findViewById(R.id.ivFwd);
        ImageView rewindBtn = findViewById(R.id.ivBackWd);
        ImageView subtitles = findViewById(R.id.ivSubtitlesExpUpgraded);
        ImageView mute = findViewById(R.id.ivMuteUnmute);
        ProgressBar progressBar = findViewById(R.id.pbExpUpgraded);
        // Sets the starting icon before the toggle binding takes over; only the muted case changes
        // the image, otherwise the layout's image stays.
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().isMute()) {
            mute.setImageResource(R.drawable.ic_cast_muted);
        }

        mediaController.bindImageViewToMuteToggle(mute);
        // Forward and rewind each jump by 10000 ms, that is 10 seconds.
        mediaController.bindViewToForward(forwardBtn,10000);
        mediaController.bindViewToRewind(rewindBtn,10000);
        mediaController.bindViewToClosedCaption(subtitles);
        TextView head = findViewById(R.id.tvHeadExpControllerUpgraded);
        TextView subHead = findViewById(R.id.tvSubHeadExpControllerUpgraded);
        mediaController.bindTextViewToMetadataOfCurrentItem(subHead,MediaMetadata.KEY_SUBTITLE);
        mediaController.bindTextViewToMetadataOfCurrentItem(head,MediaMetadata.KEY_TITLE);
        mediaController.bindImageViewToPlayPauseToggle(playPause,getResources().getDrawable(R.drawable.ic_play_upgraded),
                getResources().getDrawable(R.drawable.ic_pause_upgraded),
                getResources().getDrawable(R.drawable.ic_media_stop_dark),progressBar,true);

        // Closes the screen when the receiver reports idle with reason FINISHED. It is registered
        // in onResume and unregistered in onPause.
        mediaCallback = new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                super.onStatusUpdated();
                if(mediaController != null && mediaController.getRemoteMediaClient() != null && mediaController.getRemoteMediaClient().getIdleReason() == MediaStatus.IDLE_REASON_FINISHED)
                    finish();
            }
        };

        // The session id goes into a separate object passed as the extras argument, while the
        // other keys form the event parameters. A single try means one failing put skips the puts
        // after it.
        JSONObject eventParam = new JSONObject();
        JSONObject sessionId = new JSONObject();
        try {
            eventParam.put("source", "MINI_CAST_CONTROLLER");
            eventParam.put("type", "brightcove");
            eventParam.put("episode_name", mediaMetadata.getString("episode_name"));
            sessionId.put("session_id", AppStateManager.getInstance().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logged as FULLSCREEN, using the episode ID from the media metadata as the referred key.
        Telemetry.logEventWithReferredKeysAndExtras(this,"VIDEO_ACTION","FULLSCREEN",
                mediaMetadata.getString("EPISODE_ID"),"EPISODE","","",
                0L,"success",eventParam,sessionId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast, menu);
        CastButtonFactory.setUpMediaRouteButton(this,menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JSONObject eventParam = new JSONObject();
        JSONObject sessionId = new JSONObject();
        try {
            eventParam.put("source", "CAST_CONTROLLER");
            eventParam.put("type", "brightcove");
            eventParam.put("episode_name", mediaMetadata.getString("episode_name"));
            sessionId.put("session_id", AppStateManager.getInstance().getSessionId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pairs with the FULLSCREEN event from onCreate. Because it is logged on every pause, a
        // pause/resume cycle logs it again while FULLSCREEN is logged once per creation.
        Telemetry.logEventWithReferredKeysAndExtras(this,"VIDEO_ACTION","EXIT_FULLSCREEN",
                mediaMetadata.getString("EPISODE_ID"),"EPISODE","","",
                0L,"success",eventParam,sessionId);
        // Cleared before the listener is removed, so no cast-state change acts on a paused screen.
        resumed = false;
        CastContext.getSharedInstance(this).removeCastStateListener(castStateListener);
        if (mediaController != null && mediaController.getRemoteMediaClient() != null && mediaCallback != null) {
            mediaController.getRemoteMediaClient().unregisterCallback(mediaCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the status check once by hand before registering, so playback that finished while
        // the screen was paused closes it at once.
        mediaCallback.onStatusUpdated();
        CastContext.getSharedInstance(this).addCastStateListener(castStateListener);
        try {
            if (mediaController != null && mediaController.getRemoteMediaClient() != null && mediaCallback != null) {
                mediaController.getRemoteMediaClient().registerCallback(mediaCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set last, after both registrations, so onCastStateChanged acts only once the resume work
        // is done.
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mediaController != null) {
            // Releases the controller's view bindings. This also runs after an early finish in
            // onCreate, since the controller is built before that check.
            mediaController.dispose();
        }
        super.onDestroy();
    }
}
