/*
 * Sets up the application process: crash reporting, device info, activity tracking, download
 * resume, the cast session manager, notification channels and the REST client, all once in
 * onCreate. A lifecycle listener keeps the time of the last activity pause and uses it on each
 * activity start to decide whether a new usage session has begun. On a new session it refreshes
 * device info, resets screen tracking and sends user info to a connected cast receiver. An
 * analytics tracker is built lazily on first request and then also handles uncaught exceptions.
 */
package com.mellenex.tvfplay.baseactivities;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import chromecast.ExpandedControlsActivityUpgraded;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.mellenex.tvfplay.R;

import gcm.CustomCastNotificationService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DeviceInfo;
import unnamed.DeviceInfo2;
import unnamed.LocaleContextWrapper;
import unnamed.Telemetry;
import utilities.ApiHelper;
import utilities.AppUtils;
import utilities.rest.ApiClient;
import videodownloadmanager.DownloadActions;

public class AnalyticsSampleApp extends MultiDexApplication {


    private Tracker tracker;
    public VideoCastManager castManager;

    /**
     * Null until the first pause. Written by onActivityPaused and recordLastPausedTime and read
     * only in onActivityStarted, so a null value marks a cold start.
     */
    Long lastPausedTime = null;
    /**
     * Registered in onCreate. Only the start and pause callbacks change state; the others just log
     * the activity's class name.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d("ererejunuhibiyf", "onActivityCreated activity==================" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("ererejunuhibiyf", "onActivityStarted activity==================" + activity.getLocalClassName());
            // A new campaign session starts, and screen tracking is re-armed with blank screen
            // values, only on the first start (nothing paused yet) or when more than 5000 ms passed
            // since the last pause. Example: paused at t, started at t+3000 keeps the session;
            // started at t+6000 opens a new one. Moving between activities pauses one just before
            // starting the next, so it stays in the session.
            if (lastPausedTime == null ||  System.currentTimeMillis() - lastPausedTime > 5000){
                DeviceInfo.refresh(getApplicationContext());
                Telemetry.startScreenTracking("" , "" , "" , "");
                // Any exception from getting the cast manager or sending the message is printed
                // and ignored, so a cast problem never blocks the activity start.
                try {
                    castManager = VideoCastManager.getInstance();
                    if (castManager != null && castManager.isConnected()){
                        // User info goes to the receiver only while a cast device is connected;
                        // with no connection nothing is sent.
                        castManager.sendDataMessage(ApiHelper.getCastUserInfo(getApplicationContext()));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("ererejunuhibiyf", "onActivityResumed activity==================" + activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Set before logging so every pause, including one between two activities of this app,
            // moves the session window forward.
            lastPausedTime = System.currentTimeMillis();
            Log.d("ererejunuhibiyf", "onActivityPaused activity==================" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("ererejunuhibiyf", "onActivityStopped activity==================" + activity.getLocalClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("ererejunuhibiyf", "onActivitySaveInstanceState activity==================" + activity.getLocalClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("ererejunuhibiyf", "onActivityDestroyed activity==================" + activity.getLocalClassName());
        }
    };

    /**
     * Synchronized so concurrent first calls build one tracker. The first call creates it from the
     * XML config, enables exception reporting and wraps the previous default handler in an
     * ExceptionReporter, which hands the crash on to that handler after reporting. Later calls
     * return the cached instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
            tracker.enableExceptionReporting(true);
            ExceptionReporter uncaughtHandler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this);

            // Custom exception parser that prefixes the description with device info
            uncaughtHandler.setExceptionParser(new StandardExceptionParser(this, null) {
                @Override
                public String getDescription(String threadName, Throwable t) {
                    // The description has the form device info, then " - {thread} ", then the full
                    // stack trace. For a crash on the main thread that gives "<device info> -
                    // {main} <trace>".
                    return ApiHelper.getDeviceInfo() +
                            " - {" + threadName + "} " +
                            Log.getStackTraceString(t);
                }
            });

            // Make tracker as default uncaught exception handler.
            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        }
        return tracker;
    }


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // before any app code uses them.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first so failures in the later setup steps are reported. Device
        // info is initialized before the callbacks are registered because onActivityStarted
        // refreshes it.
        initCrashlytics();

        DeviceInfo.initialize(this);

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // If any stored download is in state 901, the download service restarts at app launch.
        if (DownloadActions.getInstance(this).getDownloadsByState(901).size() > 0) {
            DownloadActions.startDownloadService(getApplicationContext());
        }

        // The cast receiver id is read from saved settings, with the given default when no value
        // is stored.
        String APPLICATION_ID =
                AppUtils.getPreference(getApplicationContext(), getString(R.string.setting), getString(R.string.google_cast_id), "YOUR_CAST_APP_ID");

        // The configuration registers a custom message namespace, which the connected-session user
        // info uses. It also sets a custom notification service and the expanded controls activity
        // as the target when the cast notification is tapped.
        CastConfiguration castConfiguration =
                new CastConfiguration.Builder(APPLICATION_ID)
                        .enableWifiReconnection()
                        .enableNotification()
                        .enableCaptionManagement()
                        .enableDebug()
                        .enableLockScreen()
                        .setCastControllerImmersive(true)
                        .setLaunchOptions(false, Locale.getDefault())
                        .addNamespace("urn:x-cast:com.mellenex.tvfplay")
                        .setCustomNotificationService(CustomCastNotificationService.class)
                        .setNextPrevVisibilityPolicy(2)
                        .addNotificationAction(1, true)
                        .addNotificationAction(4, true)
                        .setTargetActivity(ExpandedControlsActivityUpgraded.class)
                        .build();

        // A failed cast setup is logged and not rethrown, so the app still starts without casting.
        try {
            VideoCastManager.initialize(getApplicationContext(), castConfiguration);
        } catch (Exception e) {
            Log.e("AnalyticsSampleApp", "VideoCastManager initialization failed", e);
        }

        createNotificationChannels();
        // The created client is not kept here. The call only makes sure the Retrofit client is
        // built during app start.
        ApiClient.getApiRetrofit(this);
    }

    /**
     * Builds Fabric with the Crashlytics and Answers kits in debuggable mode. It is called once
     * from onCreate.
     */
    private synchronized void initCrashlytics() {
        // Initialize Fabric with Crashlytics and Answers.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics(), new Answers()).debuggable(true).build());
    }

    /**
     * Notification channels exist only from API 26 on, so older devices skip this step. The cast
     * and download channels use low importance. The release channel uses high importance with
     * badges enabled.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            List<NotificationChannel> notificationChannels = new ArrayList<>();
            notificationChannels.add(new NotificationChannel("tvf_cast_notification", "Cast", NotificationManager.IMPORTANCE_LOW));
            notificationChannels.add(new NotificationChannel("tvf_download_notification", "Downloads", NotificationManager.IMPORTANCE_LOW));
            NotificationChannel mChannel = new NotificationChannel("tvf_release_notification", "New Releases & Recommendations", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(true);
            notificationChannels.add(mChannel);

            // getSystemService can return null, and in that case no channels are created.
            if (notificationManager != null) {
                notificationManager.createNotificationChannels(notificationChannels);
            }
        }
    }

    /**
     * Lets other code count the current moment as a pause, so an activity start within 5000 ms of
     * this call stays in the same session.
     */
    public void recordLastPausedTime() {
        lastPausedTime = System.currentTimeMillis();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On every configuration change this wraps the application context again with the language
        // stored for the device.
        LocaleContextWrapper.wrap(getApplicationContext(), new Locale(DeviceInfo2.getLanguage(getApplicationContext())));
    }

}
