package gcm;

/**
 * The app's push-message receiver. No push service runs here; the keys of a push payload that
 * the notification code reads are kept under the names its callers use.
 */
public class TVFFCMListenerService {
    public static final String CAMPAIGN_ID_KEY = "campaign_id";
    public static final String KEY_CAMPAIGN_ID = CAMPAIGN_ID_KEY;
    public static final String campaignIdKey = CAMPAIGN_ID_KEY;
    public static final String TITLE_KEY = "title";
    public static final String KEY_TITLE = TITLE_KEY;
}
