/*
 * Callback contract for reporting item events, playback details, loaded video lists, key-value
 * pairs, screen names and progress, and for handing out an AnalyticsTracker.
 */
package unnamed;

import java.util.ArrayList;

public interface AnalyticsListener {

    public void onItemEvent(String id, String item_name, boolean isEpisode, int mediaType);

    public void onPlaybackDetails(boolean isStart, String type, String action, String label, String title, String url, int mediaType);

    public void onItemsLoaded(ArrayList<VideoSource> videoList, int refreshFlag);

    public void onKeyValue(String key, String value);

    public void onScreenName(String page);

    public void onProgress(int progress);


    public AnalyticsTracker getTracker();
}
