// Stand-in for Answers (Fabric; not served; reports to a remote service).
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/** The usage-events kit (nothing is sent). */
public class Answers extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }
}
