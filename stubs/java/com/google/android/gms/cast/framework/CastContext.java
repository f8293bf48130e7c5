// Stand-in for the Cast framework's CastContext (play-services-cast-framework needs Google Play
// services' Cast module on the device, which Robolectric has not): the app's Cast options from the
// manifest's OptionsProvider, one SessionManager, and the Cast state listeners. No Cast device is
// here, so no session exists unless one is started through SessionManager.startSession.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;

    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> listeners = new ArrayList<>();

    private CastContext(CastOptions options) {
        this.options = options;
    }

    /** The one CastContext of the app, made from the OptionsProvider the manifest names. */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext(loadOptions(context.getApplicationContext()));
        }
        return instance;
    }

    private static CastOptions loadOptions(Context context) {
        String provider = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            provider = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the missing-provider error
        }
        if (provider == null) {
            throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
        }
        try {
            OptionsProvider optionsProvider = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
            return optionsProvider.getCastOptions(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot make the Cast options provider " + provider, e);
        }
    }

    public CastOptions getCastOptions() {
        return options;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * CONNECTED or CONNECTING with a session; without one, NOT_CONNECTED once a device was
     * connected (it is still there), else NO_DEVICES_AVAILABLE (no device is here).
     */
    public int getCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session == null) {
            return sessionManager.hadSession() ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
        }
        return session.isConnected() ? CastState.CONNECTED : CastState.CONNECTING;
    }

    public void addCastStateListener(CastStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void notifyCastState() {
        List<CastStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        int state = getCastState();
        for (CastStateListener listener : copy) {
            listener.onCastStateChanged(state);
        }
    }
}
