package unnamed;

/**
 * Answer of the geo-validation request made before an episode's options are shown: either the
 * server's verdict whether the episode may be played here, or no verdict because the request failed.
 */
public interface GeoCallback {
    void onGeoResult(boolean allowed);

    void onGeoError();
}
