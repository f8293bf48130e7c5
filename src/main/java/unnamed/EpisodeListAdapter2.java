/*
 * Feeds a RecyclerView with a list of episode rows and loading rows, where each entry is a
 * StandaloneEpisodeBean whose own view type picks the layout. Callers append beans with add and
 * must refresh the view themselves, while clear and updateItem refresh it for them;
 * removeProgressItem drops a trailing loading row. Binding sizes each thumbnail box to a 16:9
 * shape from the container width and loads the image with Glide. Watch progress and running time
 * appear only when both the watched and the video durations are present. Taps go to an
 * EpisodeActionsListener, and the more-actions button is held off for 500 ms after the last
 * accepted tap.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;

import customobjects.responces.channeldetails.StandaloneEpisodeBean;

import java.util.ArrayList;

import utilities.AppStateManager;
import utilities.AppUtils;

public class EpisodeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Declared as Object, but getItemViewType and onBindViewHolder cast each entry to
     * StandaloneEpisodeBean, so any other type added here throws ClassCastException when it is
     * read.
     */
    private ArrayList<Object> items;
    private EpisodeActionsListener listener;
    /**
     * Elapsed-realtime of the last accepted more-actions tap. One value is shared by all rows, so
     * a tap on any row blocks that button on every row for 500 ms.
     */
    private long lastClickTime;
    private final int containerWidth;

    public EpisodeListAdapter2(Context context, EpisodeActionsListener listener, int containerWidth, int
            containerHeight) {
        this.context = context;
        this.listener = listener;
        this.containerWidth= containerWidth;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bean's own view type. onCreateViewHolder maps 2 to an episode row and any
        // other value to a loading row, and removeProgressItem treats 0 as a loading row.
        StandaloneEpisodeBean obj = (StandaloneEpisodeBean) items.get(position);
        return obj.getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Loading rows get no binding.
        if (holder instanceof EpisodeViewHolder) {
            final EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
            final StandaloneEpisodeBean standaloneEpisodeBean = (StandaloneEpisodeBean) items.get(position);

            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) viewHolder.imageContainer.getLayoutParams();
            // Divides before multiplying, so the width is truncated first: a width of 1080 gives
            // 67 * 9 = 603 rather than 607.
            layoutParams.height=(containerWidth/16)*9;
            viewHolder.imageContainer.setLayoutParams(layoutParams);

            Glide.with(context)
                    .load(standaloneEpisodeBean.getAspectMediumUrl())
                    .placeholder(R.drawable.bg_black)
                    .into(viewHolder.thumbnail);

            // Titles are capped at 50 characters by AppUtils.truncateText.
            viewHolder.title.setText(AppUtils.truncateText(standaloneEpisodeBean.getName(), 50));
            viewHolder.uploadedAt.setText(standaloneEpisodeBean.getUploadedAt());
            viewHolder.likesComments.setText(AppStateManager.getInstance().formatLikesAndCommentsPlural
                    (standaloneEpisodeBean.getLikes(), standaloneEpisodeBean.getComments()));

            //SHOWING DURATION VIEW AND PROGRESS BAR
            if (!TextUtils.isEmpty(standaloneEpisodeBean.getWatchedDuration()) &&
                    !standaloneEpisodeBean.getWatchedDuration().equalsIgnoreCase("null")) {
                // Reached only when the watched duration is non-empty and not the text "null". The
                // video duration must pass the same test, otherwise both the time label and the
                // bar are hidden.
                if (!TextUtils.isEmpty(standaloneEpisodeBean.getVideoDuration()) &&
                        !standaloneEpisodeBean.getVideoDuration().equalsIgnoreCase("null")) {
                    viewHolder.watchProgress.setVisibility(View.VISIBLE);

                    // The fractional part of the watched seconds is cut off before scaling. If
                    // parseTimeToSeconds returns 600 for the video duration, a watched value of
                    // "125.7" gives 125 * 100 / 600 = 20.
                    int percentage = (int) ((Long.parseLong(standaloneEpisodeBean.getWatchedDuration()
                            .split("\\.")[0]) * 100L) / AppUtils.parseTimeToSeconds(standaloneEpisodeBean.getVideoDuration()));
                    viewHolder.watchProgress.setProgress(percentage);

                    String durationStr = standaloneEpisodeBean.getVideoDuration();
                    if (TextUtils.isEmpty(durationStr)) {
                        viewHolder.duration.setVisibility(View.GONE);
                    } else {
                        viewHolder.duration.setVisibility(View.VISIBLE);
                        // A leading zero-hours field is dropped, so "00:12:34" shows as "12:34"
                        // while "01:12:34" is shown unchanged.
                        if (durationStr.startsWith("00:")) {
                            durationStr = durationStr.replaceFirst("00:", "");
                            viewHolder.duration.setText(durationStr);
                        } else {
                            viewHolder.duration.setText(durationStr);
                        }

                    }

                } else {
                    // Both views are hidden explicitly, because a recycled holder may still show
                    // them from an earlier bean.
                    viewHolder.duration.setVisibility(View.GONE);
                    viewHolder.watchProgress.setVisibility(View.GONE);
                }
            } else {
                viewHolder.duration.setVisibility(View.GONE);
                viewHolder.watchProgress.setVisibility(View.GONE);
            }

            // A new listener is set on every bind and replaces the one a recycled holder had. It
            // uses the bean and position captured at this bind.
            viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = SystemClock.elapsedRealtime();
                    // Taps less than 500 ms after the last accepted one are only logged.
                    if (now - lastClickTime < 500) {
                        Log.d("TimeCheck", "click prevented");
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (listener != null) {
                        // parentPage is always passed as an empty string here.
                        listener.onActionClick(standaloneEpisodeBean, position,"");
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the more-actions button, row taps are not debounced.
                    if (listener != null) {
                        listener.onItemClick(standaloneEpisodeBean, viewHolder.thumbnail, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 2 gets the episode layout; every other value falls through to the loading
        // row.
        if (viewType == 2){
            View convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_channel_details_episode_item_view,null);
            EpisodeViewHolder vh = new EpisodeViewHolder(convertView);
            return vh;
        }

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.progress_item, null);
        ProgressViewHolder vh = new ProgressViewHolder(convertView);
        // The loading row is given LinearLayout params explicitly, filling the width and centred.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL;
        vh.itemView.setLayoutParams(params);
        return vh;
    }

    public void clear() {
        // A fresh list replaces the old one, and then every row is refreshed.
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void add(Object object) {
        // Null is ignored. No notify call is made, so callers must refresh the adapter after
        // adding.
        if(object!=null) {
            items.add(object);
        }
    }

    public void removeProgressItem(){
        int itemCount= items.size();
        // Removes the last entry only when it is a loading row (view type 0). No notify call
        // follows.
        if(itemCount>0 && getItemViewType(itemCount-1)==0){
            items.remove(itemCount-1);
        }
    }

    /**
     * Taps on a row (with the thumbnail as the shared view) and on its more-actions button.
     */
    public interface EpisodeActionsListener {
        void onItemClick(Object item, View sharedView, int position);

        void onActionClick(Object item, int position, String parentPage);
    }

    /**
     * One episode row of layout_channel_details_episode_item_view. imageContainer sits in a
     * LinearLayout, because its height is set through LinearLayout.LayoutParams.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public final View imageContainer;
        public final ImageView thumbnail;
        public final TextView title;
        public final TextView uploadedAt;
        public final TextView likesComments;
        public final ProgressBar watchProgress;
        public final TextView duration;
        public final View actionView;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.fl_episode_image);
            thumbnail = itemView.findViewById(R.id.iv_episode_image);
            title = itemView.findViewById(R.id.txt_episode_title);
            uploadedAt = itemView.findViewById(R.id.txt_episode_pub_date);
            likesComments = itemView.findViewById(R.id.txt_episode_like_comment);
            watchProgress = itemView.findViewById(R.id.pbVideoPlayedDuration);
            duration = itemView.findViewById(R.id.txt_episode_duration);
            actionView = itemView.findViewById(R.id.iv_episode_more);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    public void updateItem(StandaloneEpisodeBean standaloneEpisodeBean,int position){
        // position must lie within 0..size-1, or ArrayList throws IndexOutOfBoundsException. All
        // rows are refreshed, not only this one.
        items.set(position,standaloneEpisodeBean);
        notifyDataSetChanged();
    }

}
