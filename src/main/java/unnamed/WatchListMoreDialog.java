/*
 * Popup of actions for one continue-watching episode, given its bean and list position through
 * arguments. On attach it takes its target fragment as the MoreDialogListener. onCreateView reads
 * the arguments and parses the episode's download sources, then builds the buttons, whose labels
 * and selected state come from the bean. Each action button reports an action id with the bean and
 * position to the listener and dismisses. The download area appears only for episodes with parsed
 * sources and a third-party flag of "0". Its layout depends on a status from the target fragment's
 * session tracker, and pause/resume goes through the listener's DownloadActions.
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

import customobjects.responces.ContinueWatchEpisodeBean;

import java.util.ArrayList;

import utilities.AppUtils;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class WatchListMoreDialog extends DialogFragment {
    private TextView cancelButton;
    private TextView likeButton;
    private TextView watchlistButton;
    private TextView shareButton;
    private LinearLayout downloadLayout;
    private TextView downloadButton;
    private TextView pauseResumeButton;
    /**
     * List position passed back with every action so the listener can find the row; 0 when
     * arguments are absent.
     */
    int itemPosition;

    private ContinueWatchEpisodeBean watchListBean;
    /**
     * Parsed download sources; stays an empty list when parsing throws, which hides the download
     * section.
     */
    ArrayList<VideoSource> downloadUrls;
    private MoreDialogListener moreListener;
    /**
     * Context kept from onAttach, used for the DownloadManager lookup and the analytics event.
     */
    private Context context;
    private DownloadManager downloadManager;

    /**
     * The bean is stored as a Parcelable, so the dialog gets back an unparcelled copy rather than
     * the caller's instance.
     */
    public static WatchListMoreDialog newInstance(ContinueWatchEpisodeBean watchListBean,
                                                  int itemPosition) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("WATCH_LIST_BEAN", watchListBean);
        bundle.putInt("item_position", itemPosition);

        final WatchListMoreDialog fragment = new WatchListMoreDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            // A missing target fragment casts to null without error, leaving moreListener null;
            // the action buttons then do nothing on tap. A target that does not implement
            // MoreDialogListener throws, rethrown with a message.
            this.moreListener = (MoreDialogListener) getTargetFragment();
        } catch (final ClassCastException castException) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement MoreDialogMyWatchListListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_my_list_more_view_v2, null);

        // Lets a tap outside the popup close it without reporting any action.
        getDialog().setCanceledOnTouchOutside(true); //set cancelled on touch outside
        if (getDialog().getWindow() != null) {
            // Must run before the content is set, which is why it is done in onCreateView; skipped
            // when the dialog has no window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Must come before setupViews, which reads watchListBean, itemPosition and downloadUrls to
        // choose labels and visibility.
        loadArguments();

        setupViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        final int widthInPixels = (int) AppUtils.dpToPx(getActivity(), 260);
        window.setLayout(widthInPixels, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // ========================== Helper methods ==================================================

    private void loadArguments() {
        if (getArguments() != null) {
            watchListBean = getArguments().getParcelable("WATCH_LIST_BEAN");
            itemPosition = getArguments().getInt("item_position");
        }
        // Taken here because the download-status lookup in setupViews needs it.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        loadDownloadUrls();
    }

    private void loadDownloadUrls() {
        try {
            // The empty list is set first so that a parse failure leaves an empty list rather than
            // the previous value.
            downloadUrls = new ArrayList<>();
            downloadUrls = AppUtils.parseVideoSources(watchListBean.getDownloadUrls());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews(View rootView) {
        pauseResumeButton = rootView.findViewById(R.id.txt_resume_pause);
        cancelButton = rootView.findViewById(R.id.txt_cancel);
        likeButton = rootView.findViewById(R.id.txt_like);
        //set state for like button
        if (watchListBean.getIsLiked() == 1) {
            setButtonState(likeButton, getString(R.string.global_liked), true);
        } else {
            setButtonState(likeButton, getString(R.string.global_like), false);
        }
        likeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreListener != null) {
                            moreListener.onMoreAction(
                                    watchListBean, MoreDialogListener.ACTION_LIKE, itemPosition);
                            dismiss();
                        }
                    }
                });

        //setup watchlist button
        watchlistButton = rootView.findViewById(R.id.txt_add_to_watchlist);
        // Only the exact string "1" counts as added; null, empty or any other value shows the add
        // label, unselected.
        if (!TextUtils.isEmpty(watchListBean.getAddedToWatchlist())
                && watchListBean.getAddedToWatchlist().equals("1")) {
            setButtonState(watchlistButton, getString(R.string.watchlist_remove_from_watchlist),
                    true);
        } else {
            setButtonState(watchlistButton, getString(R.string.watchlist_add_to_watchlist), false);
        }
        watchlistButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * Analytics trigger here
                         * */
                        if (watchListBean != null && "0".equals(watchListBean.getAddedToWatchlist())) {
                            Bundle data = new Bundle();
                            data.putString("item_name", watchListBean.getName());
                            data.putString("item_id", watchListBean.getEpisodeId());
                            AppUtils.logAnalyticsEvent(context, "watchlist_added", data);
                        }

                        if (moreListener != null) {
                            moreListener.onMoreAction(
                                    watchListBean, MoreDialogListener.ACTION_TOGGLE_WATCHLIST, itemPosition);
                            dismiss();
                        }
                    }
                });

        //setup share button
        shareButton = rootView.findViewById(R.id.txt_share);
        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreListener != null) {
                            moreListener.onMoreAction(watchListBean, MoreDialogListener.ACTION_SHARE, itemPosition);
                            dismiss();
                        }
                    }
                });
        ///setup download button
        downloadButton = rootView.findViewById(R.id.txt_download);
        downloadButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (moreListener != null) {
                            // The action is chosen from the button's current text. The remove
                            // label is set only by the status 903 branch below, so every other
                            // label sends ACTION_DOWNLOAD.
                            if (downloadButton.getText().toString().equals(
                                    getString(R.string.download_remove_from_downloads))) {
                                moreListener.onMoreAction(
                                        watchListBean, MoreDialogListener.ACTION_CANCEL_DOWNLOAD, itemPosition);
                            } else {
                                moreListener.onMoreAction(
                                        watchListBean, MoreDialogListener.ACTION_DOWNLOAD, itemPosition);
                            }
                            dismiss();
                        }
                    }
                });
        downloadLayout = rootView.findViewById(R.id.ll_download);
        //download options only for non third-party videos that have download urls
        if (!TextUtils.isEmpty(watchListBean.getThirdParty())
                && downloadUrls != null
                && downloadUrls.size() > 0
                && watchListBean.getThirdParty() != null
                && watchListBean.getThirdParty().equals("0")) {
            // Stays 0 when there is no target fragment, which falls to the default case and shows
            // the plain download button.
            int status = 0;
            if (getTargetFragment() != null) {
                // The target fragment must be a ContinueWatchEpisodeListFragment here; any other
                // type throws ClassCastException.
                status = ((ContinueWatchEpisodeListFragment) getTargetFragment()).getSessionTracker()
                        .getDownloadStatus(downloadManager, watchListBean.getEpisodeId());
            }
            //status codes reported by the download tracker
            switch (status) {
                // Each case sets which of the download row, pause/resume and cancel buttons stay
                // visible. These three are the only controls this switch changes.
                case 900:
                    downloadLayout.setVisibility(View.GONE);
                    pauseResumeButton.setVisibility(View.GONE);
                    break;
                // In 901 and 902 the download row is hidden and pause/resume shows the matching
                // label and icon; cancel stays visible.
                case 901:
                    downloadLayout.setVisibility(View.GONE);
                    pauseResumeButton.setText(R.string.download_pause_download);
                    pauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_pause, 0, 0, 0);
                    break;
                case 902:
                    downloadLayout.setVisibility(View.GONE);
                    pauseResumeButton.setText(R.string.download_resume_download);
                    pauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_resume, 0, 0, 0);
                    break;
                // Only this case makes the download button read as remove, which drives the
                // ACTION_CANCEL_DOWNLOAD branch of its click handler.
                case 903:
                    //don't show pause resume cancel buttons, only show delete button with icon
                    pauseResumeButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    setButtonState(downloadButton, getString(R.string.download_remove_from_downloads), true);
                    downloadButton.setTag(true);
                    break;
                // Hides all three download controls, leaving only like, watchlist and share.
                case 912: {
                    downloadLayout.setVisibility(View.GONE);
                    pauseResumeButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    break;
                }

                // Any unlisted status, including 0, offers a fresh download with the button
                // unselected.
                default: {
                    //don't show pause resume cancel buttons, only show download button with icon
                    pauseResumeButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    setButtonState(downloadButton, getString(R.string.download_download), false);
                    downloadButton.setTag(false);
                    break;
                }
            }
            // The pause/resume tap bypasses the listener's onMoreAction and dismisses after
            // toggleDownload.
            pauseResumeButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleDownload(watchListBean);
                            dismiss();
                        }
                    });
            // Only wired in this branch; elsewhere the cancel button is hidden, so it never needs
            // a listener.
            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (moreListener != null) {
                                moreListener.onMoreAction(
                                        watchListBean, 13, itemPosition);
                                dismiss();
                            }
                        }
                    });

        } else {
            // Hides all download controls for third-party episodes and for episodes without parsed
            // sources.
            pauseResumeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the label and the view's selected state together, so text and selection never disagree.
     */
    private void setButtonState(final TextView button, final String text, boolean state) {
        button.setText(text);
        button.setSelected(state);
    }

    private void toggleDownload(ContinueWatchEpisodeBean movie) {
        // The episode id must parse as a long; a non-numeric id throws NumberFormatException.
        Long id = Long.parseLong(movie.getEpisodeId());
        // Status here comes from DownloadPreferences, not from the session tracker used to lay out
        // the buttons. Only 901 pauses and 902 resumes; any other status does nothing.
        int status = DownloadPreferences.getInstance(getActivity()).getStatus(id);
        if (status == 901)
            moreListener.getDownloadActions().pauseDownload(id, "CONTINUE_WATCHING");
        else if (status == 902)
            moreListener.getDownloadActions().resumeDownload(id, "CONTINUE_WATCHING");
    }

    // ====================================================================================================
    public interface MoreDialogListener {
        /**
         * Action ids passed as actionId to onMoreAction, one per button handled through the
         * listener.
         */
        int ACTION_LIKE = 1001;
        int ACTION_DOWNLOAD = 1002;
        int ACTION_TOGGLE_WATCHLIST = 1003;
        int ACTION_SHARE = 1004;
        int ACTION_CANCEL_DOWNLOAD = 1005;
        void onMoreAction(ContinueWatchEpisodeBean watchListBean,
                          int actionId,
                          int position);
        /**
         * Used by toggleDownload to pause or resume a download.
         */
        DownloadActions getDownloadActions();
    }
}
