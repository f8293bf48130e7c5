// Stand-in for the Cast framework's SessionManager: the current Cast session, if one was started
// with startSession (no Cast device is here to start one itself).
package com.google.android.gms.cast.framework;

public class SessionManager {

    private final CastContext castContext;
    private CastSession current;
    private boolean hadSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /** Connects a session to the named receiver device, as a user picking it in the Cast dialog. */
    public CastSession startSession(String deviceName) {
        current = new CastSession(deviceName);
        hadSession = true;
        castContext.notifyCastState();
        return current;
    }

    boolean hadSession() {
        return hadSession;
    }

    public void endCurrentSession(boolean stopCasting) {
        if (current != null) {
            current.end();
            current = null;
            castContext.notifyCastState();
        }
    }
}
