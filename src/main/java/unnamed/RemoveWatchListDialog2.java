/*
 * Asks the user to confirm removing a saved video from their watchlist and reports a confirmed
 * removal to the target fragment. newInstance stores the item and its list position in the
 * arguments. onAttach casts the target fragment to RemoveListener, so the caller must set a target
 * fragment that implements it before showing the dialog. onCreateView makes the no button simply
 * dismiss and the yes button call onRemove and then dismiss. onStart then dims the screen behind
 * the dialog and sets its size.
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

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

public class RemoveWatchListDialog2 extends androidx.fragment.app.DialogFragment {

    TextView cancelButton;
    TextView okButton;
    public interface RemoveListener{
        void onRemove(FeedItem item, int position, boolean isCalledFromDrawer);
    }
    RemoveListener listener;

    public static RemoveWatchListDialog2 newInstance(FeedItem savedVideo, int position) {
        RemoveWatchListDialog2  frag = new RemoveWatchListDialog2 ();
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
            // If the target does not implement RemoveListener, the cast fails here at attach time
            // rather than later when yes is tapped. The rethrown message names the context, not
            // the target fragment.
            listener = (RemoveListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement RemoveWatchListDialogInMyDownloadPageListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_video, null);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        FeedItem video = getArguments().getParcelable("saved_video");
        int position = getArguments().getInt("position");

        TextView messageTxt = view.findViewById(R.id.message);
        messageTxt.setText(getString(R.string.global_remove_this_video_from_my_watchlist));

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.global_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveWatchListDialog2.this.dismiss();
            }
        });
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setText(getString(R.string.global_yes_remove));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog always passes false for isCalledFromDrawer. The listener is called
                // before dismiss, so it receives the item and position read from the arguments.
                listener.onRemove(video, position, false);
                RemoveWatchListDialog2.this.dismiss();
            }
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
        // The width is 260dp converted to pixels for the device density, and the height wraps the
        // content. A dimAmount of 0.7 darkens the screen behind the dialog.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260.0F), WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
