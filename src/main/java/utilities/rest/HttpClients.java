package utilities.rest;

import okhttp3.OkHttpClient;

/**
 * OkHttp clients that are shared across the app.
 */
public class HttpClients {

    /** The plain client for the video platform's playback API (no app cookies or headers). */
    public static class Brightcove {
        private static OkHttpClient client;

        public static synchronized OkHttpClient get() {
            if (client == null) {
                client = new OkHttpClient();
            }
            return client;
        }
    }
}
