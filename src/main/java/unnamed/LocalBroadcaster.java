package unnamed;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts between the app's screens (download finished, name updated, ...): the
 * shared androidx LocalBroadcastManager.
 */
public class LocalBroadcaster {

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
