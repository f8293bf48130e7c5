/*
 * newInstance copies the sources into an ArrayList in the arguments, next to the episode.
 * onCreateView builds one QualityAdapter row per source, records the tapped row in selectedIndex,
 * and on OK hands that source to deliver. deliver then picks a callback by the target fragment's
 * interface and the episode's runtime class.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.watchlist.Watchlist;

import customobjects.responces.ContinueWatchEpisodeBean;
import customobjects.responces.channeldetails.StandaloneEpisodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the download quality of one episode (a watchlist, continue-watching or
 * standalone episode) and hands the chosen source back to the target fragment.
 */
public class QualityPickerDialog extends DialogFragment {

    /** Target fragments that take the choice by the episode's kind. */
    public interface Listener {
        void onContinueWatchEpisode(VideoSource selectedSource, ContinueWatchEpisodeBean selectedEpisode, String selectedQuality);

        void onStandaloneEpisode(VideoSource selectedSource, StandaloneEpisodeBean selectedEpisode, String selectedQuality);

        void startDownload(VideoSource selectedSource, Watchlist selectedEpisode, String selectedQuality);
    }

    /** The same, for the liked-episodes page. */
    public interface DownloadProvider extends DownloadHost {
        void onItemSelected(int type);

        void onWatchlistChanged(VideoSource selectedSource, Watchlist data, String closeDialog);

        void onContinueWatchSelected(VideoSource selectedSource, ContinueWatchEpisodeBean data, String closeDialog);

        void onDownloadRequested(VideoSource selectedQuality, StandaloneEpisodeBean bean, String closedBy);
    }

    /**
     * Boxed so that null can mean there is nothing to deliver. Only an empty source list leaves it
     * null, and OK then shows a toast and keeps the dialog open.
     */
    private Integer selectedIndex;

    public static QualityPickerDialog newInstance(List<VideoSource> sources, Parcelable episode) {
        QualityPickerDialog dialog = new QualityPickerDialog();
        Bundle args = new Bundle();
        // Copied because the Bundle takes only an ArrayList; the caller's list object is not kept
        // in the arguments.
        args.putParcelableArrayList("video_sources", new ArrayList<>(sources));
        args.putParcelable("episode", episode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_video_session_fragment, null);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final ArrayList<VideoSource> sources = getArguments().getParcelableArrayList("video_sources");
        final Parcelable episode = getArguments().getParcelable("episode");
        List<String[]> rows = new ArrayList<>();
        for (VideoSource source : sources) {
            // Rows are {detail, text} for QualityAdapter: getResolution is the detail, shown after
            // the quality text. A source of quality 720 shows "720 p" followed by its resolution
            // string.
            rows.add(new String[]{source.getResolution(), source.getQuality() + " p"});
        }
        ListView list = view.findViewById(R.id.listview);
        list.setAdapter(new QualityAdapter(getActivity(), rows, true));
        // A tap only records the position; nothing is delivered until OK is pressed.
        list.setOnItemClickListener((parent, row, position, id) -> selectedIndex = position);
        // With two or more sources the second is preselected, as in the other quality dialogs.
        selectedIndex = sources.isEmpty() ? null : sources.size() < 2 ? 0 : 1;
        ((TextView) view.findViewById(R.id.btn_cancel)).setOnClickListener(v -> dismiss());
        ((TextView) view.findViewById(R.id.btn_ok)).setOnClickListener(v -> {
            if (selectedIndex == null) {
                Toast.makeText(getActivity(), R.string.download_select_video_quality, Toast.LENGTH_SHORT).show();
                return;
            }
            // Row positions come from the same sources list the rows were built from, so the index
            // maps one to one onto a source.
            deliver(sources.get(selectedIndex), episode);
            dismiss();
        });
        return view;
    }

    private void deliver(VideoSource source, Parcelable episode) {
        // The quality string passed on is the source's resolution, the same value shown as the
        // row's detail, not the "p" label.
        String quality = source.getResolution();
        Object target = getTargetFragment();
        // Listener is checked first, so a target that implements both interfaces hears only
        // Listener. A target of neither type, or an episode of none of the three classes, gets no
        // call, and the dialog still closes after OK.
        if (target instanceof Listener) {
            Listener listener = (Listener) target;
            if (episode instanceof Watchlist) listener.startDownload(source, (Watchlist) episode, quality);
            else if (episode instanceof ContinueWatchEpisodeBean) listener.onContinueWatchEpisode(source, (ContinueWatchEpisodeBean) episode, quality);
            else if (episode instanceof StandaloneEpisodeBean) listener.onStandaloneEpisode(source, (StandaloneEpisodeBean) episode, quality);
        } else if (target instanceof DownloadProvider) {
            DownloadProvider provider = (DownloadProvider) target;
            // Each DownloadProvider callback matches one episode kind: Watchlist goes to
            // onWatchlistChanged, continue-watch to onContinueWatchSelected and standalone to
            // onDownloadRequested. Each gets the quality string as its third argument.
            if (episode instanceof Watchlist) provider.onWatchlistChanged(source, (Watchlist) episode, quality);
            else if (episode instanceof ContinueWatchEpisodeBean) provider.onContinueWatchSelected(source, (ContinueWatchEpisodeBean) episode, quality);
            else if (episode instanceof StandaloneEpisodeBean) provider.onDownloadRequested(source, (StandaloneEpisodeBean) episode, quality);
        }
    }
}
