/*
 * Base callback with empty default handlers: every method does nothing and onRequest returns null,
 * so a subclass overrides only the events it needs.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public class BundleCallback {
    public void onResult(int resCode, Uri resData, boolean isEmptyResult, Bundle resExtra) {
    }

    public void onState(int isEmptyResult, Bundle resExtra) {
    }

    public void onStart2(Bundle resExtra) {
    }

    public void onMessage(String resExtra, Bundle data) {
    }

    public Bundle onRequest(String resExtra, Bundle data) {
        return null;
    }

    public void onNotify(String resExtra, Bundle data) {
    }
}
