/*
 * Yes/no dialog that confirms removing an item from the watch list. newInstance stores the item,
 * its position and a tag name in the arguments, and onCreateView reads them back to wire up the
 * buttons. The listener comes from the target fragment in onAttach. The yes button passes the
 * item, the position, the tag and a fixed false undo flag to the listener, then dismisses; the no
 * button only dismisses.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

public class RemoveWatchListDialog extends DialogFragment {

    TextView cancelButton, okButton;

    public interface RemoveWatchListDialogListener {
        void onRemoveConfirmed(Object item, int position, boolean undoAllowed, String tagName);
    }

    RemoveWatchListDialogListener listener;

    public RemoveWatchListDialog() {
    }

    public static RemoveWatchListDialog newInstance(Object item, int position, String tag_name) {
        RemoveWatchListDialog instance = new RemoveWatchListDialog();

        Bundle b = new Bundle();
        // The item must be Parcelable, otherwise this cast throws ClassCastException.
        b.putParcelable("WATCH_LIST_BEAN", (Parcelable) item);
        b.putInt("position", position);
        b.putString("tag_name",tag_name);
        instance.setArguments(b);

        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // getTargetFragment returns null when no target was set, and casting null succeeds, so
            // the listener can be null here.
            listener = (RemoveWatchListDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement RemoveWatchListDialogInMyWatchListPageListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_remove_video, null);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Without arguments, neither button gets text or a click handler, and the layout's
        // defaults are shown.
        if (getArguments()!=null) {
            final Object item = getArguments().getParcelable("WATCH_LIST_BEAN");
            final int position = getArguments().getInt("position");
            // Falls back to an empty tag when the key is absent.
            String tag_name = "";
            if(getArguments().containsKey("tag_name")) {
                tag_name = getArguments().getString("tag_name");
            }
            // tag_name is reassigned above, so it is copied into a final local that the click
            // listener can capture.
            final String sourcePage = tag_name;

            TextView messageView = (TextView) rootView.findViewById(R.id.message);
            messageView.setText(getString(R.string.global_remove_this_video_from_my_watchlist));

            cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
            cancelButton.setText(getString(R.string.global_no));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            okButton = (TextView) rootView.findViewById(R.id.btn_ok);
            okButton.setText(getString(R.string.global_yes_remove));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo is always reported as not allowed from this dialog.
                    listener.onRemoveConfirmed(item, position, false, sourcePage);
                    dismiss();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dims what lies behind the dialog to 70% and fixes its width at 260 dp converted to
        // pixels, while the height wraps the content.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();

        // dim the background
        layoutParams.dimAmount = 0.7f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // set the dialog's size
        window.setLayout((int)AppUtils.dpToPx(getActivity(),260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
