package com.mellenex.tvfplay.baseactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.mellenex.tvfplay.R;

import org.json.JSONObject;

import utilities.AppUtils;

/**
 * Base of the older YouTube episode screen: the YouTube player it is handed, the Cast button and
 * Cast session events (through the app's Cast framework), the state of the pilot (pre-roll) ad, the
 * fullscreen button and the connection-back event. The screen supplies the hooks.
 */
public abstract class BaseCastActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    private static final String TAG = "BaseCastActivity";

    protected YouTubePlayer youTubePlayer;
    protected CastManager castManager;
    protected ImageView fullscreenButton;

    // pilot (pre-roll) ad state
    protected AdsManager adsManager;
    protected boolean hasPilotAds;
    protected boolean isAdShowing;
    protected boolean isAdPlaying;
    protected boolean resumeAdAfterComments;
    protected int adPodIndex = -1;
    protected String adServeType = "";
    protected String adCampaignId = "";
    protected String adUnitId = "";
    protected String adMetadata;
    protected String adPlaybackInfo;

    /** Seconds the video has played in this screen (the heartbeat counts them). */
    protected double playedSeconds;

    private boolean connectionLost;

    // hooks of the screen
    protected abstract void reportPlayerError(String errorText, String errorCode);

    protected abstract YouTubePlayer.Provider getYouTubeProvider();

    protected abstract void onCastConnected(String deviceName);

    protected abstract void onCastDisconnected(long disconnectDuration, String status);

    protected abstract void onCastException(String errorString);

    public abstract void onCastAvailabilityChanged(boolean available);

    protected abstract void onCastSessionStarted();

    public abstract View getSnackbarAnchor();

    protected abstract void onContentReady();

    protected abstract void fallBackToStandalonePlayer();

    public abstract void onAdEvent(String eventAction, String status, JSONObject err);

    public abstract void onAdUnitViewed();

    protected abstract void fadeOutBackground();

    protected abstract void dismissConnectionSnackbar();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        this.fullscreenButton = (ImageView) this.findViewById(R.id.btn_fullscreen);
        if (this.fullscreenButton != null) {
            this.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BaseCastActivity.this.youTubePlayer != null) {
                        boolean landscape = BaseCastActivity.this.getResources().getConfiguration().orientation == 2;
                        BaseCastActivity.this.youTubePlayer.setFullscreen(!landscape);
                    }
                }
            });
        }
    }

    /** Joins the app's Cast context; a Cast set-up that fails is reported and the screen goes on without Cast. */
    protected void initCast() {
        try {
            this.castManager = new CastManager(this, this.castListener);
        } catch (RuntimeException exception) {
            this.castManager = new CastManager(null, this.castListener);
            this.onCastException(String.valueOf(exception.getMessage()));
        }
    }

    /** Starts without an ad: the episode's answer tells whether it has a pilot ad (setUpPilotAd). */
    protected void initAds() {
        this.hasPilotAds = false;
        this.isAdShowing = false;
        this.isAdPlaying = false;
        this.adPodIndex = -1;
    }

    /**
     * The episode's pilot ad: its VAST tag, serve type, the call that reports it viewed and the
     * seconds between ad units. The YouTube player has no surface for IMA ads to play on, so the
     * ad is not requested; the episode plays at once and the ad counts as not shown.
     */
    protected void setUpPilotAd(String tagUrl, String serveType, String viewedCall, int timeBetweenUnits) {
        this.adServeType = serveType;
        this.hasPilotAds = false;
        Log.i(TAG, "pilot ad not played on the YouTube player: " + tagUrl);
    }

    /** The video ended and the screen leaves it: the per-video counters start again. */
    protected void onLeavePlayer() {
        this.playedSeconds = 0.0;
        this.isAdShowing = false;
        this.isAdPlaying = false;
    }

    /** Landscape hides the tool bar, portrait shows it again. */
    protected void onOrientationChanged(boolean landscape) {
        if (this.getSupportActionBar() != null) {
            if (landscape) {
                this.getSupportActionBar().hide();
            } else {
                this.getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        this.reportPlayerError(result.name(), result.toString());
        if (result.isUserRecoverableError()) {
            // the YouTube app is missing, disabled or too old for the embedded player
            this.fallBackToStandalonePlayer();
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
        super.onDestroy();
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = AppUtils.isNetworkConnected(context);
            if (!connected) {
                BaseCastActivity.this.connectionLost = true;
            } else if (BaseCastActivity.this.connectionLost) {
                BaseCastActivity.this.connectionLost = false;
                BaseCastActivity.this.dismissConnectionSnackbar();
            }
        }
    };

    private final CastManager.Listener castListener = new CastManager.Listener() {
        @Override
        public void onCastAvailabilityChanged(boolean available) {
            BaseCastActivity.this.onCastAvailabilityChanged(available);
        }

        @Override
        public void onCastConnected(String deviceName) {
            BaseCastActivity.this.onCastConnected(deviceName);
            BaseCastActivity.this.onCastSessionStarted();
        }

        @Override
        public void onCastDisconnected(long connectedMillis, String result) {
            BaseCastActivity.this.onCastDisconnected(connectedMillis, result);
        }
    };
}
