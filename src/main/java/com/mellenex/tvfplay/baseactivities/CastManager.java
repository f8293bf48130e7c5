/*
 * Reports Cast framework changes to one Listener: the constructor takes the current state and
 * registers for state events, and onCastStateChanged compares each new state with the last one to
 * report devices appearing or vanishing and sessions starting or ending. lastState and
 * castConnectedAt carry what each event needs from the previous one. With a null context nothing
 * is registered, so no events arrive and isCastAvailable and isCasting stay false.
 */
package com.mellenex.tvfplay.baseactivities;

import android.content.Context;
import android.text.TextUtils;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.mellenex.tvfplay.CastSessionHelper;

/**
 * An older player screen's view of the Cast framework: the Cast button, whether devices are there,
 * whether it casts. It tells its screen when devices come and go and when a session starts and ends.
 */
public class CastManager implements CastStateListener {

    /** What the screen hears from the Cast framework. */
    public interface Listener {
        void onCastAvailabilityChanged(boolean available);

        void onCastConnected(String deviceName);

        void onCastDisconnected(long connectedMillis, String result);
    }

    private final CastContext castContext;
    private final Context context;
    private final Listener listener;
    private int lastState;
    /**
     * -1 means no connection was seen by this instance, as when it was built while already
     * connected; a disconnect then reports -1 as its duration.
     */
    private long castConnectedAt = -1L;

    CastManager(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // A null context leaves castContext null, and every method checks for that before using
        // it.
        this.castContext = context == null ? null : CastContext.getSharedInstance(context);
        if (this.castContext != null) {
            // Seeded with the current state so the first event is compared with the real state
            // rather than 0.
            this.lastState = this.castContext.getCastState();
            this.castContext.addCastStateListener(this);
        }
    }

    public void setUpMediaRouteButton(MediaRouteButton button) {
        if (this.context != null && button != null) {
            CastButtonFactory.setUpMediaRouteButton(this.context, button);
        }
    }

    public boolean isCastAvailable() {
        // True in any state but NO_DEVICES_AVAILABLE, so also while connecting or connected.
        return this.castContext != null && this.castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE;
    }

    public boolean isCasting() {
        return this.context != null && CastSessionHelper.getInstance().isCastSessionActive(this.context);
    }

    /**
     * Must be called when the screen goes, or the shared CastContext keeps calling this instance.
     */
    void release() {
        if (this.castContext != null) {
            this.castContext.removeCastStateListener(this);
        }
    }

    @Override
    public void onCastStateChanged(int newState) {
        int oldState = this.lastState;
        this.lastState = newState;
        // Fires only when availability flips: NO_DEVICES_AVAILABLE to NOT_CONNECTED reports true,
        // while NOT_CONNECTED to CONNECTING reports nothing.
        if ((oldState == CastState.NO_DEVICES_AVAILABLE) != (newState == CastState.NO_DEVICES_AVAILABLE)) {
            this.listener.onCastAvailabilityChanged(newState != CastState.NO_DEVICES_AVAILABLE);
        }
        if (newState == CastState.CONNECTED && oldState != CastState.CONNECTED) {
            CastSession session = this.castContext.getSessionManager().getCurrentCastSession();
            this.castConnectedAt = System.currentTimeMillis();
            this.listener.onCastConnected(session == null || TextUtils.isEmpty(session.getDeviceName()) ? "" : session.getDeviceName());
        } else if (oldState == CastState.CONNECTED && newState != CastState.CONNECTED) {
            // Connected at 1000 ms and dropped at 61000 ms gives 60000; the result is always
            // "success".
            long duration = this.castConnectedAt < 0L ? -1L : System.currentTimeMillis() - this.castConnectedAt;
            this.castConnectedAt = -1L;
            this.listener.onCastDisconnected(duration, "success");
        }
    }
}
