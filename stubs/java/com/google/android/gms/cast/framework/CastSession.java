// Stand-in for the Cast framework's CastSession: a connected session to a named receiver, with its
// RemoteMediaClient and the receiver's mute state.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.reflect.Constructor;
import java.util.List;

public class CastSession {

    private final String deviceName;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected = true;
    private boolean mute;

    CastSession(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    /** The receiver's name, as the Cast dialog showed it. */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The receiver device. The framework makes CastDevice from discovery through its
     * package-private constructor (id, host address, friendly name, model, version, port, icons,
     * capabilities, status, ...); there is no public one.
     */
    public CastDevice getCastDevice() {
        try {
            Constructor<CastDevice> make = CastDevice.class.getDeclaredConstructor(String.class, String.class,
                    String.class, String.class, String.class, int.class, List.class, int.class, int.class,
                    String.class, String.class, int.class, String.class, byte[].class, String.class);
            make.setAccessible(true);
            return make.newInstance(deviceName, null, deviceName, "Cast receiver", "1", 8009, null,
                    CastDevice.CAPABILITY_VIDEO_OUT | CastDevice.CAPABILITY_AUDIO_OUT, 0, null, null, 0, null, null, null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public boolean isMute() {
        return mute;
    }

    /** Asks the receiver to (un)mute; the new state holds once the receiver has answered. */
    public void setMute(boolean mute) {
        new Handler(Looper.getMainLooper()).post(() -> this.mute = mute);
    }

    void end() {
        connected = false;
    }
}
