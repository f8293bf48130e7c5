package utilities.ApiFetcher;

import android.content.Context;

/**
 * Form POSTs of a player screen to the older episode API (likes, comment counts, watched
 * durations, viewed ad units), answered like {@link EpisodeFetcher}'s requests.
 */
public class CommentFetcher extends EpisodeFetcher {

    public interface CommentFetcherListener extends EpisodeFetcherListener {
    }

    /** POSTs body to base + path; showProgress is not used by these background posts. */
    public void post(Context context, String base, String path, String body, EpisodeFetcherListener listener,
                     String callerTag, boolean showProgress, Object tag, String name) {
        this.send(context, base, path, body, listener, callerTag, tag, name);
    }
}
