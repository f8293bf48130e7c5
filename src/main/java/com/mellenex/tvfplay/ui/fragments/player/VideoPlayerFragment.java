package com.mellenex.tvfplay.ui.fragments.player;

import android.view.View;

import androidx.fragment.app.Fragment;

import customobjects.responces.EpisodeBean;

import java.util.ArrayList;

/**
 * The in-app player screen, parent of the up-next list (UpNextFragment). Only what the up-next
 * list and the cast screen use is here so far; the player screen itself is completed by its own
 * issue (playback).
 */
public class VideoPlayerFragment extends Fragment {

    /**
     * The view snackbars of the child pages are shown on: this screen's root view (null before it
     * has a view).
     */
    public View buildShareUrl() {
        return getView();
    }

    /**
     * What the player hands its up-next list when it opens: whether it plays on by itself
     * (autoplay), the episodes it already has, and whether that list is complete.
     */
    public static class EpisodeState {
        private final boolean autoPlay;
        private final ArrayList<EpisodeBean> episodes;
        private final boolean expanded;

        public EpisodeState(boolean autoPlay, ArrayList<EpisodeBean> episodes, boolean expanded) {
            this.autoPlay = autoPlay;
            this.episodes = episodes;
            this.expanded = expanded;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public ArrayList<EpisodeBean> getEpisodes() {
            return episodes;
        }

        /** True when the episode list holds every page (no further page to load). */
        public boolean isExpanded() {
            return expanded;
        }
    }
}
