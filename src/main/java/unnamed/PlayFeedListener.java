/*
 * Callbacks for clicking a feed item, loading more, and refreshing.
 */
package unnamed;

import android.view.View;

import customobjects.responces.playfeed.PlayFeedResult;

public interface PlayFeedListener {
    void onFeedItemClick(PlayFeedResult object, View v, int pos);
    void onLoadMore();
    void onRefresh();
}
