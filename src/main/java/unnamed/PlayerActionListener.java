package unnamed;

/**
 * Actions the episode page's player offers on its episode: toggling it on the watchlist and
 * unfollowing its channel.
 */
public interface PlayerActionListener {
    void addToWatchlist();

    void unfollowChannel();
}
