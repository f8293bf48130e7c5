/*
 * Shows a dialog listing video sources as rows of resolution and height, and reports the chosen
 * source to the target fragment. newInstance stores the list in the arguments, and onAttach takes
 * the listener from the target fragment. onCreateView builds the rows, preselects a default row
 * and wires the buttons. Row clicks and the OK button share selectedIndex, and every dismissal
 * ends in onDismissed.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;
import java.util.List;

import utilities.AppUtils;

public class DownloadQualityDialog2 extends DialogFragment {
    private ListView listView;
    private Context context;
    /**
     * Null means no row is chosen. Only selectItem sets it, and onCreateView calls selectItem with
     * the default row.
     */
    private Integer selectedIndex = null;


    public static DownloadQualityDialog2 newInstance(ArrayList<VideoSource> list) {
        DownloadQualityDialog2 frag = new DownloadQualityDialog2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("video_sources", list);
        frag.setArguments(args);
        return frag;
    }

    private DownloadListener listener;

    public interface DownloadListener {
        void onQualitySelected(VideoSource source, String resolution);
        void onDismissed();
    }

    /**
     * Keeps the list's checked row and selectedIndex in step, so the OK button reads the same row
     * the user sees checked.
     */
    private void selectItem(int position) {
        listView.setItemChecked(position, true);
        selectedIndex = position;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The target fragment is cast to DownloadListener, so a target that does not implement it
        // throws ClassCastException here. Without a target, listener stays null.
        listener = (DownloadListener) getTargetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_download_video, null);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ArrayList<VideoSource> list = (getArguments().getParcelableArrayList("video_sources"));
        Integer lastIdPosition = getArguments().getInt("position");


        List<String[]> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each row is {resolution, height + " p"}; for example, a height of 720 gives "720 p".
            items.add(new String[]{list.get(i).getResolution(), list.get(i).getHeight() + " p"});
        }
        int DEFAULT_POSITION = 0;
        setCancelable(true);

        // With three sources the default is index 1, the second row. With one source it is index
        // 0.
        DEFAULT_POSITION = list.size() >= 2 ? 1 : 0;

        QualityAdapter adapter = new QualityAdapter(getActivity(), items, true);
        listView = rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            selectItem(i);
        });
        selectItem(DEFAULT_POSITION);

        TextView cancel = rootView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(view -> {
            this.dismiss();
        });

        TextView ok = rootView.findViewById(R.id.btn_ok);
        ok.setOnClickListener(view -> {
            // With no row chosen, a toast at the top of the screen asks for a quality and the
            // dialog stays open.
            if (selectedIndex == null) {
                // not valid selection!
                Toast msg = Toast.makeText(getActivity(), R.string.download_select_video_quality, Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                msg.show();
            } else {
                // Passes the chosen source and its resolution, then dismisses, which also triggers
                // onDismissed through onDismiss.
                listener.onQualitySelected(list.get(selectedIndex), list.get(selectedIndex).getResolution());
                this.dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal: after OK, after cancel and after a tap outside.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.70f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The width is a fixed 260 dp, converted with the context saved in onAttach, and the
        // height wraps the content. The area behind is dimmed at 70%.
        final int dialogWidth = (int) AppUtils.dpToPx(context, 260);
        final int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(dialogWidth, dialogHeight);
    }
}
