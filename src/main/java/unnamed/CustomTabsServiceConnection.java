/*
 * Turns an Android bound-service connection into a callback that receives a ready TabsClient.
 * setContext must be called before the system reports the connection, because onServiceConnected
 * wraps the binder via TabsServiceApi.Stub.asInterface and builds the client with that stored
 * context.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    private Context appContext;

    public abstract void onCustomTabsConnected(ComponentName componentName, TabsClient client);

    void setContext(Context context) {
        this.appContext = context;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if (this.appContext != null) {
            onCustomTabsConnected(name, new TabsClient(TabsServiceApi.Stub.asInterface(service), name, this.appContext) {
            });
            return;
        }
        // Reaching this point means binding finished before setContext supplied a context.
        throw new IllegalStateException("Custom Tabs Service connected before an applicationcontext has been provided.");
    }
}
