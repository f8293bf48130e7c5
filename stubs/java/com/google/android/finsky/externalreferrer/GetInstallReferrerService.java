// Stand-in for the Play Store's install-referrer service (no Play Store here): reports an organic
// install from the store, clicked and begun when this service was created.
package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GetInstallReferrerService extends Service {
    private final long createdSeconds = System.currentTimeMillis() / 1000L;

    private final IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
        @Override
        public Bundle a(Bundle request) {
            Bundle details = new Bundle();
            details.putString("install_referrer", "utm_source=google-play&utm_medium=organic");
            details.putLong("referrer_click_timestamp_seconds", createdSeconds);
            details.putLong("install_begin_timestamp_seconds", createdSeconds);
            return details;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
