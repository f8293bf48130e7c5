/*
 * Small dialog of actions for one FeedItem: like, watchlist, share, download, and pause/resume or
 * cancel of a download. newInstance packs the item and its list position into arguments. onAttach
 * takes the target fragment as the ActionListener. onCreateView reads the arguments, then
 * setupViews labels each control from the item's flags and the download status it looks up. Most
 * taps call onActionSelected with an action code and the position, then dismiss. The resume/pause
 * button instead pauses or resumes the download directly through the listener's downloader.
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

import com.mellenex.tvfplay.R;

import java.util.ArrayList;

import fragments.screens.MyDownloadsEpisodeFragment;
import utilities.AppUtils;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class MoreOptionsDialogFragment2 extends DialogFragment {


    private LinearLayout downloadLayout;
    private TextView likeView, downloadView, resumeView, cancelView, watchlistView, shareView;
    private ActionListener listener;
    private FeedItem item;
    int position;
    private DownloadManager downloadManager;

    private Context context;

    /**
     * Requires context, which onAttach sets before onCreateView calls this. Without arguments,
     * item stays null and setupViews would fail on it.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            item = getArguments().getParcelable("WATCH_LIST_BEAN");
            position = getArguments().getInt("item_position");
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        trackItemView();

    }


    /**
     * Exceptions from parsing the genre are printed and swallowed, so a bad genre value does not
     * stop the dialog from being built.
     */
    private void trackItemView() {

        try {
            new ArrayList<>();
            AppUtils.parseVideoSources(item.getGenre());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.context = context;
            // If there is no target fragment, listener is null and the action taps that check it
            // do nothing.
            listener = (ActionListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement MoreDialogMyWatchListListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the XML root are ignored; the size is
        // set on the window in onStart.
        View view = inflater.inflate(R.layout.dialog_my_list_more_view_v2, null);

        getDialog().setCanceledOnTouchOutside(true);

        // Window.requestFeature must be called before the dialog's content is set, which is why it
        // is done here and not in onStart.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        loadArguments();

        setupViews(view);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        // Dim is applied to the window attributes in onStart, when the dialog window exists. The
        // width is fixed at 260 dp converted to pixels, and the height wraps the content.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.7f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        int width = (int) AppUtils.dpToPx(getActivity(), 260);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static MoreOptionsDialogFragment2 newInstance(FeedItem item, int position) {

        Bundle args = new Bundle();
        // These keys must match the ones loadArguments reads.
        args.putParcelable("WATCH_LIST_BEAN", item);
        args.putInt("item_position", position);

        MoreOptionsDialogFragment2 fragment = new MoreOptionsDialogFragment2();
        fragment.setArguments(args);

        return fragment;
    }

    private void setupViews(View view) {
        resumeView = view.findViewById(R.id.txt_resume_pause);

        cancelView = view.findViewById(R.id.txt_cancel);
        likeView = view.findViewById(R.id.txt_like);

        // A title label of exactly "1" shows the like control as selected. Any other value, empty
        // included, shows it unselected. A null label would throw here.
        if (item.getTitleLabel().equals("1")) {
            setLabel(likeView, getString(R.string.global_liked), true);
        } else {
            setLabel(likeView, getString(R.string.global_like), false);

        }

        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionSelected(item, 1001, position);
                    dismiss();
                }
            }
        });

        watchlistView = view.findViewById(R.id.txt_add_to_watchlist);

        // A missing or empty status label, or any value other than "1", is normalized to "0" on
        // the item. For example, a null label becomes "0", so a later watchlist tap logs the
        // watchlist_added event before notifying the listener.
        if (!TextUtils.isEmpty(item.getStatusLabel()) && item.getStatusLabel().equals("1")) {
            setLabel(watchlistView, getString(R.string.watchlist_remove_from_watchlist), true);
        } else {
            item.setStatusLabel("0");
            setLabel(watchlistView, getString(R.string.watchlist_add_to_watchlist), false);
        }

        // Action code 1003 is sent for both adding and removing; the listener tells them apart by
        // the item's status label.
        watchlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (item != null && item.getStatusLabel() != null &&
                        item.getStatusLabel().equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", item.getThumbnailUrl());
                    bundle.putString("item_id", item.getImageUrl());
                    AppUtils.logAnalyticsEvent(context, "watchlist_added", bundle);
                }
                if (listener != null) {
                    listener.onActionSelected(item, 1003, position);
                    dismiss();
                }
            }
        });

        shareView = view.findViewById(R.id.txt_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionSelected(item, 1004, position);
                    dismiss();
                }

            }
        });

        downloadView = view.findViewById(R.id.txt_download);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionSelected(item, 1005, position);
                    dismiss();
                }
            }
        });

        downloadLayout = view.findViewById(R.id.ll_download);

        int status = 0;

        // With no target fragment, status stays 0 and the default branch runs. If a target
        // fragment is set, it must be a MyDownloadsEpisodeFragment or the cast throws. The item's
        // image URL serves as the download lookup key here and as the numeric request ID in
        // handleDownloadAction.
        if (getTargetFragment() != null)
            status = ((MyDownloadsEpisodeFragment) getTargetFragment()).getDatabase().getDownloadStatus(downloadManager, item.getImageUrl());


        // The download status decides which download controls are shown.
        switch (status) {
            // 912 hides every download control, including cancel.
            case 912: {
                downloadLayout.setVisibility(View.GONE);
                resumeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);

                break;
            }

            // 900 keeps only the cancel control visible.
            case 900: {
                downloadLayout.setVisibility(View.GONE);
                resumeView.setVisibility(View.GONE);
                break;
            }

            // 901 relabels the resume button as pause, matching handleDownloadAction, which pauses
            // for status 901.
            case 901: {
                downloadLayout.setVisibility(View.GONE);
                resumeView.setText(getString(R.string.download_pause_download));
                resumeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pause_normal, 0, 0, 0);
                break;
            }

            case 902: {
                downloadLayout.setVisibility(View.GONE);
                resumeView.setText(getString(R.string.download_resume_download));
                resumeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_arrow_black, 0, 0, 0);


                break;
            }
            // Any other status, 0 included, hides pause/resume and cancel and shows the download
            // row as selected with the remove-from-downloads label. The tag true is stored on the
            // download view.
            default: {
                resumeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                setLabel(downloadView, getString(R.string.download_remove_from_downloads), true);
                downloadView.setTag(true);
            }
        }



        // The action is chosen from the status in DownloadPreferences, not from the status used to
        // set up the views. Any status other than 901 or 902 does nothing, and the dialog is still
        // dismissed.
        resumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDownloadAction(item);
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionSelected(item, 13, position);
                    dismiss();
                }
            }
        });

    }


    private void setLabel(TextView v, String label, boolean isActive) {
        v.setText(label);
        v.setSelected(isActive);
    }

    private void handleDownloadAction(FeedItem item) {
        // The image URL is parsed as the download request ID, so a non-numeric value throws
        // NumberFormatException.
        Long downloadRequestID = Long.parseLong(item.getImageUrl());
        int status = DownloadPreferences.getInstance(getActivity()).getStatus(downloadRequestID);
        if (status == 901)
            listener.getDownloader().pauseDownload(downloadRequestID.longValue(), "MY_DOWNLOADS");
        else if (status == 902)
            listener.getDownloader().resumeDownload(downloadRequestID, "MY_DOWNLOADS");
    }

    /**
     * Implemented by the target fragment. The action codes sent are 1001 like, 1003 watchlist,
     * 1004 share, 1005 download and 13 cancel.
     */
    public interface ActionListener {
        void onActionSelected(FeedItem feedItem, int action, int position);

        DownloadActions getDownloader();
    }
}
