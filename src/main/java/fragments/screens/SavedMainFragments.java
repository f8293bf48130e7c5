package fragments.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;

import unnamed.ActivityCallbacks;
import utilities.AppUtils;

/**
 * The host's Saved tab: one row each for the watchlist and the followed
 * channels (the liked episodes join once SavedEpisodeListFragment compiles). The rows report to
 * it (ActivityCallbacks); a change made in one row, a return from
 * sign-in or a return to the tab reloads them all.
 */
public class SavedMainFragments extends Fragment implements ActivityCallbacks, MainActivity.TabRefreshable {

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
        getChildFragmentManager().beginTransaction()
                .replace(R.id.saved_watchlist, WatchlistEpisodeFragment.newInstance(getString(R.string.watchlist_my_watchlist)))
                .replace(R.id.saved_likes, SavedEpisodeListFragment.newInstance(getString(R.string.my_likes)))
                .replace(R.id.saved_following, FollowingFragment.newInstanceWithTitle(getString(R.string.saved_following)))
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

    @Override
    public void onItemRemoved(int itemPosition) {
        getView().post(this::refreshOnReturn);
    }

    /** A row finished loading (its code: 103 watchlist, 104 following, ...). */
    @Override
    public void onPageChanged(int adapterPosition, int i) {
    }

    /** A row is empty or failed (111 watchlist, 114 following, ...): it shows its own empty state. */
    @Override
    public void onPageSelected(int pageNumber) {
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
