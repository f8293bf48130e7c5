/*
 * Yes/no dialog confirming removal of a watchlist item; Yes hands the Watchlist and position
 * stored in its arguments to a listener and then dismisses, while No only dismisses. newInstance
 * packs both values into arguments, onAttach resolves the listener, onCreateView wires the buttons
 * and onStart dims and sizes the window.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.watchlist.Watchlist;

import utilities.AppUtils;

public class RemoveWatchlistDialog extends DialogFragment {

    public interface RemoveWatchlistListener {
        void onRemoveConfirmed(Watchlist watchlist, int position);
    }

    /**
     * Null when there is no target fragment and the host context does not implement the interface.
     */
    RemoveWatchlistListener listener;

    TextView okButton;
    TextView cancelButton;

    public static RemoveWatchlistDialog newInstance(Watchlist watchlist, int position) {
        RemoveWatchlistDialog frag = new RemoveWatchlistDialog();
        Bundle args = new Bundle();
        // Watchlist travels as a Parcelable and may be null, as in the episode-id overload, where
        // position holds the episode id.
        args.putParcelable("WATCH_LIST_BEAN", watchlist);
        args.putInt("position", position);
        frag.setArguments(args);
        return frag;
    }

    /** The older player screens: one episode by id; OK hands back (null, episodeId) to the host. */
    public static RemoveWatchlistDialog newInstance(int episodeId) {
        return newInstance(null, episodeId);
    }

    /**
     * The listener is the target fragment, which must implement RemoveWatchlistListener, or else
     * the host context when it implements it (the older player screens).
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A target fragment lacking the interface fails this cast and is rethrown with the
            // context in the message; a context lacking it just leaves listener null.
            listener = (RemoveWatchlistListener) (getTargetFragment() != null ? getTargetFragment()
                    : context instanceof RemoveWatchlistListener ? context : null);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RemoveWatchListDialogInMyWatchListPageListener");
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_video, null);
        // Expects to be shown as a dialog, since getDialog() and its window are used without null
        // checks.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Read once here and captured by the Yes handler, so taps deliver the values given to
        // newInstance.
        final Watchlist watchlist = getArguments().getParcelable("WATCH_LIST_BEAN");
        final int position = getArguments().getInt("position");

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(getString(R.string.global_remove_this_video_from_my_watchlist));

        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setText(getString(R.string.global_no));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton = (TextView) view.findViewById(R.id.btn_ok);
        okButton.setText(getString(R.string.global_yes_remove));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, while the dialog is still attached.
                listener.onRemoveConfirmed(watchlist, position);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start: dims behind at 0.7 and sets a 260 dp width with content height.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0.7f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setLayout((int) AppUtils.dpToPx(getActivity(), 260f), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
