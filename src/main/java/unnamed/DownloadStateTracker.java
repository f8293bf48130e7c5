/*
 * Asks before removing a saved download. newInstance packs the saved item and its list position
 * into the arguments. onAttach requires the host activity to implement DownloadStateListener.
 * onCreateView reads both values back, and "Yes" passes them unchanged to deleteVideo before
 * dismissing; the dialog itself deletes nothing.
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

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

/**
 * Asks before a saved download is deleted from the offline downloads list. "Yes" hands the item
 * and its row back to the host activity's DownloadStateListener.deleteVideo.
 */
public class DownloadStateTracker extends DialogFragment {

    /** Implemented by the screen that lists the saved downloads. */
    public interface DownloadStateListener {
        /**
         * position is the row index given to newInstance, so the host can remove that row from its
         * list.
         */
        void deleteVideo(FeedItem item, int position);

        void setSelectionMode(boolean enable);

        void onRefreshRequested();
    }

    private DownloadStateListener listener;

    public static DownloadStateTracker newInstance(FeedItem savedVideo, int position) {
        DownloadStateTracker frag = new DownloadStateTracker();
        Bundle args = new Bundle();
        args.putParcelable("saved_video", savedVideo);
        args.putInt("position", position);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DownloadStateListener) context;
        } catch (ClassCastException e) {
            // Fails at attach with the host named in the message, rather than later when "Yes" is
            // tapped.
            throw new ClassCastException(context + " must implement DownloadStateListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_video, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        FeedItem video = getArguments().getParcelable("saved_video");
        // A missing "position" reads as 0.
        int position = getArguments().getInt("position");

        TextView messageTxt = view.findViewById(R.id.message);
        messageTxt.setText(getString(R.string.download_remove_download_message));

        TextView cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.global_no);
        cancelButton.setOnClickListener(v -> dismiss());

        TextView okButton = view.findViewById(R.id.btn_ok);
        okButton.setText(getString(R.string.global_yes_remove));
        okButton.setOnClickListener(v -> {
            // The host does the removal; dismiss follows so the dialog closes after the call
            // returns.
            listener.deleteVideo(video, position);
            dismiss();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = .7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Same sizing as the other download dialogs: 260 dp wide, height wrapping the content,
        // with the screen behind dimmed.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260.0F), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
