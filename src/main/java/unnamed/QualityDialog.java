/*
 * newInstance puts the quality labels and the checked index into the fragment arguments. onAttach
 * binds the host activity as the listener. onCreateDialog builds a single-choice alert from those
 * arguments, and a tap on a row saves it, reports it and then closes the dialog, in that order.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;

/**
 * Picks the video quality in the settings. The chosen index is saved as "brightcove_resolution"
 * in the settings preferences and reported to the host activity's QualityListener.
 */
public class QualityDialog extends DialogFragment {

    /**
     * The host activity must implement this, since onAttach casts the context to it.
     */
    public interface QualityListener {
        /**
         * @param track whether the choice was the user's and should be logged
         */
        void selectQuality(int index, String quality, boolean track);
    }

    private QualityListener listener;

    public static QualityDialog newInstance(ArrayList<String> qualities, int selectedIndex) {
        QualityDialog frag = new QualityDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("qualities", qualities);
        args.putInt("selected_index", selectedIndex);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a QualityListener fails here, when the dialog attaches, rather than
        // later on a tap; the rethrown exception names the host.
        try {
            listener = (QualityListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement QualityDialog.QualityListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> qualities = getArguments().getStringArrayList("qualities");
        return new AlertDialog.Builder(requireActivity(), R.style.AlertStyledDialog)
                .setTitle(R.string.download_select_video_quality)
                .setSingleChoiceItems(qualities.toArray(new String[0]), getArguments().getInt("selected_index"),
                        (dialog, which) -> {
                            // which is the tapped row's position in qualities, so the saved int is
                            // a list index: tapping the third row saves 2.
                            requireActivity().getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE)
                                    .edit().putInt("brightcove_resolution", which).apply();
                            // track is always true here, because only a user tap reaches this
                            // line.
                            listener.selectQuality(which, qualities.get(which), true);
                            dismiss();
                        })
                .create();
    }
}
