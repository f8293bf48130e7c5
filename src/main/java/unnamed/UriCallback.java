package unnamed;

/**
 * Receives the content URI of an image saved for sharing; an empty string when nothing was saved.
 */
public interface UriCallback {
    void onUriReady(String uri);
}
