/*
 * Backs a RecyclerView of search results that mixes channel, series and video entries with a
 * loading row at the end. Items live in one untyped list, where a "progress" string marks the
 * loading row and every other item counts as content. The row layout is picked per view type from
 * the videoMode flag and the orientation string, not from the item. onBindViewHolder then fills
 * whichever holder it got, but only if the item's class matches that holder. Taps go to the
 * Refreshable listener with the item, an image view and the position. Apart from updateItem,
 * callers must notify the adapter after changing items.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

import customobjects.responces.search.SearchChannels;
import customobjects.responces.search.SearchQueryContentResultList;

import java.util.ArrayList;

import utilities.AppUtils;

public class SearchResultAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Holds SearchQueryContentResultList items, SearchChannels items or the "progress" string;
     * addItem drops nulls.
     */
    private ArrayList<Object> items;
    /**
     * May be null; every click handler checks it before calling.
     */
    private Refreshable listener;
    private boolean videoMode;
    /**
     * Compared case-insensitively with "portrait" when a video-mode row is created, so it must be
     * non-null in video mode.
     */
    private String orientation;
    private String sectionKey;

    /**
     * Both content classes share view type 1, so the holder kind is fixed by videoMode and
     * orientation at creation time rather than per item.
     */
    private int progressViewType = 0;
    private int contentViewType = 1;

    public SearchResultAdapter2(Context context, Fragment fragment,
                                Refreshable listener, String orientation, boolean videoMode, String sectionKey) {
        this.context = context;
        // The list starts empty and grows only through addItem or changes through updateItem.
        this.items = new ArrayList<>();
        this.listener = listener;
        this.orientation = orientation;
        this.videoMode = videoMode;
        this.sectionKey = sectionKey;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a String equal to "progress" gets the loading type; any other object, other strings
        // included, is treated as content.
        if (items.get(position) instanceof String && "progress".equals((String) items.get(position))) {
            return progressViewType;
        }
        return contentViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position1) {
      // Click handlers capture this bind-time index, so each handler reports the position the row
      // had when it was last bound.
      final int position = position1;
        if (holder1 instanceof ChannelViewHolder) {
            final ChannelViewHolder holder = (ChannelViewHolder) holder1;
            // A channel holder accepts two item classes; any other item leaves the holder showing
            // whatever it was last bound to.
            if (items.get(position) instanceof SearchQueryContentResultList) {
                final SearchQueryContentResultList result = (SearchQueryContentResultList) items.get(position);
                com.bumptech.glide.Glide.with(context).load(result.getLogoUrl()).centerCrop().into(holder.logo);
                holder.name.setText(result.getName());
                // The text is the count, a space and the followers string, so getFollowersCount
                // must return a non-null String for concat to work.
                holder.followers.setText(result.getFollowersCount().concat(" ")
                        .concat(context.getString(R.string.followers)));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // The shared result object is tagged "category" just before it is
                            // handed to the listener.
                            result.setType("category");
                            listener.onItemClick(result, holder.logo,position);
                        }
                    }
                });
            } else if(items.get(position) instanceof  SearchChannels) {
                final SearchChannels result = (SearchChannels) items.get(position);
                com.bumptech.glide.Glide.with(context).load(result.getCategoryLogoUrl()).centerCrop().into(holder.logo);
                holder.name.setText(result.getChannelName());
                holder.followers.setText(result.getFollowersCount().concat(" ")
                        .concat(context.getString(R.string.followers)));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            result.setType("category");
                            listener.onItemClick(result, holder.logo,position);
                        }
                    }
                });
            }
        } else if (holder1 instanceof SeriesViewHolder) {
            final SeriesViewHolder holder = (SeriesViewHolder) holder1;
            if (items.get(position) instanceof SearchQueryContentResultList) {
                final SearchQueryContentResultList result = (SearchQueryContentResultList) items.get(position);
                holder.titleView.setText(result.getName());
                holder.descriptionView.setText(result.getDescription());

                // Adding an empty string turns the season count into text, so the season argument
                // is never null here; the episode count is passed as given.
                holder.likeCommentView.setText(formatSeasonEpisodes(result.getSeasonCount() + "", result.getNoOfEpisodes()));
                // This replaces the full description set above, leaving only the text produced by
                // AppUtils.truncateText with a limit of 130.
                holder.descriptionView.setText(AppUtils.truncateText(result.getDescription(), 130));
                holder.pubDateView.setVisibility(View.VISIBLE);
                holder.pubDateView.setText(result.getUploadedAt());

                com.bumptech.glide.Glide.with(context).load(result.getA4MediumUrl()).centerCrop().into(holder.seriesImage);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            result.setType("series");
                            listener.onItemClick(result, holder.seriesImage,position);
                        }
                    }
                });
            }
        } else if (holder1 instanceof VideoViewHolder) {
            final VideoViewHolder holder = (VideoViewHolder) holder1;
            if (items.get(position) instanceof SearchQueryContentResultList) {
                final SearchQueryContentResultList result = (SearchQueryContentResultList) items.get(position);
                holder.titleView.setText(result.getName());
                String duration = result.getVideoDuration();
                // A null or empty duration hides the view instead of showing blank text.
                if (TextUtils.isEmpty(duration)) {
                    holder.durationView.setVisibility(View.GONE);
                } else {
                    holder.durationView.setVisibility(View.VISIBLE);
                    // A leading zero-hour field is dropped: "00:04:35" is shown as "04:35", while
                    // "01:04:35" stays whole.
                    if (duration.startsWith("00:")) {
                        holder.durationView.setText(duration.replaceFirst("00:", ""));
                    } else{
                        holder.durationView.setText(duration);
                    }
                }
                // The action button passes the section key instead of a view and does not retag
                // the item.
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onActionClick(result,position, sectionKey);
                        }
                    }
                });

                // Comments, the comments label, likes and the likes label are joined directly,
                // with no separators added in code.
                holder.likeCommentView.setText((result.getComments() + context.getString(R.string.global_comments) + result.getLikes() + context.getString(R.string.global_likes)));

                com.bumptech.glide.Glide.with(context).load(result.getAspectMediumUrl()).centerCrop().into(holder.thumbnailView);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // Video rows tag the item "videos" and pass the thumbnail as the
                            // shared view.
                            result.setType("videos");
                            listener.onItemClick(result, holder.thumbnailView,position);
                        }
                    }
                });
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loading row is inflated without a parent and given LinearLayout params that fill the
        // height and center it.
        if(viewType == progressViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, null);
            RecyclerView.ViewHolder holder = new ProgressViewHolder(v);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }
        if(videoMode) {
            // In video mode each row is a third of the screen width, so on a 1080-pixel-wide
            // screen w is 360.
            int w = AppUtils.getScreenSize(context).x / 3;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            if (context != null) {
                // The context is cast to Activity, so video mode needs an Activity context or a
                // ClassCastException follows; the dimension becomes the left and right margins.
                int padding = ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.channel_row_padding);
                params.setMargins(padding, 0, padding, 0);
            }
            // Portrait gives series rows whose image takes the computed width and margins; any
            // other orientation gives video rows, which do not use params.
            if(orientation.equalsIgnoreCase("portrait")) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel_query_result_item_view, null);
                SeriesViewHolder holder = new SeriesViewHolder(v);
                holder.seriesImage.setLayoutParams(params);
                return holder;
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_query_videos_section, null);
                return new VideoViewHolder(v);
            }
        } else {
            // Outside video mode every content row is a channel group row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_query_channel_group, null);
            return new ChannelViewHolder(v);
        }
    }

    /**
     * Only changes which layout onCreateViewHolder picks from then on; nothing is notified here.
     */
    public void setVideoMode(boolean mode){
        this.videoMode = mode;
    }

    /**
     * Null items are ignored, and since no notify call is made the caller must notify after
     * adding.
     */
    public void addItem(Object item){
        if(item != null) {
            items.add(item);
        }
    }

    /**
     * Drops every item; the adapter is not notified here, so callers must notify afterwards.
     */
    public void clearItems(){
        items.clear();
    }

    /**
     * Only the last item is examined and removed, and the adapter is not notified.
     */
    public void removeProgress(){
        int size = items.size();
        if(size > 0) {
            if(items.get(size-1) instanceof String && items.get(size-1) == "progress"){
                items.remove(size-1);
            }
        }
    }

    /**
     * Replaces the item in place and notifies only that row; position must be within 0..size-1, or
     * set throws IndexOutOfBoundsException.
     */
    public void updateItem(SearchQueryContentResultList item, int position){
        items.set(position,item);
        notifyItemChanged(position);
    }

    /**
     * Builds the season and episode count label shown on a series row.
     */
    private String formatSeasonEpisodes(String seasonText, String episodesText) {
        // When both are null the result is "", and when one is null the other value is returned
        // unchanged.
        if(seasonText == null && episodesText == null) {
            return "";
        } else if(episodesText == null || seasonText == null) {
            if(episodesText == null) {
                return seasonText + "";
            } else {
                return episodesText + "";
            }
        }
        // A season value that does not parse as an int falls back to the episode part alone.
        int seasonCount;
        try {
            seasonCount = Integer.parseInt(seasonText);
        } catch (Exception ignore) {
            StringBuilder builder = new StringBuilder();
            // episodesText is non-null here because the null cases returned above, so the String
            // switch cannot throw.
            switch (episodesText) {
                case "":
                    // In this fallback an empty episode count yields a single space rather than an
                    // empty string.
                    builder.append(" ");
                    break;
                case "1":
                    builder.append(episodesText)
                            .append(" ").append(context.getResources().getString(R.string.s_episode));
                    break;
                default:
                    builder.append(episodesText)
                            .append(" ").append(context.getResources().getString(R.string.s_episodes));
                    break;
            }
            return builder.toString();
        }
        // With more than one season, "3" and "10" give "3 <seasons> | 10 <episodes>", while an
        // episode count of "" gives just "3".
        if (seasonCount> 1) {
            StringBuilder builder = new StringBuilder();
            builder.append(seasonText);
            switch (episodesText) {
                case "":
                    return builder.toString();
                // Only exactly "1" picks the singular episode string, so "01" falls into the
                // plural branch.
                case "1":
                    builder.append(" " + context.getString(R.string.s_seasons) + " | ")
                            .append(episodesText)
                            .append(" ").append(context.getResources().getString(R.string.s_episode));
                    break;
                default:
                    builder.append(" " + context.getString(R.string.s_seasons) + " | ")
                            .append(episodesText)
                            .append(" ").append(context.getResources().getString(R.string.s_episodes));
                    break;
            }
            return builder.toString();
        } else {
            // One season or fewer omits the season part: "1" and "8" give "8 <episodes>", and an
            // empty episode count gives "".
            StringBuilder builder = new StringBuilder();
            switch (episodesText) {
                case "":
                    return builder.toString();
                case "1":
                    builder.append(episodesText)
                            .append(" ").append(context.getResources().getString(R.string.s_episode));
                    break;
                default:
                    builder.append(episodesText)
                            .append(" ").append(context.getResources().getString(R.string.s_episodes));
                    break;
            }
            return builder.toString();
        }
    }
    /**
     * Holds the logo, name and follower views of a channel group row, found once by id.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView followers;
        public ChannelViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.row_search_channel_logo);
            name = (TextView) itemView.findViewById(R.id.row_search_channel_name);
            followers = (TextView) itemView.findViewById(R.id.row_search_channel_followers);
        }
    }
    /**
     * Holder for the loading row; onBindViewHolder has no branch for it, so binding leaves it
     * untouched.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder (View v){
            super(v);
            ProgressBar progress = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }
}
