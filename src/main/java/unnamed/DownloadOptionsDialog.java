/*
 * Shows a dialog listing download qualities and reports the user's pick. newInstance stores the
 * renditions in the arguments under "related_items", and onCreateView reads them back from there.
 * onAttach picks the listener before any view exists. onCreateView builds one row per rendition,
 * preselects a default, and wires OK so that it hands the chosen rendition to that listener.
 * onStart then dims the screen behind the dialog and sizes its window.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;
import java.util.List;

import customobjects.RelatedItem;
import utilities.AppUtils;

/**
 * The download quality picker of the older player screens: lists the downloadable renditions
 * given to newInstance and, on OK, asks its DownloadOptionsListener (the target fragment, else the
 * host activity) to download the chosen one.
 */
public class DownloadOptionsDialog extends DialogFragment {

    public interface DownloadOptionsListener {
        /** item is the chosen rendition, resolution its height as text, e.g. "720". */
        void startDownload(RelatedItem item, String resolution);
    }

    /**
     * Filled from the arguments in onCreateView. The indexes kept in selectedIndex point into this
     * list.
     */
    private ArrayList<RelatedItem> items;
    private DownloadOptionsListener listener;
    private ListView listView;
    /**
     * -1 means no rendition is chosen yet. With -1, OK shows a toast instead of starting a
     * download.
     */
    private int selectedIndex = -1;

    public static DownloadOptionsDialog newInstance(ArrayList<RelatedItem> items) {
        DownloadOptionsDialog dialog = new DownloadOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("related_items", items);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A target fragment wins over the activity and is cast without a check, so a target that
        // lacks the interface throws ClassCastException here. If there is no target and the
        // activity lacks the interface, listener stays null and OK only dismisses.
        listener = (DownloadOptionsListener) (getTargetFragment() != null ? getTargetFragment()
                : context instanceof DownloadOptionsListener ? context : null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_download_video, null);
        getDialog().setCanceledOnTouchOutside(true);
        // Window features must be requested before the dialog's content is set, so this has to
        // happen here rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        items = getArguments().getParcelableArrayList("related_items");
        // Each row shows the quality followed by the file size, e.g. "720 p   45.2 MB".
        List<String[]> rows = new ArrayList<>();
        for (RelatedItem item : items) {
            // QualityAdapter gets each row as {size, resolution + " p"}, for example {"45.2 MB",
            // "720 p"}.
            rows.add(new String[]{item.getFileSize(), item.getResolution() + " p"});
        }
        listView = rootView.findViewById(R.id.listview);
        listView.setAdapter(new QualityAdapter(getActivity(), rows, true));
        listView.setOnItemClickListener((parent, view, position, id) -> selectItem(position));
        // As in the other download pickers: the second rendition when there are two or more.
        if (!items.isEmpty()) {
            // Three renditions preselect index 1 and one rendition preselects index 0. An empty
            // list preselects nothing, so OK will show the toast.
            selectItem(items.size() >= 2 ? 1 : 0);
        }

        TextView cancel = rootView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(view -> dismiss());

        TextView ok = rootView.findViewById(R.id.btn_ok);
        ok.setOnClickListener(view -> {
            if (selectedIndex < 0) {
                Toast msg = Toast.makeText(getActivity(), R.string.download_select_video_quality, Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                msg.show();
            } else {
                RelatedItem item = items.get(selectedIndex);
                if (listener != null) {
                    // A resolution of 720 is passed on as "720".
                    listener.startDownload(item, String.valueOf(item.getResolution()));
                }
                // The dialog dismisses even when listener is null, so in that case the choice is
                // dropped.
                dismiss();
            }
        });
        return rootView;
    }

    private void selectItem(int position) {
        // Keeps the list's checked row and selectedIndex in step, since OK reads only
        // selectedIndex.
        listView.setItemChecked(position, true);
        selectedIndex = position;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The window is 260 dp wide (converted to pixels), and its height wraps the content. The
        // 0.7 dim with FLAG_DIM_BEHIND darkens the screen behind it.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
