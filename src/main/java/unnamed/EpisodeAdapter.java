/*
 * Shows EpisodeBean rows in a RecyclerView, with a loading row and a fallback row chosen by each
 * bean's view type. The public methods add, replace, update or remove rows, and each one notifies
 * the adapter of the changed positions. Binding an episode row fills in the title, counts,
 * duration, watched progress, thumbnail and now-playing label. It also wires two click handlers: a
 * row click informs the listener and starts an activity through the hosting Navigator with the
 * episode's ids, and the more button passes its tagged position and bean to the listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;

import customobjects.responces.EpisodeBean;

import java.util.ArrayList;

import utilities.AppUtils;

/**
 *
 * Adapter which shows a list of episodes.
 *
 *  Uses OnEpisodeActionListener to pass the user's clicks on a row to the listener
 */
public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<EpisodeBean> episodes;
    private OnEpisodeActionListener listener;
    /**
     * Starts at construction time, so a more click within 500 ms of creating the adapter is also
     * ignored.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Passed back unchanged to onMoreClicked.
     */
    private int sectionType;
    /**
     * When true, the now-playing label stays hidden even for the playing episode.
     */
    private boolean hideNowPlaying = false;
    /**
     * Used for strings and Glide, and cast to Navigator on row clicks, so it must implement
     * Navigator or that cast fails.
     */
    Context context;

    public EpisodeAdapter(Context context, OnEpisodeActionListener listener,
                          int sectionType, boolean hideNowPlaying) {
        this.context = context;
        this.listener = listener;
        this.sectionType = sectionType;
        this.hideNowPlaying = hideNowPlaying;
        episodes = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own view type picks the layout in onCreateViewHolder: 2 for an episode row, 0
        // for the progress row, any other value for the no-internet row.
        return episodes.get(position).getmViewType();
    }

    /**
     * @param holder  container(row item of episode)
     * @param position
     *  fills the row with the episode details
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only episode rows are bound; progress and no-internet rows keep their inflated layout as
        // is.
        if (holder instanceof EpisodeViewHolder) {
            final EpisodeBean episode = episodes.get(position);
            EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
            //set title text
            viewHolder.titleView.setText(episode.getmName());
            //set comment and like counts
            viewHolder.countsView.setText(episode.getmCommentCount() +
                    context.getString(R.string.global_comments)+ episode.getmLikeCount()
                    +context.getString(R.string.global_likes));

            // The handler captures episode and position from this bind, not from the current list.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("is_third_party", episode.getmThirdParty());

                    Bundle bundle = new Bundle();
                    // A third-party flag of "1" selects target fragment 2 and any other value
                    // selects 1; getmThirdParty() must not be null here.
                    if(episode.getmThirdParty().equals("1"))
                    {
                        bundle.putInt("target_fragment", 2);
                    }
                    else
                    {
                        bundle.putInt("target_fragment", 1);
                    }
                    bundle.putString("category_id",episode.getmCategoryId());
                    bundle.putString("serie_id",episode.getmSerieId());
                    bundle.putString("season_id",episode.getmSeasonId());
                    bundle.putString("episode_id",episode.getmId());
                    bundle.putString("PARENT_PAGE", "PLAYLIST_PAGE");
                    bundle.putString("EPISODE_THUMBNAIL_URL",episode.getAspectMediumWithoutText());
                    intent.putExtras(bundle);
                    // The listener, if set, is told before the activity starts.
                    if(listener!=null)
                    listener.onEpisodeClicked(position);
                    // An episode not yet playing starts with request code 1115 and hides the
                    // host's progress; the playing episode uses 1116.
                    if (!episode.isNowPlaying()) {
                        ((Navigator) context).startActivityForResult(intent, 1115);
                        ((Navigator) context).hideProgress();
                    } else {
                        ((Navigator) context).startActivityForResult(intent, 1116);
                    }
                }
            });

            // The tag carries the position and bean so the click handler below reads them from the
            // clicked view.
            viewHolder.moreButton.setTag(new Object[] {position, episode});
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        long clickTime = System.currentTimeMillis();
                        // Clicks within 500 ms of the last accepted one are dropped; lastClickTime
                        // belongs to the adapter, so this also debounces taps on different rows.
                        if (clickTime - lastClickTime < 500) {
                            return;
                        }
                        lastClickTime = clickTime;
                        Object[] data = (Object[]) view.getTag();
                        listener.onMoreClicked(data, sectionType);
                    }
                }
            });

            //get the video duration
            String duration = episode.getmVideoDuration();
            // A leading 00: hour part is dropped, so 00:12:30 shows as 12:30.
            if (duration.startsWith("00:")) {
                viewHolder.durationView.setText(duration.replaceFirst("00:", ""));
            } else {
                viewHolder.durationView.setText(duration);
            }


            // Any exception while parsing the durations or computing the percentage hides the bar.
            try {
                //whole part of the watched duration, as a percentage of the video length
                String s = episode.getmWatchedDuration().split("\\.")[0];
                // Example: a watched value of 45.8 keeps 45; if parseTimeToSeconds gives 90, this
                // is 45 * 100 / 90 = 50 percent.
                int watchedDuration = (int) (Long.parseLong(s) * 100 / AppUtils.parseTimeToSeconds(episode.getmVideoDuration()));
                // Zero hides the bar, and values of 100 or more are shown as 100.
                if (watchedDuration == 0) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else if (watchedDuration < 100) {
                    viewHolder.progressBar.setProgress(watchedDuration);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setProgress(100);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            // load the thumbnail into the image view
            Glide.
                    with(context).
                    load(episode.getAspectMediumWithoutText()).
                    into(viewHolder.thumbView);

            if (episode.isNowPlaying() && !hideNowPlaying) {
                viewHolder.nowPlayingView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nowPlayingView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Both non-episode layouts use ProgressViewHolder, which onBindViewHolder leaves
        // untouched.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_episode_v2_season, parent, false);
            vh = new EpisodeViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.serie_no_internet_found, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    public void replaceEpisode(int position, EpisodeBean episode) {
        // Positions at or past the end are ignored.
        if (position < episodes.size()) {
            episodes.set(position, episode);
            notifyItemChanged(position);
        }
    }

    public void addEpisode(EpisodeBean episode) {
        episodes.add(episode);
        // The new row is appended at the end of the list.
        notifyItemInserted(episodes.size() - 1);
    }

    /**
     * Copies the like and comment counts, the liked state and the watch-list state
     * of updatedEpisode into the episode at position and refreshes that row.
     */
    public void updateEpisodeCounts(int position, EpisodeBean updatedEpisode) {
        // The stored bean is changed in place, so all of its other fields keep their old values.
        if (position < episodes.size()) {
            EpisodeBean originalEpisode = episodes.get(position);
            originalEpisode.setmLikeCount(updatedEpisode.getmLikeCount());
            originalEpisode.setmCommentCount(updatedEpisode.getmCommentCount());
            originalEpisode.setIsLiked(updatedEpisode.getIsLiked());
            originalEpisode.setAddToWatchList(updatedEpisode.getAddToWatchList());
            episodes.set(position, originalEpisode);
            notifyItemChanged(position);
        }
    }

    /**
     * @param position
     * @return the episode details at row position, or null if there is no such row
     */
    public EpisodeBean getEpisode(int position) {
        if (position < episodes.size()) {
            return episodes.get(position);
        }
        return null;
    }

    /** Removes every row. */
    public void clear() {
        episodes.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the last row only when its view type is 0, the loading row; an empty list or any
     * other last row is left alone.
     */
    public void removeProgressItem() {
        int pos = episodes.size();
        if (pos > 0) {
            if (getItemViewType(pos-1) == 0) {
                episodes.remove(pos-1);
                notifyItemRemoved(pos-1);
            }
        }
    }

    /**
     * Interface to send the user's interactions with an episode row
     */
    public interface OnEpisodeActionListener {
        void onEpisodeClicked(int pos);
        /**
         * data is the more button's tag: the position first, then the EpisodeBean.
         */
        void onMoreClicked(Object[] data, int sectionType);
    }

    /**
     * View Holder for the row item of the episode
     */
    public class EpisodeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView titleView;
        TextView countsView;
        ImageView moreButton;
        ImageView thumbView;
        ProgressBar progressBar;
        TextView durationView;
        TextView nowPlayingView;

        public EpisodeViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.episode_container);
            titleView = (TextView) v.findViewById(R.id.txt_episode_title);
            countsView = (TextView) v.findViewById(R.id.txt_comments_and_likes_count);
            moreButton = (ImageView) v.findViewById(R.id.iv_episode_more);
            thumbView = (ImageView) v.findViewById(R.id.iv_episode_thumb);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_watched_percent);
            durationView = (TextView) v.findViewById(R.id.txt_episode_duration);
            nowPlayingView = (TextView) v.findViewById(R.id.iv_now_playing);
        }
    }


    /**
     * View holder to hold a progress bar
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }

}
