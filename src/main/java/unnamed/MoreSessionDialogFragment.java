/*
 * Shows a small, dim-backed dialog of actions for one episode (like, watchlist, share and download
 * controls) and hands each choice back to the target fragment through MoreDialogListener, then
 * dismisses itself. newInstance packs a position and an EpisodeBean into the arguments.
 * onCreateView reads them, parses the episode's video-file JSON into VideoSource entries and then
 * binds the views, so readArguments has to run before bindViews. Which download controls appear
 * depends on the status reported by the listener's download controller, while pause and resume go
 * straight to DownloadActions.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenex.tvfplay.R;

import customobjects.responces.EpisodeBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.AppUtils;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class MoreSessionDialogFragment extends androidx.fragment.app.DialogFragment {
    private TextView likeView;
    private TextView watchlistView;
    private TextView resumePauseView;
    private TextView cancelView;
    private TextView downloadView;
    private TextView shareView;
    private LinearLayout downloadLayout;
    /**
     * Set in onAttach from the target fragment, not from the host activity.
     */
    MoreDialogListener listener;
    private DownloadManager downloadManager;
    /**
     * The episode's position as given to newInstance, passed back unchanged to toggleLike,
     * toggleWatchlist and startDownload.
     */
    private int position;
    EpisodeBean episode;
    /**
     * Filled by parseVideoFiles. An empty list keeps every download control hidden.
     */
    ArrayList<VideoSource> videoFiles;

    /**
     * Reads the saved state for the episode id, parsed as a long. It pauses on 901 and resumes on
     * 902 or 900, and any other state leaves the download untouched. finish() is still called on
     * the DownloadActions instance in every case.
     */
    private void toggleDownload(EpisodeBean episodeBean) {
        Long mId = Long.parseLong(episodeBean.getmId());
        int downloadState = DownloadPreferences.getInstance(getActivity()).getDownloadState(mId);
        DownloadActions downloadActions = DownloadActions.getInstance(getActivity());
        // Pause a running download, resume a paused or queued one
        if (downloadState == 901) {
            downloadActions.pauseDownload(mId, "SEASON_PAGE");
        } else if (downloadState == 902 || downloadState == 900)
            downloadActions.resumeDownload(mId, "SEASON_PAGE");
        downloadActions.finish();
    }

    /**
     * Expects the arguments written by newInstance under the same "position" and "EPISODE_BEAN"
     * keys, and an attached activity for the download service lookup.
     */
    private void readArguments() {
        position = getArguments().getInt("position");
        episode = getArguments().getParcelable("EPISODE_BEAN");
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Runs last because it reads the episode loaded just above.
        parseVideoFiles();
    }

    /**
     * Each array entry must hold height, size and src. Size is a numeric string that
     * AppUtils.formatFileSize turns into display text. Captions, when present as an array, are
     * kept as its JSON text, and otherwise as an empty string. A JSONException stops the loop but
     * keeps the entries already added, so a bad third entry yields a two-item list. A non-numeric
     * size raises NumberFormatException, which propagates to the caller.
     */
    private void parseVideoFiles() {
        try {
            // Created before parsing, so videoFiles is non-null even when the JSON is rejected.
            videoFiles = new ArrayList<>();
            JSONArray array = new JSONArray(episode.getEncryptedVideoFiles());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                String captions = obj.optJSONArray("captions") != null ? obj.optJSONArray("captions").toString() : "";
                videoFiles.add(new VideoSource(obj.getInt("height"),
                        AppUtils.formatFileSize(Long.parseLong(obj.getString("size"))),
                        obj.getString("src"),
                        captions));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener comes from getTargetFragment, not from the context. A null target casts
            // without error and leaves listener null.
            listener = (MoreDialogListener) getTargetFragment();
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement MoreDialogSessionFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_more_session_fragment, null);
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        // requestFeature has to be called before the window's content is set, which happens after
        // onCreateView returns, so it is done here rather than in onStart.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Must precede bindViews, which reads episode, videoFiles and downloadManager.
        readArguments();
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims what lies behind the dialog to 0.7, on a scale where 0 is no dimming and 1 is full.
        // The dimming only takes effect together with FLAG_DIM_BEHIND on the next line.
        windowParams.dimAmount = 0.7f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Fixes the width at 260 dp, converted to pixels, and lets the height follow the content.
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stores the arguments that readArguments later reads. onAttach takes the listener from the
     * target fragment, so callers set a target that implements MoreDialogListener.
     */
    public static MoreSessionDialogFragment newInstance(int position, EpisodeBean episode) {
        Bundle args = new Bundle();
        MoreSessionDialogFragment fragment = new MoreSessionDialogFragment();
        args.putInt("position", position);
        args.putParcelable("EPISODE_BEAN", episode);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        resumePauseView = rootView.findViewById(R.id.txt_resume_pause);
        cancelView = rootView.findViewById(R.id.txt_cancel);
        downloadLayout = rootView.findViewById(R.id.ll_download);
        likeView = rootView.findViewById(R.id.txt_like);
        downloadView = rootView.findViewById(R.id.txt_download);
        watchlistView = rootView.findViewById(R.id.txt_add_to_watchlist);
        shareView = rootView.findViewById(R.id.txt_share);
        int downloadStatus;
        // Download controls appear only when at least one video file parsed, the third-party
        // flag is "0" and a download controller exists. Otherwise all three are hidden.
        if (videoFiles != null && videoFiles.size() > 0 &&
                episode.getmThirdParty() != null && episode.getmThirdParty().equals("0") &&
                listener.getDownloadController() != null) {
            if (listener.getDownloadController() != null)
                listener.getDownloadController().open();
            // The status comes from the listener's controller after open(), looked up by the
            // episode id string and the system DownloadManager.
            downloadStatus = listener.getDownloadController().getDownloadStatus(downloadManager, episode.getmId());
            // 912 hides all three download controls. 901 and 902 hide the download row and show
            // the resume/pause text with a pause or resume label and icon, keeping cancel visible.
            // 900 leaves only cancel. 903 shows the row as a remove action. Any other status shows
            // the row as a download action. Example: for 902 the text reads resume, and tapping it
            // reaches toggleDownload, which resumes on 902.
            switch (downloadStatus) {
                case 912:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    break;
                case 901:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setText(R.string.download_pause_download);
                    // pause icon
                    resumePauseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_pause, 0, 0, 0);
                    break;
                case 902:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setText(R.string.download_resume_download);
                    // resume icon
                    resumePauseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_resume, 0, 0, 0);
                    break;
                // Java matches cases by value, so placing default before 900 and 903 does not
                // change which branch runs.
                default:
                    resumePauseView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    updateActionView(downloadView, getString(R.string.download_download), false);
                    // The download click handler reads this Boolean tag: false starts a download
                    // and true removes it. The tag is set only in the two branches that make
                    // downloadLayout visible.
                    downloadView.setTag(false);
                    break;
                case 900:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setVisibility(View.GONE);
                    break;
                case 903:
                    resumePauseView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    updateActionView(downloadView, getString(R.string.download_remove_from_downloads), true);
                    downloadView.setTag(true);
                    break;
            }
        } else {
            resumePauseView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
        // Each handler below reports to listener and then dismisses the dialog.
        resumePauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDownload(episode);
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fragment is detached, the tap is ignored and the dialog stays open.
                if (getActivity() != null) {
                    listener.onCancelDownload(episode.getmId());
                    dismiss();
                }
            }
        });
        // Only the exact string "1" counts as liked. Null or any other value shows the unliked
        // state.
        if (episode.getIsLiked() != null && episode.getIsLiked().equals("1"))
            updateActionView(likeView, getString(R.string.global_liked), true);
        else
            updateActionView(likeView, getString(R.string.global_like), false);
        if (episode.getAddToWatchList() != null && episode.getAddToWatchList().equals("1"))
            updateActionView(watchlistView, getString(R.string.watchlist_remove_from_watchlist), true);
        else
            updateActionView(watchlistView, getString(R.string.watchlist_add_to_watchlist), false);

        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the view's selected state, which updateActionView set from
                // isLiked. For an episode whose isLiked is "1" the view is selected, so
                // liked=false is sent. The season, episode, category and series ids must be
                // numeric strings, or Integer.parseInt throws.
                listener.toggleLike(Integer.parseInt(episode.getmSeasonId()),
                        Integer.parseInt(episode.getmId()),
                        !v.isSelected(), position,
                        Integer.parseInt(episode.getmCategoryId()),
                        Integer.parseInt(episode.getmSerieId()),
                        episode.getmName());
                dismiss();
            }
        });

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the tag set in the status switch of bindViews.
                if ((boolean) v.getTag())
                    listener.removeDownload(episode.getmId(), episode.getmName());
                else
                    listener.startDownload(videoFiles, position);
                dismiss();
            }
        });
        watchlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same inversion as the like handler: a selected view, set when
                // addToWatchList is "1", sends false.
                listener.toggleWatchlist(
                        Integer.parseInt(episode.getmSeasonId()),
                        Integer.parseInt(episode.getmId()),
                        !v.isSelected(),
                        position
                );
                dismiss();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(episode);
                dismiss();
            }
        });
    }

    /**
     * The selected state doubles as the current on/off value, which the like and watchlist
     * handlers invert when clicked.
     */
    private void updateActionView(TextView view, String message, boolean selected) {
        view.setText(message);
        view.setSelected(selected);
    }

    /**
     * Implemented by the target fragment, and each dialog action ends in one of these calls.
     * getDownloadController also gates the download controls: a null controller hides them.
     */
    public interface MoreDialogListener {
        void toggleLike(int seasonId, int episodeId, boolean liked, int position, int categoryId, int serieId, String contentName);

        void toggleWatchlist(int seasonId, int episodeId, boolean liked, int position);

        void removeDownload(String id, String contentName);

        void startDownload(ArrayList<VideoSource> videoSources, int position);

        void onShare(EpisodeBean episode);

        void onCancelDownload(String mId);

        DownloadDatabase getDownloadController();
    }
}
