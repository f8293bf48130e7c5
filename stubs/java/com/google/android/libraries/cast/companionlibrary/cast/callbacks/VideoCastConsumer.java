// Stand-in for the Cast Companion Library (not served; needs a Cast device).
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/** What a VideoCastManager tells its consumers about the cast session. */
public interface VideoCastConsumer {

    void onFailed(int resourceId, int statusCode);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onDisconnected();

    void onApplicationStopFailed(int errorCode);

    void onConnectionFailed(ConnectionResult result);

    void onCastAvailabilityChanged(boolean castPresent);

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onApplicationStatusChanged(String appStatus);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);
}
