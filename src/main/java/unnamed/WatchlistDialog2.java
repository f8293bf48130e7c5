package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

/**
 * Asks before an episode leaves the watchlist. "Yes, remove" tells the target fragment, which
 * must be a {@link WatchlistListener}, to remove it; cancel leaves the watchlist as it is.
 */
public class WatchlistDialog2 extends DialogFragment {

    /** Told to change an episode's watchlist state, at its row position in the list. */
    public interface WatchlistListener {
        void updateWatchlist(int seasonId, int episodeId, boolean isAddToWatchList, int pos);
    }

    public WatchlistDialog2() {
    }

    /**
     * Values go into the arguments Bundle so they survive the fragment being recreated.
     */
    public static WatchlistDialog2 newInstance(int seasonId, int episodeId, int position) {
        WatchlistDialog2 dialog = new WatchlistDialog2();
        Bundle args = new Bundle();
        args.putInt("season_id", seasonId);
        args.putInt("episode_id", episodeId);
        args.putInt("position", position);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int seasonId = requireArguments().getInt("season_id");
        final int episodeId = requireArguments().getInt("episode_id");
        final int position = requireArguments().getInt("position");
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.global_remove_this_video_from_my_watchlist)
                .setPositiveButton(R.string.global_yes_remove, (dialog, which) -> {
                    if (getTargetFragment() instanceof WatchlistListener) {
                        ((WatchlistListener) getTargetFragment()).updateWatchlist(seasonId, episodeId, false, position);
                    }
                })
                .setNegativeButton(R.string.global_cancel, null)
                .create();
    }
}
