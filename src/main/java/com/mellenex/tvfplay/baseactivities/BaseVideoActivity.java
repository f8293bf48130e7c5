package com.mellenex.tvfplay.baseactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.mellenex.tvfplay.R;

import utilities.AppUtils;

/**
 * Base of the older Brightcove clip screen: the Brightcove video view the screen binds, the Cast
 * button and Cast session events (through the app's Cast framework; a screen that loads its video
 * while casting opens its cast screen instead), fullscreen window flags, the player-error message and the
 * "refresh_api" broadcast that reopens the screen. The screen supplies the hooks.
 */
public abstract class BaseVideoActivity extends AppCompatActivity {

    protected BrightcoveExoPlayerVideoView baseVideoView;
    protected CastManager castManager;


    // hooks of the screen
    protected abstract void hideControls();

    protected abstract void setProgressVisible(boolean visible);

    public abstract View getRootView();

    /** Opens the screen's cast (comments) screen for the loaded episode. */
    protected abstract void openComments();

    public abstract void setCastButtonVisible(boolean enabled);

    protected abstract void onCastConnected(String deviceDescription);

    protected abstract void onCastDisconnected(long loadTime, String result);

    protected abstract void onCastError(String error);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.castManager = new CastManager(this, this.castListener);
        } catch (RuntimeException exception) {
            this.castManager = new CastManager(null, this.castListener);
            this.onCastError(String.valueOf(exception.getMessage()));
        }
    }

    /** Fullscreen hides the status bar, leaving it shows it again. */
    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The player could not play the video: the spinner goes and the user is told. */
    protected void handlePlayerError() {
        this.setProgressVisible(false);
        View root = this.getRootView();
        if (root != null) {
            AppUtils.showMessage(this, root, this.getString(R.string.global_something_went_wrong));
        }
    }

    @Override
    protected void onDestroy() {
        if (this.castManager != null) {
            this.castManager.release();
        }
        super.onDestroy();
    }

    /** The server asked for fresh data: the screen opens again with its intent, unless the user is typing. */
    protected final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra("notification_count")) {
                InputMethodManager imm = (InputMethodManager) BaseVideoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null || !imm.isAcceptingText()) {
                    Intent currentIntent = BaseVideoActivity.this.getIntent();
                    BaseVideoActivity.this.finish();
                    BaseVideoActivity.this.startActivity(currentIntent);
                }
            }
        }
    };

    private final CastManager.Listener castListener = new CastManager.Listener() {
        @Override
        public void onCastAvailabilityChanged(boolean available) {
            BaseVideoActivity.this.setCastButtonVisible(available);
        }

        @Override
        public void onCastConnected(String deviceName) {
            BaseVideoActivity.this.onCastConnected(deviceName);
        }

        @Override
        public void onCastDisconnected(long connectedMillis, String result) {
            BaseVideoActivity.this.onCastDisconnected(connectedMillis, result);
        }
    };
}
