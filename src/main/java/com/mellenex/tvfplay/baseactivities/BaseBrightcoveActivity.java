package com.mellenex.tvfplay.baseactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.mellenex.tvfplay.R;

import org.json.JSONObject;

import utilities.AppUtils;

/**
 * Base of the older Brightcove episode screen: the Brightcove video view the screen binds, the Cast
 * button and Cast session events (through the app's Cast framework), the state of the pilot
 * (pre-roll) ad, the overlay back and fullscreen buttons, the restriction notice, the first layout
 * pass and the connection-back and refresh events. The screen supplies the hooks.
 */
public abstract class BaseBrightcoveActivity extends AppCompatActivity {

    private static final String TAG = "BaseBrightcoveActivity";

    protected BrightcoveExoPlayerVideoView baseVideoView;
    protected CastManager castManager;

    // overlay buttons over the player and the header shown above it in portrait
    protected ImageView overlayBackButton;
    protected ImageView overlayFullscreenButton;
    protected View headerLayout;

    // pilot (pre-roll) ad state
    protected AdsManager adsManager;
    protected boolean pilotActive;
    protected boolean adsStarted;
    protected boolean isAdShowing;
    protected boolean isAdMode;
    protected boolean isAdPaused;
    protected float adProgress;
    protected float savedAdProgress;
    protected int adPodIndex = -1;
    protected String adServeType = "";
    protected String adCampaignId = "";
    protected String adUnitId = "";
    /** The ad's metadata and playback info as the ad events report them. */
    protected String adAnalyticsData;
    protected String adAnalyticsExtras;

    /** While set, the media controls stay hidden (an ad or a restriction owns the player). */
    protected boolean controlsDisabled;
    /** While set, showing the media controls does not bring the screen's own controls up. */
    protected boolean suppressControls;
    /** Set once the first layout pass was handed to the screen. */
    protected boolean skipInitialLayout;

    /** Seconds the video has played in this screen (the progress events count them). */
    protected double watchedSeconds;

    private boolean connectionLost;
    private boolean coverHidden;

    // hooks of the screen
    protected abstract void handleInitialLayout();

    protected abstract void onControlsHidden();

    protected abstract void setLoadingVisible(boolean visible);

    public abstract View getRootView();

    protected abstract void launchComments();

    public abstract void setCastVisible(boolean enabled);

    protected abstract void reportCastDisconnect(long sessionDuration, String result);

    protected abstract void reportCastConnect(String deviceName);

    protected abstract void reportCastException(String exception);

    public abstract void onAdEvent(String source, String action, JSONObject json);

    public abstract void reportAdViewed();

    protected abstract void hideCloseButton();

    protected abstract void dismissSnackbar();

    /** The base's part of the screen's set-up, after its layout is set: Cast, ads, overlay buttons. */
    protected void initComponents() {
        try {
            this.castManager = new CastManager(this, this.castListener);
        } catch (RuntimeException exception) {
            this.castManager = new CastManager(null, this.castListener);
            this.reportCastException(String.valueOf(exception.getMessage()));
        }
        this.overlayBackButton = (ImageView) this.findViewById(R.id.overlay_back_button);
        this.overlayFullscreenButton = (ImageView) this.findViewById(R.id.overlay_fullscreen_button);
        this.headerLayout = this.findViewById(R.id.player_header_layout);
        this.isAdShowing = false;
        this.isAdMode = false;
        this.isAdPaused = false;
        this.adsStarted = false;
        this.adPodIndex = -1;
    }

    /**
     * The base's part of the player, once the screen has bound baseVideoView: the first played
     * frame fades out the cover image, and the first layout pass goes to handleInitialLayout.
     */
    protected void initPlayer() {
        this.baseVideoView.getEventEmitter().on("didPlay", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (!BaseBrightcoveActivity.this.coverHidden) {
                    BaseBrightcoveActivity.this.coverHidden = true;
                    BaseBrightcoveActivity.this.hideCloseButton();
                }
            }
        });
        final View content = this.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // posted, so the screen's own listeners of this layout pass (tooltip positions) run first
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseBrightcoveActivity.this.handleInitialLayout();
                        BaseBrightcoveActivity.this.skipInitialLayout = true;
                    }
                });
            }
        });
    }

    /** A new episode starts: the per-episode counters and the ad start again. */
    protected void loadEpisodeData() {
        this.watchedSeconds = 0.0;
        this.pilotActive = false;
    }

    /**
     * The episode's pilot ad: its VAST tag, serve type, the call that reports it viewed and the
     * seconds between ad units. No ad server answers here, so no ad is requested: the pilot counts
     * as not shown and the episode plays at once.
     */
    protected void loadPilot(String tagUrl, String serveType, String viewedCall, int timeBetweenUnits) {
        this.adServeType = serveType;
        this.pilotActive = false;
        Log.i(TAG, "pilot ad not played: " + tagUrl);
    }

    /** Fullscreen hides the status bar, leaving it shows it again. */
    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** GEO (405) or PLATFORM (406): the notice's title says which. */
    protected void setRestrictionType(String type) {
        TextView title = (TextView) this.findViewById(R.id.txt_blocked_title);
        if (title != null) {
            title.setText("GEO".equals(type) ? R.string.bc_restricted_geo : R.string.bc_restricted_platform);
        }
    }

    /** The server's message for the restriction, under the title. */
    protected void setRestrictionMessage(String message) {
        TextView text = (TextView) this.findViewById(R.id.txt_blocked_message);
        if (text != null) {
            text.setText(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            this.unregisterReceiver(this.connectivityReceiver);
        } catch (IllegalArgumentException exception) {
            // not registered
        }
    }

    @Override
    protected void onDestroy() {
        if (this.castManager != null) {
            this.castManager.release();
        }
        if (this.adsManager != null) {
            this.adsManager.destroy();
            this.adsManager = null;
        }
        super.onDestroy();
    }

    /** "refresh_api" (sent after sign-in or subscription changes): the screen starts again, unless the user is typing. */
    protected final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra("notification_count")) {
                InputMethodManager imm = (InputMethodManager) BaseBrightcoveActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null || !imm.isAcceptingText()) {
                    Intent currentIntent = BaseBrightcoveActivity.this.getIntent();
                    BaseBrightcoveActivity.this.finish();
                    BaseBrightcoveActivity.this.startActivity(currentIntent);
                }
            }
        }
    };

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = AppUtils.isNetworkConnected(context);
            if (!connected) {
                BaseBrightcoveActivity.this.connectionLost = true;
            } else if (BaseBrightcoveActivity.this.connectionLost) {
                BaseBrightcoveActivity.this.connectionLost = false;
                BaseBrightcoveActivity.this.dismissSnackbar();
            }
        }
    };

    /** Devices come and go with the Cast button; a new session hands the episode to the cast screen. */
    private final CastManager.Listener castListener = new CastManager.Listener() {
        @Override
        public void onCastAvailabilityChanged(boolean available) {
            BaseBrightcoveActivity.this.setCastVisible(available);
        }

        @Override
        public void onCastConnected(String deviceName) {
            BaseBrightcoveActivity.this.reportCastConnect(deviceName);
            BaseBrightcoveActivity.this.launchComments();
        }

        @Override
        public void onCastDisconnected(long connectedMillis, String result) {
            BaseBrightcoveActivity.this.reportCastDisconnect(connectedMillis, result);
        }
    };
}
