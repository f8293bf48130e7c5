package com.mellenex.tvfplay.player.base;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Telemetry;
import utilities.ApiHelper;

/**
 * Base of the player fragments: the host context they were attached to, and the Cast session
 * events they report (connect, error, end of a session with its length).
 */
public abstract class BaseFragment extends unnamed.BaseFragment {

    /** The host, from onAttach. */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** A Cast device was joined; its name goes with the event when it is known. */
    protected void onCastConnected(String deviceName) {
        try {
            JSONObject extras = new JSONObject().put("source", "EPISODE_PAGE");
            if (!TextUtils.isEmpty(deviceName)) {
                extras.put("device_description", deviceName);
            }
            Telemetry.logEvent(context.getApplicationContext(), "CAST", "CONNECT", "", "", 0L, "success", "", extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Casting failed for the episode (its id, or empty). */
    protected void onCastError(String errorMessage, String episodeId) {
        if (!TextUtils.isEmpty(episodeId)) {
            Telemetry.logEvent(context.getApplicationContext(), "CAST", "EXCEPTION", episodeId, "EPISODE", 0L, "failure", errorMessage, null);
        } else {
            Telemetry.logEvent(context.getApplicationContext(), "CAST", "EXCEPTION", "", "", 0L, "failure", errorMessage, null);
        }
    }

    /** The Cast session is over: the next connection starts a new one. */
    protected void onCastSessionEnded() {
        ApiHelper.setCastStartTime(context, 0L);
    }

    /** Reports how long the Cast session lasted and how it ended ("success" or "failure"). */
    protected void trackCastSession(long duration, String status) {
        if (duration < 0L) {
            return;
        }
        try {
            Telemetry.logEvent(context.getApplicationContext(), "CAST", "DISCONNECT", "", "", duration, status, "",
                    new JSONObject().put("source", "EPISODE_PAGE"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
