package com.mellenex.tvfplay;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.ui.fragments.season.SeasonFragment;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

/** What the player, cast, download and older-player tests share: an episode route, the landing's episodes. */
public final class EpisodeScreens {

    private EpisodeScreens() {
    }

    /** Sends the host the route an episode tap on the home feed sends (the app's own player). */
    public static void play(MainActivity host, String category, String series, String season, String episode) {
        Intent route = new Intent();
        route.putExtra("category_id", category);
        route.putExtra("serie_id", series);
        route.putExtra("season_id", season);
        route.putExtra("episode_id", episode);
        route.putExtra("PARENT_PAGE", "HOME");
        route.putExtra("target_fragment", 1);
        host.startActivityIntent(route);
    }

    /** The episode list of the series landing's shown season page, or null before it shows. */
    public static RecyclerView seasonEpisodes(MainActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof SeasonLandingFragment && f.isVisible()) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof SeasonFragment && page.getView() != null) {
                        return page.getView().findViewById(R.id.rvSeasonEpisodes);
                    }
                }
            }
        }
        return null;
    }
}
