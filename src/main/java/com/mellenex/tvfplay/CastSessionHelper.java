/*
 * Keeps one lazily created helper that asks the shared Cast framework whether a Cast session is
 * currently connected or still connecting.
 */
package com.mellenex.tvfplay;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

public class CastSessionHelper {

    private static CastSessionHelper instance;

    public static CastSessionHelper getInstance() {
        if(instance == null) {
            instance = new CastSessionHelper();
        }
        return instance;
    }

    private CastSessionHelper() {

    }

    public boolean isCastSessionActive(Context context) {
        CastContext castContext = CastContext.getSharedInstance(context);
        SessionManager sessionManager = castContext.getSessionManager();

        // Returns true only when a current session exists and is connected or connecting; a
        // missing session manager or a missing session gives false.
        if(sessionManager != null && sessionManager.getCurrentCastSession() != null) {
            if(sessionManager.getCurrentCastSession().isConnected() || sessionManager.getCurrentCastSession().isConnecting()) {
                return true;
            }
        }
        return false;
    }
}
