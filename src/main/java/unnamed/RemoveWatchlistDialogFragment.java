/*
 * Confirmation dialog for removing an entry from the watchlist. The entry bean and its list
 * position travel in the arguments. When the user taps yes, both are handed to the target fragment
 * through OnRemoveListener, and then the dialog closes. The target fragment has to be set before
 * the dialog attaches.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import customobjects.responces.ContinueWatchEpisodeBean;

import utilities.AppUtils;

public class RemoveWatchlistDialogFragment extends DialogFragment {

    TextView yesButton;
    /**
     * Taken from the target fragment in onAttach, not from the host activity.
     */
    OnRemoveListener listener;
    TextView noButton;

    public static RemoveWatchlistDialogFragment newInstance(ContinueWatchEpisodeBean bean, int pos) {
        RemoveWatchlistDialogFragment fragment = new RemoveWatchlistDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("WATCH_LIST_BEAN", bean);
        bundle.putInt("position", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A target that does not implement OnRemoveListener throws at attach time; a null
            // target casts to null without error.
            listener = (OnRemoveListener) getTargetFragment();
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement RemoveWatchListDialogInMyWatchListPageListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated without a parent, so onStart sets the window size.
        View v = inflater.inflate(R.layout.dialog_remove_video, null);
        Window win = getDialog().getWindow();
        // Has to run before DialogFragment sets the content view, which happens after onCreateView
        // returns.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        final ContinueWatchEpisodeBean bean = getArguments().getParcelable("WATCH_LIST_BEAN");
        // Returns the value passed to newInstance, or 0 if the key is absent.
        final int position = getArguments().getInt("position");

        TextView title = v.findViewById(R.id.message);
        title.setText(getString(R.string.global_remove_this_video_from_my_watchlist));

        noButton = v.findViewById(R.id.btn_cancel);
        noButton.setText(getString(R.string.global_no));
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        yesButton = v.findViewById(R.id.btn_ok);
        yesButton.setText(getString(R.string.global_yes_remove));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so the target updates its list while the
                // dialog is still attached.
                listener.onRemove(bean, position, false);
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The width is fixed at dpToPx(260) and the height wraps the content; the dim of 0.7 is
        // set on the window's own attributes object.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * This dialog always passes comingFromAd as false.
     */
    public interface OnRemoveListener {
        void onRemove(ContinueWatchEpisodeBean bean, int position, boolean comingFromAd);
    }

}
