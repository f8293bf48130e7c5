// Stand-in for the Cast Companion Library (not served; needs a Cast device).
package com.google.android.libraries.cast.companionlibrary.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that shows the cast notification while casting. Nothing casts here, so it only
 * stops itself when started.
 */
public class VideoCastNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
