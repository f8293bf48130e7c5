/*
 * Shows a popup of actions for one content item (like, watchlist, share and download controls) and
 * reports the user's choice to a listener as an int action code before dismissing. newInstance
 * packs the item, its list position and a tag into the arguments. onAttach takes the target
 * fragment as the listener and creates the download database helper. onCreateView then opens that
 * helper, reads the arguments, builds the buttons (which queries the download status) and closes
 * the helper again. Download controls appear only when the item has encrypted video files and its
 * third-party flag is "0".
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

import com.mellenex.tvfplay.R;

import customobjects.responces.search.SearchQueryContentResultList;

import java.util.ArrayList;

import utilities.AppUtils;
import videodownloadmanager.DownloadActions;
import videodownloadmanager.DownloadPreferences;

public class MoreOptionsDialog extends androidx.fragment.app.DialogFragment {

    private SearchQueryContentResultList episodeBean;
    private DownloadManager downloadManager;
    private String tagName;
    /**
     * Starts as null, and after loadEncryptedFiles it is a list. When parsing throws, it stays the
     * empty list created first, which hides the download controls.
     */
    private ArrayList<VideoSource> encryptedFiles;

    /**
     * itemPosition and tagName are never interpreted here. They are handed back unchanged with
     * every listener call, so the caller can find the row that was acted on.
     */
    private int itemPosition;
    private TextView likeButton, watchlistButton, shareButton, downloadButton, cancelButton, resumePauseButton;
    /**
     * This is null when no target fragment is set. In that case the like, watchlist, share,
     * download and cancel buttons do nothing beyond the watchlist analytics event.
     */
    private OnMoreOptionsListener listener;
    private Context context;
    private LinearLayout downloadLayout;
    private DownloadDatabase downloadStatusHelper;


    /**
     * Obtiene los datos enviados en input del diálogo.
     */
    private void initArguments() {
        if (getArguments() != null) {
            episodeBean = getArguments().getParcelable("episode_list_bean");
            itemPosition = getArguments().getInt("item_position");
            tagName = getArguments().getString("tag_name");
        }
        // This needs the context stored in onAttach, so it must run after attachment.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        loadEncryptedFiles();
    }

    /**
     * Convierte el array de archivos de video encriptados, y genera el objeto respectivo.
     */
    private void loadEncryptedFiles() {
        try {
            encryptedFiles = new ArrayList<>();
            encryptedFiles = AppUtils.parseVideoSources(episodeBean.getEncryptedVideoFiles());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.context = context;
            // Casting a null target fragment succeeds and leaves listener null. A target fragment
            // of the wrong type is rethrown as a ClassCastException with a message.
            listener = (OnMoreOptionsListener) getTargetFragment();
            downloadStatusHelper = new DownloadDatabase(context);
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement MoreDialogChannelDetailsList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_my_list_more_view_v2, null);

        getDialog().setCanceledOnTouchOutside(true);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // The helper must be open while setupButtons runs, because it reads the download status
        // there. It is closed right afterwards, so no later click handler uses it.
        downloadStatusHelper.open();

        // initArguments must come before setupButtons, which reads episodeBean and encryptedFiles
        // without guarding them. The dialog therefore expects to be built through newInstance.
        initArguments();
        setupButtons(root);
        downloadStatusHelper.close();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.7f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Fixes the width at 260 dp converted to pixels for this device, while the height
            // wraps the content. The area behind the dialog is dimmed to 0.7.
            int width = (int) AppUtils.dpToPx(getActivity(), 260.0F);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Crea y retorna un objeto del diálogo con los parametros enviados.
     */
    public static MoreOptionsDialog newInstance(SearchQueryContentResultList episodeBean, int itemPosition, String tagName) {
        Bundle args = new Bundle();
        args.putParcelable("episode_list_bean", episodeBean);
        args.putInt("item_position", itemPosition);
        args.putString("tag_name", tagName);
        MoreOptionsDialog fragment = new MoreOptionsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Setea los botones del diálogo.
     */
    private void setupButtons(View root) {
        resumePauseButton = root.findViewById(R.id.txt_resume_pause);
        cancelButton = root.findViewById(R.id.txt_cancel);
        likeButton = root.findViewById(R.id.txt_like);

        // The like label and selected state follow getIsLiked(). Only the value 1 counts as liked.
        if (episodeBean.getIsLiked() == 1) {
            setButtonState(likeButton, getString(R.string.global_liked), true);
        } else {
            setButtonState(likeButton, getString(R.string.global_like), false);
        }

        // Action code 1001 reports the like button. The listener decides whether this means like
        // or unlike.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreAction(episodeBean, 1001, itemPosition, tagName);
                    dismiss();
                }
            }
        });

        watchlistButton = root.findViewById(R.id.txt_add_to_watchlist);

        if (episodeBean.getAddedToWatchList() == 1) {
            setButtonState(watchlistButton, getString(R.string.watchlist_remove_from_watchlist), true);
        } else {
            setButtonState(watchlistButton, getString(R.string.watchlist_add_to_watchlist), false);
        }

        watchlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged only when the item is not yet on the watchlist,
                // and it is logged before and regardless of the listener check. Code 1003 is sent
                // in both states.
                if (episodeBean != null && episodeBean.getAddedToWatchList() == 0) {
                    Bundle params = new Bundle();
                    params.putString("item_name", episodeBean.getName());
                    params.putString("item_id", episodeBean.getId());

                    AppUtils.logAnalyticsEvent(context, "watchlist_added", params);
                }

                if (listener != null) {
                    listener.onMoreAction(episodeBean, 1003, itemPosition, tagName);
                    dismiss();
                }
            }
        });

        shareButton = root.findViewById(R.id.txt_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreAction(episodeBean, 1004, itemPosition, tagName);
                    dismiss();
                }
            }
        });

        downloadButton = root.findViewById(R.id.txt_download);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The choice rests on the label shown. Only the remove-from-downloads text set
                    // in the 903 case sends 1005, and any other label sends 1002. The tag set in
                    // the switch is not read here.
                    if (downloadButton.getText().toString().equals(getString(R.string.download_remove_from_downloads))) {
                        listener.onMoreAction(episodeBean, 1005, itemPosition, tagName);
                    } else {
                        listener.onMoreAction(episodeBean, 1002, itemPosition, tagName);
                    }

                    dismiss();
                }
            }
        });

        downloadLayout = root.findViewById(R.id.ll_download);

        // Download controls show only when the third-party flag is exactly "0" and at least one
        // encrypted file was parsed. Otherwise the else branch hides the download row, the
        // resume/pause button and the cancel button.
        if (!TextUtils.isEmpty(episodeBean.getThirdParty()) && encryptedFiles != null && encryptedFiles.size() > 0 &&
                episodeBean.getThirdParty() != null && episodeBean.getThirdParty().equals("0")) {

            int downloadStatus = 0;
            // Without a helper the status stays 0, which falls to the default case and offers a
            // plain download.
            if (downloadStatusHelper != null)
                downloadStatus = downloadStatusHelper.getDownloadStatus(downloadManager, episodeBean.getId());

            // Each case sets what the status shows. 912 hides all three download controls, and 900
            // leaves only cancel. 901 and 902 keep resume/pause and cancel, labelled pause and
            // resume. 903 shows the row as a selected remove-from-downloads button, and any other
            // value shows an unselected download button.
            switch (downloadStatus) {
                case 912:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    break;

                case 900:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseButton.setVisibility(View.GONE);
                    break;

                case 901:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseButton.setText(R.string.download_pause_download);
                    resumePauseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_pause, 0, 0, 0);
                    break;

                case 902:
                    downloadLayout.setVisibility(View.GONE);
                    resumePauseButton.setText(R.string.download_resume_download);
                    resumePauseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_resume, 0, 0, 0);
                    break;

                case 903:
                    resumePauseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    setButtonState(downloadButton, getString(R.string.download_remove_from_downloads), true);
                    downloadButton.setTag(true);
                    break;

                default:
                    resumePauseButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    setButtonState(downloadButton, getString(R.string.download_download), false);
                    downloadButton.setTag(false);
                    break;
            }

            resumePauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This calls handleDownloadAction, which uses listener without a null check,
                    // so a listener is required here.
                    handleDownloadAction(episodeBean);
                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Code 13 reports the cancel button to the listener.
                        listener.onMoreAction(episodeBean, 13, itemPosition, tagName);
                        dismiss();
                    }
                }
            });

        } else {
            resumePauseButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void setButtonState(TextView button, String state, boolean selectedState) {
        button.setText(state);
        button.setSelected(selectedState);
    }

    /**
     * Implemented by the target fragment. onMoreAction receives the action codes 1001 to 1005 and
     * 13, and getDownloadController serves pause and resume.
     */
    public interface OnMoreOptionsListener {
        void onMoreAction(SearchQueryContentResultList episode, int action, int itemPosition, String tagName);

        DownloadActions getDownloadController();
    }

    private void handleDownloadAction(SearchQueryContentResultList episodeBean) {
        DownloadPreferences dPref =
                DownloadPreferences.getInstance(getActivity());
        // The id must parse as a long, or this throws NumberFormatException before anything is
        // paused or resumed.
        Long videoId = Long.parseLong(episodeBean.getId());
        // This status comes from DownloadPreferences, not from the database helper that chose the
        // button label. Only 901 pauses and only 902 resumes, so any other value does nothing.
        int downloadStatus = dPref.getStatus(videoId);

        if (downloadStatus == 901) {

            listener.getDownloadController().pauseDownload(videoId.longValue(), "SEARCH_LANDING_PAGE");
        } else if (downloadStatus == 902) {
            listener.getDownloadController().resumeDownload(videoId, "SEARCH_LANDING_PAGE");
        }
    }
}
