// Stand-in for the Cast Companion Library (not served; needs a Cast device): its configuration.
package com.google.android.libraries.cast.companionlibrary.cast;

import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** What VideoCastManager is set up with: the receiver app id and the chosen features. */
public class CastConfiguration {

    private final String applicationId;
    private final boolean debug;
    private final boolean captionManagement;
    private final boolean lockScreen;
    private final boolean notification;
    private final boolean wifiReconnection;
    private final boolean castControllerImmersive;
    private final boolean relaunchIfRunning;
    private final Locale launchLocale;
    private final List<String> namespaces;
    private final Class<?> customNotificationService;
    private final int nextPrevVisibilityPolicy;
    private final Map<Integer, Boolean> notificationActions;
    private final Class<?> targetActivity;

    private CastConfiguration(Builder b) {
        applicationId = b.applicationId;
        debug = b.debug;
        captionManagement = b.captionManagement;
        lockScreen = b.lockScreen;
        notification = b.notification;
        wifiReconnection = b.wifiReconnection;
        castControllerImmersive = b.castControllerImmersive;
        relaunchIfRunning = b.relaunchIfRunning;
        launchLocale = b.launchLocale;
        namespaces = Collections.unmodifiableList(new ArrayList<>(b.namespaces));
        customNotificationService = b.customNotificationService;
        nextPrevVisibilityPolicy = b.nextPrevVisibilityPolicy;
        notificationActions = Collections.unmodifiableMap(new LinkedHashMap<>(b.notificationActions));
        targetActivity = b.targetActivity;
    }

    public static class Builder {

        private final String applicationId;
        private boolean debug;
        private boolean captionManagement;
        private boolean lockScreen;
        private boolean notification;
        private boolean wifiReconnection;
        private boolean castControllerImmersive = true;
        private boolean relaunchIfRunning;
        private Locale launchLocale;
        private final List<String> namespaces = new ArrayList<>();
        private Class<?> customNotificationService;
        private int nextPrevVisibilityPolicy;
        private final Map<Integer, Boolean> notificationActions = new LinkedHashMap<>();
        private Class<?> targetActivity;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder enableDebug() {
            debug = true;
            return this;
        }

        public Builder enableCaptionManagement() {
            captionManagement = true;
            return this;
        }

        public Builder enableLockScreen() {
            lockScreen = true;
            return this;
        }

        public Builder enableNotification() {
            notification = true;
            return this;
        }

        public Builder enableWifiReconnection() {
            wifiReconnection = true;
            return this;
        }

        public Builder setCastControllerImmersive(boolean immersive) {
            castControllerImmersive = immersive;
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            this.relaunchIfRunning = relaunchIfRunning;
            this.launchLocale = locale;
            return this;
        }

        public Builder addNamespace(String namespace) {
            namespaces.add(namespace);
            return this;
        }

        public Builder setCustomNotificationService(Class<? extends VideoCastNotificationService> service) {
            customNotificationService = service;
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            nextPrevVisibilityPolicy = policy;
            return this;
        }

        public Builder addNotificationAction(int action, boolean showInCompactView) {
            notificationActions.put(action, showInCompactView);
            return this;
        }

        public Builder setTargetActivity(Class<?> activity) {
            targetActivity = activity;
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
