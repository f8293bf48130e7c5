/*
 * Declares one callback that launches an Android Intent with a request code.
 */
package com.mellenex.tvfplay;

import android.content.Intent;

public interface IntentLauncher {
    void startIntent(Intent intent, int requestCode);
}
