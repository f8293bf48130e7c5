/*
 * newInstance turns each RelatedItem into a label and stores only the labels and the checked
 * position, so the dialog never holds the items. onAttach resolves the listener, onCreateView
 * shows the labels through QualityAdapter with empty details, and onStart dims and sizes the
 * window. A pick calls onResolutionSelected and then dismiss, whose onDismiss calls
 * onPanelDismissed, so a pick yields both callbacks in that order.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;
import java.util.List;

import customobjects.RelatedItem;
import utilities.AppUtils;

/**
 * The playback quality picker of the older player screens: lists the renditions given to
 * newInstance ("Auto" for the entry of resolution -1, else e.g. "720p"), checks the one at the
 * selected position and reports the pick, then the dismissal, to its ResolutionListener (the
 * target fragment, else the host activity).
 */
public class ResolutionDialog extends DialogFragment {

    public interface ResolutionListener {
        /** position in the list given to newInstance and its label, e.g. "720p" or "Auto". */
        void onResolutionSelected(int position, String resolution);

        /** Every dismissal, after a pick as well as on cancel. */
        void onPanelDismissed();
    }

    private ResolutionListener listener;

    public static ResolutionDialog newInstance(ArrayList<RelatedItem> resolutions, int selectedPosition) {
        ResolutionDialog dialog = new ResolutionDialog();
        ArrayList<String> labels = new ArrayList<>();
        for (RelatedItem item : resolutions) {
            Integer resolution = item.getResolution();
            // A null resolution is labelled Auto as well, like -1; items of 480 and -1 give "480p"
            // and "Auto".
            labels.add(resolution == null || resolution == -1 ? "Auto" : resolution + "p");
        }
        Bundle args = new Bundle();
        args.putStringArrayList("resolutions", labels);
        args.putInt("selected_position", selectedPosition);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A target fragment wins even when the activity is a listener, and it is cast without a
        // check, so a target that is not a ResolutionListener throws ClassCastException here. With
        // neither, listener stays null and a pick only dismisses.
        listener = (ResolutionListener) (getTargetFragment() != null ? getTargetFragment()
                : context instanceof ResolutionListener ? context : null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_change_video_quality, null);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final ArrayList<String> labels = getArguments().getStringArrayList("resolutions");
        List<String[]> rows = new ArrayList<>();
        for (String label : labels) {
            // Empty detail and showDetail false, so each row shows its label alone.
            rows.add(new String[]{"", label});
        }
        ListView listView = rootView.findViewById(R.id.listview);
        listView.setAdapter(new QualityAdapter(getActivity(), rows, false));
        // Labels keep the order of the items given to newInstance, so the checked and reported
        // positions index the caller's list directly.
        listView.setItemChecked(getArguments().getInt("selected_position"), true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onResolutionSelected(position, labels.get(position));
            }
            dismiss();
        });

        TextView cancel = rootView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(view -> dismiss());
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // onDismiss also runs after touch-outside and cancel, so this call does not tell a
            // pick from a cancel.
            listener.onPanelDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The width is a fixed 260dp turned into pixels; the height wraps the list.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
