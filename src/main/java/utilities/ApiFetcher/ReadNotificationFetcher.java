package utilities.ApiFetcher;

import android.content.Context;

/** Form POSTs that mark a push notification read, answered like {@link EpisodeFetcher}'s requests. */
public class ReadNotificationFetcher extends EpisodeFetcher {

    public interface ReadNotificationListener extends EpisodeFetcherListener {
    }

    public void post(Context context, String base, String path, String body, EpisodeFetcherListener listener,
                     String callerTag, Object tag, String name) {
        this.send(context, base, path, body, listener, callerTag, tag, name);
    }
}
