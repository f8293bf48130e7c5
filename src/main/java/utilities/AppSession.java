package utilities;

/**
 * Process-wide state of the current browsing session: whether the series being opened is one the
 * user is subscribed to.
 */
public class AppSession {

    private static AppSession instance;

    private boolean subscribed;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void onSubscriptionChanged(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
