/*
 * Shows a list of episodes in a RecyclerView, choosing each row's layout from the view type stored
 * on its EpisodeBean and binding full episode rows only. Callers fill the list through addEpisodes
 * and replace single items with updateEpisode, while the adapter keeps the backing ArrayList
 * itself. A row tap builds a Bundle of category, series, season and episode ids and starts
 * playback, reporting to EpisodeListener along the way. The context passed in must be an Activity,
 * and when no cast session is active it must also implement Navigator, because the click handlers
 * cast it to those types.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;

import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;

import customobjects.responces.EpisodeBean;

import java.util.ArrayList;
import java.util.List;

import utilities.AppUtils;

public class EpisodeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for cast-session checks, Glide, animations and starting activities; the click handlers
     * cast it to Activity, and to Navigator when no cast session is active.
     */
    Context context;
    private EpisodeListener listener;
    /**
     * Shared by all rows for the more-button debounce. Because it starts at construction time, a
     * tap within 500 ms of creating the adapter is ignored too: taps at 1000 and 1300 ms drop the
     * second, and a tap at 1600 ms is accepted.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Passed back unchanged with every more-button tap through onMoreClicked.
     */
    private int sourceType;
    private ArrayList<EpisodeBean> episodes;

    public EpisodeAdapter2(Context context, EpisodeListener listener, int sourceType) {
        super();
        this.context = context;
        this.listener = listener;
        this.sourceType = sourceType;
        episodes = new ArrayList<EpisodeBean>();
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean decides the layout: 2 gives an episode row, 0 a progress row and any other
        // value the no-internet row, as chosen in onCreateViewHolder.
        return episodes.get(position).getmViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Progress and no-internet rows have nothing to bind.
        if (holder instanceof EpisodeViewHolder) {
            final EpisodeBean episode = episodes.get(position);
            final EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
            viewHolder.titleText.setText(episode.getmName());
            viewHolder.channelText.setText(episode.getCategoryName());
            String duration;

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoSelected(episodes.get(position).getmBrightcoveVideoId());
                    // onVideoSelected has already fired at this point. While casting, a
                    // third-party episode (flag "1") only shows the YouTube error and nothing
                    // opens.
                    if (CastSessionHelper.getInstance().isCastSessionActive(context) && episode.getmThirdParty().equals("1")) {
                        AppUtils.showYoutubeError(context);
                        return;
                    }
                    // With a cast session the episode opens in CommentsActivity. Without one, the
                    // intent names no class and goes through the host's Navigator.startActivityIntent.
                    if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
                        Intent intent = new Intent(context, CommentsActivity.class);
                        Bundle bundle = new Bundle();

                        bundle.putString("category_id", episode.getmCategoryId());
                        bundle.putString("serie_id", episode.getmSerieId());
                        bundle.putString("season_id", episode.getmSeasonId());
                        bundle.putString("episode_id", episode.getmBrightcoveVideoId());
                        bundle.putString("PARENT_PAGE", "UP_NEXT");
                        bundle.putString("UP_NEXT_VERSION", listener.getUpNextVersion());
                        // Resume point: a watched duration of "125.7" parses to 125.7 and is
                        // truncated to 125 for seek_on_load. Null or empty skips the extra, and a
                        // non-numeric string throws NumberFormatException.
                        if (episode.getmWatchedDuration() != null && !episode.getmWatchedDuration().equals(""))
                            bundle.putLong("seek_on_load", (long) Double.parseDouble(episode.getmWatchedDuration()));

                        intent.putExtras(bundle);
                        if (listener != null) {
                            listener.onEpisodeClicked(viewHolder.getAdapterPosition());
                        }

                        ((Activity) context).startActivityForResult(intent, 9090);

                        // When the adapter already lives inside CommentsActivity, that instance is
                        // finished after the new one is launched, so the new activity replaces it
                        // instead of stacking on top.
                        if (context instanceof CommentsActivity) {
                            ((CommentsActivity) context).finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("PARENT_PAGE", "UP_NEXT");
                        bundle.putString("UP_NEXT_VERSION", listener.getUpNextVersion());
                        bundle.putString("category_id", episode.getmCategoryId());
                        bundle.putString("serie_id", episode.getmSerieId());
                        bundle.putString("IMAGE_URL", episode.getAspectMediumWithoutText());
                        bundle.putString("season_id", episode.getmSeasonId());
                        bundle.putString("episode_id", episode.getmBrightcoveVideoId());
                        // target_fragment 2 marks a third-party episode and 1 marks any other;
                        // getmThirdParty must not return null or equals throws.
                        if (episode.getmThirdParty().equals("1")) {
                            bundle.putInt("target_fragment", 2);
                        } else {
                            bundle.putInt("target_fragment", 1);
                        }
                        bundle.putString("EPISODE_THUMBNAIL_URL", episode.getAspectMediumWithoutText());
                        intent.putExtras(bundle);
                        if (listener != null) {
                            listener.onEpisodeClicked(position);
                        }
                        // On API 21 and above the thumbnail URL is added as trans_bg_url; both
                        // branches then hand the intent to the Navigator.
                        if (Build.VERSION.SDK_INT >= 21) {
                            ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, viewHolder.thumbImage, "episode_bg_trans");
                            intent.putExtra("trans_bg_url", episode.getAspectMediumWithoutText());
                            ((Navigator) context).startActivityIntent(intent);
                        } else {
                            ((Navigator) context).startActivityIntent(intent);
                        }
                    }
                }
            });

            // The tag carries the row position and bean as of this bind; the click handler reads
            // it back from the view and passes it to onMoreClicked.
            viewHolder.moreButton.setTag(new Object[]{position, episode});
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no network the tap is dropped silently, and so is a tap when there is
                    // no listener.
                    if (AppUtils.isNetworkConnected(context)) {

                        if (listener != null) {
                            // Ignore repeated taps within 500 ms
                            long currentTIme = System.currentTimeMillis();
                            if (currentTIme - lastClickTime < 500L) {
                                return;
                            }
                            lastClickTime = currentTIme;
                            Object[] object = (Object[]) v.getTag();
                            listener.onMoreClicked(object, sourceType);
                        }

                    }

                }
            });

            // Strips a leading zero-hour part: "00:12:34" shows as "12:34", while "01:02:03" is
            // shown unchanged. A null duration throws here.
            duration = episode.getmVideoDuration();
            if (duration.startsWith("00:")) {
                viewHolder.durationText.setText(duration.replaceFirst("00:", ""));
            } else {
                viewHolder.durationText.setText(duration);
            }

            // The watched-progress bar is hidden for every episode row.
            viewHolder.progressBar.setVisibility(View.GONE);

            // A white placeholder pulses with the skeleton animation until Glide finishes, and
            // each of the two listener callbacks stops it, whether the load succeeds or fails.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.skeleton_alpha_animation);
            viewHolder.thumbImage.setImageResource(R.drawable.bg_white_drawable);
            viewHolder.thumbImage.setAnimation(anim);

            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(episode.getAspectMediumWithoutText());
            requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.thumbImage.clearAnimation();
                    // Returning false lets Glide go on to set its error drawable, if one is
                    // configured, on the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    viewHolder.thumbImage.clearAnimation();
                    // Returning false lets Glide put the loaded image into thumbImage as usual.
                    return false;
                }
            });

            requestBuilder.into(viewHolder.thumbImage);

            // The now-playing marker appears only while casting, and the listener then learns the
            // row's adapter position. INVISIBLE rather than GONE keeps the marker's space in the
            // row layout.
            if (episode.isNowPlaying() && CastSessionHelper.getInstance().isCastSessionActive(context)) {

                viewHolder.nowPlayingIcon.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onNowPlayingShown(viewHolder.getAdapterPosition());
                }
            } else {
                viewHolder.nowPlayingIcon.setVisibility(View.INVISIBLE);
            }

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        // Type 2 inflates row_upnext, 0 inflates progress_item and any other value inflates
        // serie_no_internet_found. The last two share ProgressViewHolder because onBindViewHolder
        // binds neither.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_upnext, parent, false);

            viewHolder = new EpisodeViewHolder(view);
        } else if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);

            viewHolder = new ProgressViewHolder(view);

        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.serie_no_internet_found, parent, false);

            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Appends to the end, keeping existing rows, then rebinds every row; a null list throws from
     * addAll.
     */
    public void addEpisodes(List<EpisodeBean> episodes) {
        this.episodes.addAll(episodes);
        notifyDataSetChanged();

    }

    /**
     * Positions at or past the end are ignored; otherwise the bean is replaced and only that row
     * rebinds.
     */
    public void updateEpisode(int position, EpisodeBean episode) {
        if (position < episodes.size()) {
            episodes.set(position, episode);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns null for a position at or past the end of the list.
     */
    public EpisodeBean getEpisode(int position) {
        if (position < episodes.size()) {
            return episodes.get(position);
        }
        return null;

    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Inner class holding the views of row_upnext, looked up once per holder so that each bind
     * skips findViewById.
     */
    public class EpisodeViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView channelText;
        TextView durationText;
        TextView nowPlayingIcon;
        ImageView moreButton;
        ImageView thumbImage;
        ProgressBar progressBar;
        RelativeLayout container;

        EpisodeViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.episode_container);
            titleText = (TextView) view.findViewById(R.id.txt_episode_title);
            channelText = (TextView) view.findViewById(R.id.txt_channelName);
            moreButton = (ImageView) view.findViewById(R.id.iv_episode_more);
            thumbImage = (ImageView) view.findViewById(R.id.iv_episode_thumb);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_watched_percent);
            durationText = (TextView) view.findViewById(R.id.txt_episode_duration);
            nowPlayingIcon = (TextView) view.findViewById(R.id.iv_now_playing);
        }
    }

    /**
     * Callbacks for row and more-button taps; getUpNextVersion is read into the UP_NEXT_VERSION
     * extra on every row tap.
     */
    public interface EpisodeListener {
        void onEpisodeClicked(int position);

        void onMoreClicked(Object[] tag, int sourceType);

        void onNowPlayingShown(int position);

        void onVideoSelected(String videoId);

        String getUpNextVersion();
    }

}
