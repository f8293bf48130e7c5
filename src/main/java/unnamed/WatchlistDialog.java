package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

/**
 * Asks before the episode of a screen leaves the watchlist; Yes tells the screen (its target fragment or the activity,
 * a WatchlistDialogListener) to toggle it.
 */
public class WatchlistDialog extends DialogFragment {

    public interface WatchlistDialogListener {
        void onWatchlistClicked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.global_remove_this_video_from_my_watchlist)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    if (getTargetFragment() instanceof WatchlistDialogListener) {
                        ((WatchlistDialogListener) getTargetFragment()).onWatchlistClicked();
                    } else if (getActivity() instanceof WatchlistDialogListener) {
                        ((WatchlistDialogListener) getActivity()).onWatchlistClicked();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
    }
}
