package gcm;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * Keeps the device's push token (extra "new_token_key") as "old_registration_token", the token
 * that sign-in sends as fcm_token and logout unregisters.
 */
public class RegistrationIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String token = intent.getStringExtra("new_token_key");
        if (!TextUtils.isEmpty(token)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("old_registration_token", token).apply();
        }
    }
}
