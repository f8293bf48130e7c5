/*
 * Options dialog for one episode that offers like, watchlist, share and download actions. Each
 * choice goes to a MoreDialogListener as an integer action code together with the item's position.
 * onAttach stores the context, takes the listener from the target fragment and creates the
 * download database. onCreateView then opens that database, reads the arguments written by
 * newInstance, parses the episode's video sources, builds the views from the episode's flags and
 * download status, and closes the database again. Pause or resume goes straight to the listener's
 * download controller.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.R;

import customobjects.responces.channeldetails.StandaloneEpisodeBean;

import java.util.ArrayList;

import utilities.AppUtils;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class MoreOptionsDialogFragment extends DialogFragment {

    private TextView likeView;
    private TextView watchlistView;
    private TextView shareView;
    private TextView downloadView;
    private TextView resumePauseView;
    private TextView cancelView;
    private LinearLayout downloadLayout;
    private StandaloneEpisodeBean episode;
    private int position;
    private MoreDialogListener listener;
    private String fromActivity = "";
    private Context context;
    private DownloadManager downloadManager;
    private DownloadDatabase statusChecker;
    /**
     * If this is null or empty, setupViews hides all download controls.
     */
    private ArrayList<VideoSource> videoFiles;

    /**
     * Must run after onAttach, because it needs the stored context to get the download service.
     * With no arguments at all, episode stays null and fromActivity stays empty.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            episode = getArguments().getParcelable("episode_list_bean");
            position = getArguments().getInt("item_position");
            fromActivity = getArguments().getString("from_activity");
        }

        downloadManager = (DownloadManager) context.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        loadVideoFiles();
    }

    private void loadVideoFiles() {
        try {
            videoFiles = new ArrayList<>();
            // If the parse throws, the empty list assigned above is kept and the exception is only
            // printed.
            videoFiles = AppUtils.parseVideoSources(episode.getEncryptedVideoFiles());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            // A missing target fragment gives a null listener. The like, watchlist, share,
            // download and cancel actions then do nothing and leave the dialog open.
            Fragment frag = getTargetFragment();
            listener = (MoreDialogListener) frag;
            statusChecker = new DownloadDatabase(context);
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement MoreDialogChannelDetailsList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_my_list_more_view_v2, null);

        getDialog().setCanceledOnTouchOutside(true);

        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The database is open only while setupViews looks up the download status, and it is
        // closed right after. statusChecker already exists here because onAttach runs first.
        statusChecker.open();
        loadArguments();
        setupViews(rootView);
        statusChecker.close();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //below code to make background dim
        Window window = getDialog().getWindow();
        // Dims the background to 0.7 and fixes the width at 260 dp, with height wrapping the
        // content.
        if (window == null)
            return;
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.7f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setLayout((int) AppUtils.dpToPx(getActivity(), 260), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The keys written here are the ones loadArguments reads back, and position is passed in every
     * listener call.
     */
    public static MoreOptionsDialogFragment newInstance(StandaloneEpisodeBean episode, int position, String from_activity) {
        Bundle args = new Bundle();
        args.putParcelable("episode_list_bean", episode);
        args.putInt("item_position", position);
        args.putString("from_activity", from_activity);

        MoreOptionsDialogFragment fragment = new MoreOptionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews(View rootView) {

        resumePauseView = rootView.findViewById(R.id.txt_resume_pause);
        cancelView = rootView.findViewById(R.id.txt_cancel);

        likeView = rootView.findViewById(R.id.txt_like);
        // Liked and in-watchlist states are stored as 1, which shows the matching label as
        // selected. Any other value shows the unselected label.
        if (episode.getIsLiked() == 1) {
            setLabel(likeView, getString(R.string.global_liked), true);
        } else {
            setLabel(likeView, getString(R.string.global_like), false);
        }

        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreItemSelected(episode, 1001, position);
                    dismiss();
                }
            }
        });

        watchlistView = rootView.findViewById(R.id.txt_add_to_watchlist);
        if (episode.getAddedToWatchList() == 1) {
            setLabel(watchlistView, getString(R.string.watchlist_remove_from_watchlist), true);
        } else {
            setLabel(watchlistView, getString(R.string.watchlist_add_to_watchlist), false);
        }

        watchlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics fires only when the episode is not yet in the watchlist, so only
                // additions are logged, before code 1003 goes to the listener.
                if (episode != null && episode.getAddedToWatchList() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", episode.getName());
                    bundle.putString("item_id", episode.getId());
                    AppUtils.logAnalyticsEvent(context, "watchlist_added", bundle);
                }

                if (listener != null) {
                    listener.onMoreItemSelected(episode, 1003, position);
                    dismiss();
                }
            }
        });

        //share
        shareView = rootView.findViewById(R.id.txt_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreItemSelected(episode, 1004, position);
                    dismiss();
                }
            }
        });

        downloadView = rootView.findViewById(R.id.txt_download);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The action is chosen from the visible text: the remove label set for status
                    // 903 sends 1005, and any other text sends 1002.
                    if (downloadView.getText().toString().equals(getString(R.string.download_remove_from_downloads)))
                        listener.onMoreItemSelected(episode, 1005, position);
                    else
                        listener.onMoreItemSelected(episode, 1002, position);

                    dismiss();
                }
            }
        });

        downloadLayout = rootView.findViewById(R.id.ll_download);

        // Download controls stay only when the third-party value is exactly "0" and at least one
        // video source was parsed. In any other case the pause/resume, cancel and download rows
        // are all hidden, and the first two get no click listeners.
        if (TextUtils.isEmpty(episode.getThirdParty()) || videoFiles == null || videoFiles.size() <= 0 || episode.getThirdParty() == null || !episode.getThirdParty().equals("0")) {
            resumePauseView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        } else {
            int status = 0;
            // Without a database the status stays 0, takes the default branch and offers a plain
            // download.
            if (statusChecker != null)
                status = statusChecker.getDownloadStatus(downloadManager, episode.getId());

            // For example, status 903 hides pause/resume and cancel and shows the download row as
            // the selected remove label tagged true. 901 and 902 hide the download row but keep
            // cancel and relabel pause/resume. 900 keeps only cancel, and 912 hides all three.
            switch (status) {
                case 912:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    break;
                case 900:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setVisibility(View.GONE);
                    break;
                case 901:
                    // download in progress: offer pause
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setText(R.string.download_pause_download);
                    resumePauseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_pause, 0, 0, 0);
                    break;
                case 902:
                    // download paused: offer resume
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseView.setText(R.string.download_resume_download);
                    resumePauseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_resume, 0, 0, 0);
                    break;
                case 903:
                    resumePauseView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    setLabel(downloadView, getString(R.string.download_remove_from_downloads), true);
                    downloadView.setTag(true);
                    break;
                default:
                    resumePauseView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    setLabel(downloadView, getString(R.string.download_download), false);
                    downloadView.setTag(false);
                    break;

            }

            // Pause/resume reads the status again from DownloadPreferences instead of using the
            // value shown, then closes the dialog whatever that status is.
            resumePauseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleDownload(episode);
                    dismiss();
                }
            });


            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Cancel is reported with action code 13, apart from the 100x codes used
                        // by the other rows.
                        listener.onMoreItemSelected(episode, 13, position);
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * The selected state marks the active variant of a toggle, such as liked or in downloads.
     */
    private void setLabel(TextView view, String label, boolean isSelected) {
        view.setText(label);
        view.setSelected(isSelected);
    }

    public interface MoreDialogListener {
        void onMoreItemSelected(StandaloneEpisodeBean episode, int action, int position);

        DownloadActions getDownloadController();
    }

    /**
     * The id must parse as a long, or parseLong throws NumberFormatException. Status 901 pauses,
     * 902 resumes and any other status does nothing; fromActivity is passed along in both calls.
     */
    private void handleDownload(StandaloneEpisodeBean channel) {

        Long contentId = Long.parseLong(channel.getId());
        int status = DownloadPreferences.getInstance(getActivity()).getStatus(contentId);
        if (status == 901) {
            listener.getDownloadController().pauseDownload(contentId.longValue(), fromActivity);

        } else if (status == 902) {
            listener.getDownloadController().resumeDownload(contentId, fromActivity);
        }
    }
}
