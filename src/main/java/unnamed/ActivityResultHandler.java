/*
 * Callback matching the parameters of Android's onActivityResult: two int codes and the returned
 * Intent.
 */
package unnamed;

import android.content.Intent;

public interface ActivityResultHandler {
    void onActivityResult(int i, int i2, Intent intent);
}
