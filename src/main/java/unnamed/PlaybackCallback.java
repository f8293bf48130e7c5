package unnamed;

/**
 * Told by the player's HTTP stack when the stream host refuses a request (HTTP 403), so the
 * player can fetch a fresh signed source.
 */
public interface PlaybackCallback {
    void onUnauthorized(int responseCode);
}
