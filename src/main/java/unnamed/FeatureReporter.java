/*
 * Asks FeatureManager, through one callback each, whether the crash-report and error-report
 * features are on, and enables CrashReporter or ErrorReporter for each one that is. Neither check
 * runs unless the first call returns true.
 */
package unnamed;

import com.facebook.internal.FeatureManager;

public class FeatureReporter {

    public static void initReporting() {
        boolean initialized = com.facebook.h.h();
        if (!initialized)
            return;

        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport, new FeatureManager.Callback() {
            @Override
            public void onCompleted(boolean enabled) {
                if (enabled) {
                    CrashReporter.enable();
                }
            }
        });

        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport, new FeatureManager.Callback() {
            @Override
            public void onCompleted(boolean enabled) {
                if (enabled) {
                    ErrorReporter.enable();
                }
            }
        });
    }
}
