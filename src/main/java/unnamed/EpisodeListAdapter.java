package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;

import chromecast.activities.CommentsActivity;
import customobjects.responces.ContinueWatchEpisodeBean;
import customobjects.responces.channeldetails.StandaloneEpisodeBean;

import java.util.ArrayList;

import utilities.AppStateManager;
import utilities.AppUtils;

/**
 * Episodes of the followed channels (My feed): each row shows its channel's logo. Items are
 * StandaloneEpisodeBeans; view type 2 is an episode row, a StandaloneEpisodeBean(0) the loading
 * row at the end of a page. A tap on the logo or on the row reaches the listener's onItemClick
 * with the logo container or the episode image as the view; the more button its onActionClick.
 * The continue-watching row (ContinueWatchEpisodeListFragment) uses it with ContinueWatchEpisodeBeans
 * in its own row layout: there a tap plays the episode from where the user left it.
 */
public class EpisodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Refreshable listener;
    private final int containerWidth;
    private ArrayList<Object> items = new ArrayList<>();
    private long lastClickTime;
    private CastSessionHelper castSessionHelper;
    private int rowLayout;
    private String categoryType = "";

    public EpisodeListAdapter(Context context, Refreshable listener, int containerWidth, int containerHeight) {
        this.context = context;
        this.listener = listener;
        this.containerWidth = containerWidth;
    }

    /**
     * The continue-watching row: items are ContinueWatchEpisodeBeans shown in rowLayout; the more
     * button reaches the listener's onActionClick with the category type as the parent page.
     */
    public EpisodeListAdapter(CastSessionHelper castSessionHelper, Refreshable listener, Context context, int rowLayout, ArrayList<ContinueWatchEpisodeBean> items, String categoryType) {
        this(context, listener, 0, 0);
        this.castSessionHelper = castSessionHelper;
        this.rowLayout = rowLayout;
        this.categoryType = categoryType;
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        return item instanceof ContinueWatchEpisodeBean ? ((ContinueWatchEpisodeBean) item).getViewType()
                : ((StandaloneEpisodeBean) item).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The continue-watching row (made with a cast helper) has its own row layout.
        if (viewType == 2 && castSessionHelper != null) {
            return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
        }
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_my_feed_episode_item_view, parent, false);
            return new EpisodeViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            bindContinueRow((RowViewHolder) holder, (ContinueWatchEpisodeBean) items.get(position), position);
            return;
        }
        if (!(holder instanceof EpisodeViewHolder)) {
            return;
        }
        final EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
        final StandaloneEpisodeBean episode = (StandaloneEpisodeBean) items.get(position);

        // 16:9 thumbnail across the screen width.
        ViewGroup.LayoutParams imageParams = viewHolder.imageContainer.getLayoutParams();
        imageParams.height = (containerWidth / 16) * 9;
        viewHolder.imageContainer.setLayoutParams(imageParams);

        bindRow(context, viewHolder, episode);

        final int adapterPosition = position;
        viewHolder.channelLogoContainer.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(episode, viewHolder.channelLogoContainer, adapterPosition);
            }
        });
        viewHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(episode, viewHolder.thumbnail, adapterPosition);
            }
        });
        viewHolder.actionView.setOnClickListener(v -> {
            // One more-menu per half second, whichever row is tapped.
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 500) {
                return;
            }
            lastClickTime = now;
            if (listener != null) {
                listener.onActionClick(episode, adapterPosition, "");
            }
        });
    }

    /**
     * The row's pictures and texts: thumbnail, channel logo, title, upload date, likes and
     * comments, duration and the watched part. The liked list's rows (LikedEpisodeAdapter) are the
     * same rows.
     */
    static void bindRow(Context context, EpisodeViewHolder viewHolder, StandaloneEpisodeBean episode) {
        Glide.with(context)
                .load(episode.getAspectMediumUrl())
                .placeholder(R.drawable.bg_black)
                .into(viewHolder.thumbnail);
        Glide.with(context)
                .load(episode.getChannelLogoUrl())
                .placeholder(R.drawable.bg_black)
                .into(viewHolder.channelLogo);

        viewHolder.title.setText(AppUtils.truncateText(episode.getName(), 50));
        viewHolder.uploadedAt.setText(episode.getUploadedAt());
        viewHolder.likesComments.setText(AppStateManager.getInstance()
                .formatLikesAndCommentsPlural(episode.getLikes(), episode.getComments()));

        String duration = episode.getVideoDuration();
        if (TextUtils.isEmpty(duration) || duration.equalsIgnoreCase("null")) {
            viewHolder.duration.setVisibility(View.GONE);
        } else {
            viewHolder.duration.setVisibility(View.VISIBLE);
            // "00:12:30" shows as "12:30".
            viewHolder.duration.setText(duration.startsWith("00:") ? duration.replaceFirst("00:", "") : duration);
        }

        // The watched part of the episode, when the user has started it.
        String watched = episode.getWatchedDuration();
        long total = TextUtils.isEmpty(duration) || duration.equalsIgnoreCase("null") ? 0 : AppUtils.parseTimeToSeconds(duration);
        if (!TextUtils.isEmpty(watched) && !watched.equalsIgnoreCase("null") && total > 0) {
            viewHolder.watchProgress.setVisibility(View.VISIBLE);
            viewHolder.watchProgress.setProgress((int) (Long.parseLong(watched.split("\\.")[0]) * 100L / total));
        } else {
            viewHolder.watchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * A continue-watching row: picture, title and duration. A tap plays the episode from its
     * watched position, on the cast device while a cast session runs (a third-party episode can't
     * be cast), else in the player the host opens (target_fragment 2 for a third-party episode).
     */
    private void bindContinueRow(RowViewHolder row, ContinueWatchEpisodeBean episode, int position) {
        row.title.setText(episode.getName());
        String duration = episode.getVideoDuration();
        row.duration.setText(duration != null && duration.startsWith("00:") ? duration.replaceFirst("00:", "") : duration);
        Glide.with(context).load(episode.getHighlightImageUrl()).placeholder(R.drawable.bg_black).into(row.image);
        row.more.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 500) {
                return;
            }
            lastClickTime = now;
            if (listener != null) {
                listener.onActionClick(episode, position, categoryType);
            }
        });
        row.itemView.setOnClickListener(v -> {
            Bundle args = new Bundle();
            args.putString("category_id", episode.getCategoryId());
            args.putString("serie_id", episode.getSeriesId());
            args.putString("season_id", episode.getSeasonId());
            args.putString("episode_id", episode.getEpisodeId());
            args.putString("PARENT_PAGE", "CONTINUE_WATCHING");
            if (!TextUtils.isEmpty(episode.getWatchedDuration())) {
                args.putLong("seek_on_load", (long) Double.parseDouble(episode.getWatchedDuration()));
            }
            boolean thirdParty = "1".equals(episode.getThirdParty());
            if (castSessionHelper.isCastSessionActive(context)) {
                if (thirdParty) {
                    AppUtils.showYoutubeError(context);
                } else {
                    ((Activity) context).startActivityForResult(new Intent(context, CommentsActivity.class).putExtras(args), 9092);
                }
            } else {
                args.putInt("target_fragment", thirdParty ? 2 : 1);
                args.putString("EPISODE_THUMBNAIL_URL", episode.getHighlightImageUrl());
                ((Navigator) context).startActivityIntent(new Intent().putExtras(args));
            }
            if (listener != null) {
                listener.onItemClick(episode, row.image, position);
            }
        });
    }

    /**
     * Appends without notifying; the caller notifies once the page is added.
     */
    public void addItem(StandaloneEpisodeBean item) {
        if (item != null) {
            items.add(item);
        }
    }

    /** Appends a continue-watching item and shows it. */
    public void addItem(ContinueWatchEpisodeBean item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void updateItem(ContinueWatchEpisodeBean item, int position) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /** Empties the list; the caller notifies (notifyDataChanged) once the new items are added. */
    public void clear() {
        items.clear();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Drops the loading row at the end of the list, if there is one; no change is notified.
     */
    public void removeLoadingItem() {
        int count = items.size();
        if (count > 0 && getItemViewType(count - 1) == 0) {
            items.remove(count - 1);
        }
    }

    /** Empties the list (a reload starts again from the first page). */
    public void reset() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void updateItem(StandaloneEpisodeBean item, int position) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /** A channel episode row (EpisodeListAdapter2's) with its channel's logo. */
    public static class EpisodeViewHolder extends EpisodeListAdapter2.EpisodeViewHolder {
        public final View channelLogoContainer;
        public final ImageView channelLogo;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            channelLogoContainer = itemView.findViewById(R.id.fl_channel_logo_container);
            channelLogo = itemView.findViewById(R.id.iv_channel_logo);
        }
    }

    /** A continue-watching row (saved_row_episode_item_view_v2). */
    static class RowViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView duration;
        final View more;

        RowViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.serie_episode_image);
            title = itemView.findViewById(R.id.txt_episode_title);
            duration = itemView.findViewById(R.id.txt_episode_duration);
            more = itemView.findViewById(R.id.iv_episode_more);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
