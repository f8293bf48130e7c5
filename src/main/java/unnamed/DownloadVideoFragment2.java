/*
 * A dialog that lists a video's sources as label and resolution rows, lets the user pick one, and
 * passes the choice to a listener. The newInstance factories put every input into the argument
 * bundle. onAttach gets the listener from the target fragment. onCreateView builds the rows from
 * the bundle, preselects a default row and wires the two buttons. OK sends the chosen source,
 * together with the bundle's position, object and tag, back through the listener. onStart dims the
 * background and fixes the window width.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadVideoFragment2 extends DialogFragment {

    ListView listView;
    DownloadVideoListener listener;
    /**
     * Stays null until a row is chosen; while it is null, OK shows a toast instead of reporting.
     */
    Integer selectedPosition = null;

    /**
     * Keeps the list's checked row and the field in step, so OK reads the same row the user sees
     * checked.
     */
    private void selectItem(int position) {
        listView.setItemChecked(position, true);
        selectedPosition = position;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The listener comes from the target fragment set by the caller, not from the hosting
        // activity. A target of another type rethrows, with the activity's text in the message.
        try {
            listener = (DownloadVideoListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DownloadVideoFragmentListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_video_session_fragment, null);

        getDialog().setCanceledOnTouchOutside(true);
        // Requested here, before the dialog's content view is set, as Android requires for window
        // features.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        boolean oneSource;
        String[] resources;
        ArrayList<VideoSource> videoSources = getArguments().getParcelableArrayList("video_sources");
        // getInt yields 0 when the key is absent.
        final Integer position = getArguments().getInt("position");
        final Object videoObject = getArguments().getParcelable("video_object");
        final List<String[]> data = new ArrayList<>();
        if (videoSources != null) {
            // Each source becomes one row in the same order, so row index i is also index i into
            // videoSources. For example, resolution 720 shows as "720 p".
            for (int i = 0; i < videoSources.size(); i++) {
                resources = new String[2];
                resources[0] = videoSources.get(i).getLabel();
                resources[1] = videoSources.get(i).getResolution() + " p";
                data.add(resources);
            }
        }
        setCancelable(true);

        // A null list is not counted as single-source, so it gets initial position 1, as lists of
        // two or more do.
        oneSource = videoSources != null && videoSources.size() < 2;
        // With one source, or an empty list, the initial position is row 0; with three sources,
        // row 1, the second row. A position with no row is not preselected.
        Integer initialPosition = oneSource ? 0 : 1;

        QualityAdapter adapter = new QualityAdapter(getActivity(), data, true);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                selectItem(position);
            }
        });

        if (initialPosition < data.size()) {
            selectItem(initialPosition);
        }

        TextView btn = (TextView) view.findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn = (TextView) view.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK does nothing but warn until a row is selected, so the dialog stays open.
                if (selectedPosition == null) {
                    Toast toast = Toast.makeText(getActivity(), R.string.download_select_video_quality,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    return;
                }
                // Defaults to an empty tag for dialogs built by newInstanceWithoutTag, which omit
                // the key. newInstance with a null tag stores the key, so null is passed on.
                String tagName = "";
                if (getArguments().containsKey("tag_name")) {
                    tagName = getArguments().getString("tag_name");
                }
                // The row index is used directly on videoSources, which relies on the one-to-one
                // row order built above.
                listener.onDownloadRequested(videoSources.get(selectedPosition), position, videoObject, tagName);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims what lies behind the dialog to 70 percent.
        windowParams.dimAmount = 0.7f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Fixes the width at 260 dp, converted to pixels. The height wraps the content.
        final int width = (int) AppUtils.dpToPx(getActivity(), 260.0f);
        window.setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface DownloadVideoListener {
        void onDownloadRequested(VideoSource videoSource, int position, Object videoObject, String tagName);
    }

    /**
     * videoObject is cast to Parcelable when it is stored, so any other type throws
     * ClassCastException here.
     */
    public static DownloadVideoFragment2 newInstance(ArrayList<VideoSource> videoSources, int position, Object videoObject, String tagName) {
        DownloadVideoFragment2 fragment = new DownloadVideoFragment2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("video_sources", videoSources);
        args.putInt("position", position);
        args.putString("tag_name", tagName);
        args.putParcelable("video_object", (Parcelable) videoObject);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves out tag_name, so OK reports an empty tag.
     */
    public static DownloadVideoFragment2 newInstanceWithoutTag(ArrayList<VideoSource> videoSources, int position, Object videoObject) {
        DownloadVideoFragment2 fragment = new DownloadVideoFragment2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("video_sources", videoSources);
        args.putInt("position", position);
        args.putParcelable("video_object", (Parcelable) videoObject);
        fragment.setArguments(args);
        return fragment;
    }
}
