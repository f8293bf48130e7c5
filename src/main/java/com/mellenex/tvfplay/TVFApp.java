/*
 * Sets up process-wide state when the application starts: multidex is installed when the base
 * context is attached, then onCreate initializes device info and the API client with the
 * application context, removes empty cookies, registers an activity lifecycle listener and creates
 * notification channels. The listener and markActive share lastActiveTime: creating or pausing an
 * activity stamps it, and each activity start compares it with the clock so DeviceInfo.refresh
 * runs after more than five seconds away. After a configuration change the stored language code is
 * applied again through LocaleContextWrapper.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.play.core.splitcompat.SplitCompatApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DeviceInfo;
import unnamed.DeviceInfo2;
import unnamed.LocaleContextWrapper;

import utilities.AppUtils;
import utilities.rest.RxApiClient;

public class TVFApp extends SplitCompatApplication {

	/**
	 * Notification channels exist only on API 26 (O) and later, so older releases skip this
	 * method's work entirely.
	 */
	private void createNotificationChannels() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			List<NotificationChannel> notificationChannels = new ArrayList<>();
			notificationChannels.add(new NotificationChannel("tvf_cast_notification","Cast",NotificationManager.IMPORTANCE_LOW));
			notificationChannels.add(new NotificationChannel("tvf_download_notification","Downloads",NotificationManager.IMPORTANCE_LOW));

			// The release channel is the one high-importance channel, so its notifications can
			// interrupt the user, and badges are set explicitly; the cast and download channels
			// are low importance.
			NotificationChannel notificationChannel = new NotificationChannel("tvf_release_notification", "New Releases & Recommendations", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setShowBadge(true);
			notificationChannels.add(notificationChannel);

			// getSystemService may return null, so channel creation is skipped rather than
			// crashing startup.
			if (notificationManager != null) {
				notificationManager.createNotificationChannels(notificationChannels);
			}
		}
	}

	/**
	 * Null until an activity is created or paused or markActive is called; while it is null,
	 * onActivityStarted skips the refresh check.
	 */
	Long lastActiveTime = null;

	/**
	 * Lets other code restart the inactivity clock, so an activity start shortly after this call
	 * does not trigger a refresh.
	 */
	public void markActive() {
		lastActiveTime = System.currentTimeMillis();
	}

	Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			Log.d("ererejunuhibiyf","onActivityCreated activity=================="+activity.getLocalClassName());
			lastActiveTime = System.currentTimeMillis();
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Refresh once the app has been inactive for more than five seconds
			if (lastActiveTime != null) {
				// Example: a pause stamped at 10,000 ms and a start at 16,000 ms gives 6,000 ms,
				// above 5,000, so device info refreshes; a start 2,000 ms after the stamp does
				// not. onActivityCreated stamps the time too, so a freshly created activity's own
				// start sees a gap near zero.
				long inactiveTime = System.currentTimeMillis() - lastActiveTime;
				if ((inactiveTime) > 5000) {
					Log.d("utm_check", "refreshing");
					DeviceInfo.refresh(getApplicationContext());
				}
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {

			Log.d("ererejunuhibiyf","onActivityResumed activity=================="+activity.getLocalClassName());


		}

		@Override
		public void onActivityPaused(Activity activity) {
			// The pause stamp marks when the user left an activity, which is the start of the
			// interval measured in onActivityStarted.
			lastActiveTime = System.currentTimeMillis();

			Log.d("ererejunuhibiyf","onActivityPaused activity=================="+activity.getLocalClassName());
		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			Log.d("ererejunuhibiyf","onActivitySaveInstanceState activity=================="+activity.getLocalClassName());
		}

		@Override
		public void onActivityDestroyed(Activity activity) {

			Log.d("ererejunuhibiyf","onActivityDestroyed activity=================="+activity.getLocalClassName());


		}
	};


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing multidex here, before onCreate, lets classes in secondary dex files load
		// before any of them are used.
		MultiDex.install(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Builds a Locale from the language code held by DeviceInfo2, so the app's chosen language
		// is applied again after the system configuration changes.
		LocaleContextWrapper.wrap(getApplicationContext(), new Locale(DeviceInfo2.getLanguageCode(getApplicationContext())));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Device info and the API client are set up before the lifecycle listener is registered,
		// so no activity start can reach DeviceInfo.refresh ahead of initialization.
		DeviceInfo.initialize(this);
		RxApiClient.instance.setContext(getApplicationContext());
		AppUtils.removeEmptyCookies(getApplicationContext());

		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
		createNotificationChannels();

		Log.d("utm_check","application oncreate");

	}

}
