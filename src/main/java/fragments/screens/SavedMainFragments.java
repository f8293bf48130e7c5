package fragments.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;

import org.json.JSONObject;

import unnamed.ActivityCallbacks;
import unnamed.ApiClient;
import unnamed.ContinueWatchEpisodeListFragment;
import unnamed.EpisodeCategory;
import utilities.AppUtils;

/**
 * The host's Saved tab: one row each for continue watching, the watchlist, the liked episodes and
 * the followed channels, and the episodes downloaded (My downloads). The rows report to it (ActivityCallbacks); a change made in one row, a
 * return from sign-in or a return to the tab reloads them all. It loads the continue-watching
 * pages (the row asks for the next one through getApiClient, with this tab as the callback) and
 * keeps them, with the row's page count and scroll offset, so that the row is made anew with every
 * page loaded so far.
 */
public class SavedMainFragments extends Fragment implements ActivityCallbacks, MainActivity.TabRefreshable,
        ContinueWatchEpisodeListFragment.ContinueWatchEpisodeListFragmentListener, ApiClient.ApiCallback {

    private final ApiClient apiClient = new ApiClient();
    private EpisodeCategory continueWatching;
    private int continuePage = 1;
    private int continueOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            showPages();
        }
    }

    /** Puts fresh pages in the rows; each page loads its list when its view is made. */
    private void showPages() {
        continuePage = 1;
        continueOffset = 0;
        apiClient.execute(getActivity(), "https://api.exampleapp.example/v2", "/api/cont/watch/1/10", this, "continue_watch", null, "CONTINUE_WATCHING");
        getChildFragmentManager().beginTransaction()
                .replace(R.id.saved_watchlist, WatchlistEpisodeFragment.newInstance(getString(R.string.watchlist_my_watchlist)))
                .replace(R.id.saved_likes, SavedEpisodeListFragment.newInstance(getString(R.string.my_likes)))
                .replace(R.id.saved_following, FollowingFragment.newInstanceWithTitle(getString(R.string.saved_following)))
                .replace(R.id.saved_downloads, MyDownloadsEpisodeFragment.newInstance(getString(R.string.profile_my_downloads)))
                .commitNowAllowingStateLoss();
    }

    @Override
    public void refreshOnReturn() {
        if (isAdded() && getView() != null) {
            showPages();
        }
    }

    public void showSnackbar(String message) {
        if (getView() != null) {
            AppUtils.showSnackbar(getActivity(), getView(), message);
        }
    }

    @Override
    public void onRefresh() {
        refreshOnReturn();
    }

    /** A row's list changed (an item removed, liked or unliked): the other rows may show it too. */
    @Override
    public void onItemDeleted(int itemPosition) {
        getView().post(this::refreshOnReturn);
    }

    /** The continue-watching row asked for its page number itemPosition. */
    @Override
    public void onItemRemoved(int itemPosition) {
        continuePage = itemPosition;
    }

    @Override
    public CastSessionHelper getCastSessionHelper() {
        return CastSessionHelper.getInstance();
    }

    @Override
    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * A continue-watching page: the first one ("continue_watch") makes the row; a further one
     * ("continue_watch_api_load_more") is added to the pages kept, and the row is made anew at its
     * page count and scroll offset.
     */
    @Override
    public void onJsonResponse(JSONObject jsonResponse, String path, String requestId, Object userData, long timeTaken) {
        JSONObject data = jsonResponse.optJSONObject("data");
        if (data == null || !isAdded() || getView() == null) {
            return;
        }
        EpisodeCategory page = new Gson().fromJson(data.toString(), EpisodeCategory.class);
        Fragment row;
        if (requestId.equals("continue_watch_api_load_more") && continueWatching != null) {
            page.getEpisodes().addAll(0, continueWatching.getEpisodes());
            row = ContinueWatchEpisodeListFragment.newInstance(page, continuePage, continueOffset);
        } else {
            row = ContinueWatchEpisodeListFragment.newInstance(page);
        }
        continueWatching = page;
        getChildFragmentManager().beginTransaction().replace(R.id.saved_continue_watching, row).commitAllowingStateLoss();
    }

    @Override
    public void onError(String path, String requestId) {
    }

    /** A row finished loading (its code: 103 watchlist, 104 following, ...). */
    @Override
    public void onPageChanged(int visibility, int rowCode) {
    }

    /** A row is empty or failed (111 watchlist, 114 following, ...): it shows its own empty state. */
    @Override
    public void onPageSelected(int rowCode) {
    }

    /** The continue-watching row's horizontal scroll offset. */
    @Override
    public void onItemSelected(int position) {
        continueOffset = position;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
