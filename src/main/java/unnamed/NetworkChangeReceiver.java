/*
 * Sends each received broadcast to a listener, calling onConnected or onDisconnected according to
 * what AppUtils reports.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utilities.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    ConnectivityListener listener;

    public interface ConnectivityListener {
        void onConnected();
        void onDisconnected();
    }

    public NetworkChangeReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent is not read; the current state is queried again, so each broadcast yields one
        // of the two callbacks.
        if (AppUtils.isNetworkConnected(context)) {
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }
}
