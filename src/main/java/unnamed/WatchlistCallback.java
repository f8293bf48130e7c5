package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.mellenex.tvfplay.R;

import customobjects.responces.PutWatchList;

/**
 * Handles a watchlist add or remove response for the owner's episode: updates its state, the
 * offline copy and tracking (the watchlist counterpart of LikeCallback).
 */
class WatchlistCallback implements ApiCallback {
    final AbstractEpisodeFragment owner;
    final long startTime;

    WatchlistCallback(AbstractEpisodeFragment owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    @Override
    public void onFailure(retrofit2.Call<?> call, String msg) {
        Toast.makeText(owner.context, owner.getString(R.string.global_something_went_wrong), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        if (response instanceof PutWatchList) {
            PutWatchList result = (PutWatchList) response;
            if (result.getStatus().equalsIgnoreCase("success")) {
                owner.context.sendBroadcast(new Intent().setAction("action data changed"));
                // The request asked for the opposite of the episode's state; the reply's
                // "watchlist" ("1" or "0") is the state now stored.
                String watchlist = result.getWatchlist();
                owner.episode.setAdded_to_watchlist(Integer.parseInt(watchlist));
                owner.onWatchlistResult(result);
                owner.refreshState();
                owner.offlineStore.setAddToWatchlist(owner.episode.getId(), watchlist);
                EventTracker.getInstance().sendWatchlistAction(owner.context, watchlist.equals("1") ? "ADDED" : "REMOVED",
                        owner.episode.getId(), "EPISODE", System.currentTimeMillis() - startTime, "EPISODE_PAGE",
                        owner.episode.getName(), "success", true);
            } else {
                EventTracker.getInstance().sendWatchlistAction(owner.context, "WATCHLIST_ACTION", owner.episode.getId(),
                        "EPISODE", System.currentTimeMillis() - startTime, "EPISODE_PAGE", owner.episode.getName(),
                        "failure", true);
            }
        }
    }
}
