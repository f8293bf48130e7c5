package gcm;

import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;

/**
 * The app's cast notification service, handed to the Cast Companion Library's configuration
 * (setCustomNotificationService) by the player and the legacy Application. It keeps the
 * library's notification as it is.
 */
public class CustomCastNotificationService extends VideoCastNotificationService {
}
