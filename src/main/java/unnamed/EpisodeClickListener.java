package unnamed;

import com.mellenex.tvfplay.model.episodelist.EpisodeResult;

/**
 * Taps on an episode row: the row itself, or its more button.
 */
public interface EpisodeClickListener {
    void onEpisodeClicked(int position, EpisodeResult episode);

    void onMoreClicked(int position, EpisodeResult episode);
}
