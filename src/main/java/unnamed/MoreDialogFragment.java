/*
 * Shows a small dimmed popup for one episode with like, watchlist and share actions. newInstance
 * packs the position and episode into arguments, and onAttach takes the target fragment as the
 * MoreDialogListener. onCreateView reads the arguments and then binds views, so episode is set
 * before any button state is drawn. Each action reports to the listener and dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mellenex.tvfplay.R;

import customobjects.responces.EpisodeBean;

import utilities.AppUtils;

public class MoreDialogFragment extends DialogFragment {

    /**
     * Set in onAttach from getTargetFragment(), so the caller must set a target fragment that
     * implements MoreDialogListener before showing the dialog.
     */
    MoreDialogListener listener;

    private int position;
    EpisodeBean episode;
    Context context;

    private void readArguments() {
        // Keys must match those written by newInstance.
        position = getArguments().getInt("position");
        episode = getArguments().getParcelable("EPISODE_BEAN");
    }

    private LinearLayout downloadLayout;
    private TextView watchlistView;
    private TextView shareView;
    private TextView likeView;

    public MoreDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        try {
            listener = (MoreDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // Rethrows with a message naming the required interface; the original exception is not
            // chained.
            throw new ClassCastException(context.toString()
                    + " must implement MoreDialogPlaylistFragmentListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView;
        rootView = inflater.inflate(R.layout.dialog_more_session_fragment, null);
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);

        // Remove title bar
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Must run before bindViews, which reads episode and position.
        readArguments();
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the activity behind the dialog to 70 percent; the flag turns the dim on.
        params.dimAmount = 0.7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Fixes the width at 260 dp converted to pixels, with height following the content; this
        // is done in onStart, after the dialog window exists.
        int width = (int) AppUtils.dpToPx(getActivity(), 260.0f);
        window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public static MoreDialogFragment newInstance(int position, EpisodeBean episode) {
        MoreDialogFragment fragment = new MoreDialogFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("EPISODE_BEAN", episode);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View v) {

        // To hide/show
        TextView pauseResume = (TextView) v.findViewById(R.id.txt_resume_pause);
        TextView cancel = (TextView) v.findViewById(R.id.txt_cancel);
        downloadLayout = (LinearLayout) v.findViewById(R.id.ll_download);

        likeView = (TextView) v.findViewById(R.id.txt_like);
        watchlistView = (TextView) v.findViewById(R.id.txt_add_to_watchlist);
        shareView = (TextView) v.findViewById(R.id.txt_share);

        // initial states.
        if(episode.getIsLiked()!=null && episode.getIsLiked().equals("1")) {
            // Only the exact string "1" counts as liked; null or any other value shows the unliked
            // label.
            setupActionButton(likeView, getString(R.string.global_liked), true);
        } else {
            setupActionButton(likeView, getString(R.string.global_like), false);
        }

        // Download controls stay hidden for every episode in this dialog.
        pauseResume.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        // Same "1" rule as for likes: any other value offers adding.
        if (episode.getAddToWatchList()!=null && episode.getAddToWatchList().equals("1")) {
            setupActionButton(watchlistView, getString(R.string.watchlist_remove_from_watchlist), true);
        } else {
            setupActionButton(watchlistView, getString(R.string.watchlist_add_to_watchlist), false);
        }

        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested state is the opposite of the current selected state. The season
                // and episode ids are parsed as ints, and non-numeric strings throw
                // NumberFormatException.
                listener.onLikeChanged(Integer.parseInt(episode.getmSeasonId()), Integer.parseInt(episode.getmId()), !v.isSelected(), position, episode.getmName());
                dismiss();
            }
        });

        watchlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics fire only when the episode is currently off the watchlist ("0"), that
                // is, on add; null or "1" skip logging but still notify the listener.
                if(episode != null && "0".equals(episode.getAddToWatchList())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", episode.getmName());
                    bundle.putString("item_id", episode.getmId());
                    AppUtils.logAnalyticsEvent(context, "watchlist_added", bundle);
                }

                listener.onWatchlistChanged(Integer.parseInt(episode.getmSeasonId()), Integer.parseInt(episode.getmId()), !v.isSelected(), position);
                dismiss();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareRequested(episode);
                dismiss();
            }
        });
    }

    private void setupActionButton(final TextView button, String text, boolean checked) {
        button.setText(text);
        // The selected state doubles as the toggle state that the click handlers invert.
        button.setSelected(checked);

    }

    /**
     * Implemented by the target fragment; seriesId receives the parsed season id.
     */
    public interface MoreDialogListener {
        public void onLikeChanged(int seriesId, int  episodeId, boolean isLiked, int position, String episodeName);

        public void onWatchlistChanged(int seriesId, int  episodeId, boolean isWatchlist, int position);

        public void onShareRequested(EpisodeBean episode);
    }
}
