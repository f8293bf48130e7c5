// Stand-in for Google Play services SafetyNet (reCAPTCHA): no Google service here, so no challenge
// is run. A check with a site key passes at once with a local token (which the local backend
// takes); one without a key fails, as the service refuses it.
package com.google.android.gms.safetynet;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (TextUtils.isEmpty(siteKey)) {
            return Tasks.forException(new IllegalArgumentException("no reCAPTCHA site key"));
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse("local-recaptcha-" + siteKey));
    }
}
