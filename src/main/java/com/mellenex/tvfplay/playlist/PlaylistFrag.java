package com.mellenex.tvfplay.playlist;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import unnamed.LocalBroadcaster;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

/**
 * The parent of the series' season pages (PlaylistSeasonFragment): the pages make their requests
 * through its service and send their episode updates to the app through it.
 */
public class PlaylistFrag extends Fragment {

    /** Set when attached, before the season pages (its children) attach. */
    public ApiService apiService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
    }

    /** Sends a page's update (liked, watchlisted…) to the screens listening in the app. */
    public void forwardBroadcast(Intent intent) {
        LocalBroadcaster.getInstance(requireContext()).sendBroadcast(intent);
    }
}
