/*
 * Shows a dialog with one row per download source, each giving the resolution and size, and
 * reports the chosen row to the target fragment through DownloadListener. newInstance packs the
 * sources, the saved video and the caller's item position into the arguments. onAttach fetches the
 * listener, and onCreateView builds the list, preselects a row and wires Cancel and OK. The
 * selected row index is kept in selectedPosition, and OK hands that index back.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenex.tvfplay.R;

import java.util.ArrayList;

public class DownloadVideoFragment extends androidx.fragment.app.DialogFragment {

    ListView listView;
    DownloadListener listener;

    /**
     * -1 means no row is chosen; OK shows a toast instead of proceeding while the field holds this
     * value.
     */
    int selectedPosition = -1;

    /**
     * Keeps the list's checked row and selectedPosition in step. OK reads only the field, so every
     * selection goes through here.
     */
    private void selectItem(int position) {
        listView.setItemChecked(position, true);
        selectedPosition = position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the target fragment, not the activity. The caller has to set a
            // target that implements DownloadListener before showing this dialog; a target of any
            // other type fails the cast here.
            listener = (DownloadListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DownloadVideoFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_video, null);
        getDialog().setCanceledOnTouchOutside(true);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // These keys must match the ones newInstance writes.
        final ArrayList<VideoSource> sources = getArguments().getParcelableArrayList("video_sources");
        final FeedItem savedVideo = getArguments().getParcelable("saved_video");
        final int itemPosition = getArguments().getInt("item_position");

        // One row per source, its whole text in the quality column: {no detail, "720p (45 MB)"}.
        ArrayList<String[]> strings = new ArrayList<>();
        if(sources!=null){
            for (int i = 0; i < sources.size(); i++)
                strings.add(new String[]{"", sources.get(i).getResolution() + "p (" + sources.get(i).getSize() + ")"});
        }
        setCancelable(true);

        // Row 1 is preselected by default and drops to row 0 when there are fewer than two
        // sources. Example: three sources check the second row, one source checks the first.
        Integer selected = 1;
        if(sources!=null) {
            if (sources.size() < 2)
                selected = 0;
        }

        QualityAdapter qualityAdapter = new QualityAdapter(getActivity(), strings, false);
        listView = view.findViewById(R.id.listview);
        listView.setAdapter(qualityAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectItem(position);
            }
        });
        selectItem(selected);

        TextView cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView ok = view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition == -1) {
                    Toast toast = Toast.makeText(getActivity(), R.string.download_select_video_quality, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } else {
                    // Passes the chosen row index as the quality argument along with the whole
                    // source list, so the listener can index the list with it.
                    listener.onVideoQualitySelected(sources, savedVideo,selectedPosition, itemPosition);
                    dismiss();
                }
            }
        });
        return view;
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they are still there when the
     * system recreates the fragment.
     */
    public static DownloadVideoFragment newInstance(ArrayList<VideoSource> sources, FeedItem savedVideo, int itemPosition) {
        DownloadVideoFragment fragment = new DownloadVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("video_sources", sources);
        bundle.putParcelable("saved_video", savedVideo);
        bundle.putInt("item_position", itemPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface DownloadListener {
        void onVideoQualitySelected(ArrayList<VideoSource> sources, FeedItem newVideo,int quality, int itemPosition);
    }

}
