/*
 * Feeds a RecyclerView with watchlist entries and turns taps on them into navigation. Each entry's
 * view type picks the layout in onCreateViewHolder. onBindViewHolder fills episode rows and
 * attaches two click handlers: the more button reports the entry to OnWatchlistActionListener, and
 * the row itself opens a season landing fragment for seasons and series, or starts an episode
 * either as a cast activity for result or through the host's Navigator. The fragment and Navigator
 * paths share lastNavigateTime, so those paths open at most one screen per second. The context
 * passed in is cast to both Activity and Navigator.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.watchlist.Watchlist;
import com.mellenex.tvfplay.ui.fragments.season.SeasonLandingFragment;

import java.util.ArrayList;
import java.util.HashMap;

import utilities.AppUtils;

public class WatchlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * addItem and removeProgressItem change this list without notifying the RecyclerView, so
     * callers must notify after them; removeItem, clearItems and updateItem refresh the whole list
     * themselves.
     */
    private ArrayList<Watchlist> items;
    private OnWatchlistActionListener listener;
    Context context;
    /**
     * Time of the last accepted more-button tap, used for a 500 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * Time of the last accepted navigation, read by openSeasonDetails, startWithTransition and the
     * listener guard in the row click handler, so all three share one 1000 ms window.
     */
    private long lastNavigateTime = 0;

    /**
     * context is later cast to Activity and to Navigator, so it must be an Activity that
     * implements Navigator.
     */
    public WatchlistAdapter(Context context, OnWatchlistActionListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void removeProgressItem() {
        int position = items.size();
        // Removes the last row only when its view type is 0, the progress type; an empty list or
        // any other last row is left alone.
        if (position > 0) {
            if (getItemViewType(position - 1) == 0) {
                items.remove(position - 1);
            }
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItem(Watchlist watchlistItem) {
        items.add(watchlistItem);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each item, so one list mixes episode, progress and fallback
        // rows; onCreateViewHolder maps 2 to the episode layout and 0 to the progress layout.
        return items.get(position).getViewType();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Serves both the progress row and the no-internet row; because onBindViewHolder binds only
     * episode rows, these rows show their layouts as inflated.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
            ProgressBar progressBar = v.findViewById(R.id.progress_bar);
        }
    }


    /**
     * Row views for entries of every type (season, series or episode): rootView handles navigation
     * and moreButton reports the entry to the listener.
     */
    public class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView moreButton, imageView;
        private TextView durationView;
        private RelativeLayout rootView;

        EpisodeViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.txt_episode_title);
            moreButton = v.findViewById(R.id.iv_episode_more);
            imageView = v.findViewById(R.id.serie_episode_image);
            durationView = v.findViewById(R.id.txt_episode_duration);
            rootView = v.findViewById(R.id.rl_root_view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EpisodeViewHolder) {

            Watchlist episodeItem = items.get(position);
            EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
            episodeHolder.titleView.setText(episodeItem.getName());
            // Taps within 500 ms of the last accepted tap are dropped, and the position captured
            // at bind time is what gets passed to the listener.
            episodeHolder.moreButton.setOnClickListener(view -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    Log.d("TimeCheck", "click prevented");
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onItemSelected(episodeItem, position);
                }
            });
            episodeHolder.rootView.setOnClickListener(view -> {
                // Season and series entries open SeasonLandingFragment. For a season the item id
                // is passed as season_id; for a series it becomes series_id and no season is
                // passed.
                if (episodeItem.getType().equals("season")) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("category_id", episodeItem.getCategory_id());
                    map.put("series_id", episodeItem.getSeries_id());
                    map.put("season_id", episodeItem.getId());
                    openSeasonDetails(map);
                } else if (episodeItem.getType().equals("series")){
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("category_id", episodeItem.getCategory_id());
                    map.put("series_id", episodeItem.getId());
                    openSeasonDetails(map);
                } else {
                    // Any other type is treated as an episode. With a cast session it goes to
                    // CommentsActivity for result with request code 9092; without one it starts
                    // through the Navigator, and only when third_party is non-empty.
                    if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
                        // While casting, entries with third_party "1" show the YouTube error and
                        // start nothing.
                        if ("1".equals(episodeItem.getThird_party())) {
                            AppUtils.showYoutubeError(context);
                        } else {
                            Intent streamIntent = new Intent(context, CommentsActivity.class);
                            Bundle args = new Bundle();
                            args.putString("category_id", episodeItem.getCategory_id());
                            args.putString("serie_id", episodeItem.getSeries_id());
                            args.putString("season_id", episodeItem.getSeason_id());
                            args.putString("episode_id", episodeItem.getId());
                            args.putString("PARENT_PAGE", "WATCHLIST");
                            episodeItem.getWatched_duration();
                            // The watched duration is parsed as a double and truncated, so "125.7"
                            // becomes seek_on_load 125; an empty string skips the seek.
                            if (!episodeItem.getWatched_duration().equals("")) {
                                args.putLong("seek_on_load", (long) (Double.parseDouble(episodeItem.getWatched_duration())));
                            }
                            streamIntent.putExtras(args);
                            if (listener != null) {
                                listener.onIndexChanged(position);
                            }
                            ((Activity) context).startActivityForResult(streamIntent, 9092);
                        }

                    } else {
                        if (!TextUtils.isEmpty(episodeItem.getThird_party())) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // third_party "1" stores target_fragment 2, and any other non-empty
                            // value stores 1.
                            if (episodeItem.getThird_party().equals("1")) {
                                bundle.putInt("target_fragment", 2);
                            } else {
                                bundle.putInt("target_fragment", 1);
                            }

                            bundle.putString("PARENT_PAGE", "MY_WATCHLIST");
                            bundle.putString("category_id", episodeItem.getCategory_id());
                            bundle.putString("serie_id", episodeItem.getSeries_id());
                            bundle.putString("season_id", episodeItem.getSeason_id());
                            bundle.putString("episode_id", episodeItem.getId());
                            bundle.putString("EPISODE_THUMBNAIL_URL", episodeItem.getAspect_medium_path());
                            intent.putExtras(bundle);
                            // The index is reported only once the navigation window has passed,
                            // the same check startWithTransition makes before it navigates.
                            if (listener != null && SystemClock.elapsedRealtime() - lastNavigateTime >= 1000) {
                                listener.onIndexChanged(position);
                            }
                            startWithTransition(episodeHolder.imageView, intent,episodeItem.getAspect_medium_path());
                        }
                    }
                }
            });

            // Season rows and zero durations hide the duration, and only series also hide the more
            // button. Durations beginning with "00:" drop that prefix, so "00:12:30" shows as
            // "12:30".
            if (TextUtils.equals(episodeItem.getVideo_duration(), "0") || episodeItem.getType().equals("season")) {
                episodeHolder.durationView.setVisibility(View.INVISIBLE);
                episodeHolder.moreButton.setVisibility(episodeItem.getType().equals("series") ? View.INVISIBLE : View.VISIBLE);
            } else {
                if (episodeItem.getType().equals("series")) {
                    episodeHolder.durationView.setVisibility(View.INVISIBLE);
                    episodeHolder.moreButton.setVisibility(View.INVISIBLE);
                } else {
                    episodeHolder.durationView.setVisibility(View.VISIBLE);
                    episodeHolder.moreButton.setVisibility(View.VISIBLE);
                    if (episodeItem.getVideo_duration().startsWith("00:")) {
                        episodeHolder.durationView.setText(episodeItem.getVideo_duration().replaceFirst("00:", ""));
                    } else {
                        episodeHolder.durationView.setText(episodeItem.getVideo_duration());
                    }
                }
            }
            // The thumbnail is loaded with Glide on every bind, which replaces whatever image a
            // recycled row held.
            Glide.with(context).load(episodeItem.getAspect_medium_path()).into(episodeHolder.imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 2 inflates the episode row, 0 the progress row, and any other value the no-internet
        // layout.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.saved_row_episode_item_view_v2, parent,
                            false);
            holder = new EpisodeViewHolder(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent,
                            false);
            holder = new ProgressViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.serie_no_internet_found, parent,
                            false);
            holder = new ProgressViewHolder(v);
        }
        return holder;
    }

    public void updateItem(Watchlist watchlistItem, int position) {
        // Replaces the item and redraws the whole list, not just the one row.
        items.set(position, watchlistItem);
        notifyDataSetChanged();
    }

    private void openSeasonDetails(HashMap<String, Object> map) {
        // Drops any navigation within 1000 ms of the previous one; the window is shared with
        // startWithTransition, so a double tap opens only one screen.
        if (SystemClock.elapsedRealtime() - lastNavigateTime < 1000) return;
        lastNavigateTime = SystemClock.elapsedRealtime();
        // PARENT_PAGE is added to the caller's map before the fragment replaces the current one
        // under the SAVED_FRAGMENT_SERIES_DETAILS tag.
        map.put("PARENT_PAGE", "MY_WATCHLIST");
        ((Navigator) context).replaceFragment(new SeasonLandingFragment(), String.format("%s_SERIES_DETAILS", "SAVED_FRAGMENT"),
                map);
    }

    /**
     * Implemented by the host: onIndexChanged gets the position of an entry being opened, and
     * onItemSelected gets the entry whose more button was tapped, along with its bound position.
     */
    public interface OnWatchlistActionListener {
        void onIndexChanged(int position);

        void onItemSelected(Object removedItem, int position);
    }

    private void startWithTransition(View view, Intent intent,String url){
        if (SystemClock.elapsedRealtime() - lastNavigateTime < 1000) return;
        lastNavigateTime = SystemClock.elapsedRealtime();
        // On Lollipop and later the thumbnail URL is passed as trans_bg_url, and the default
        // activity animation is suppressed with overridePendingTransition(0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) context), view, "episode_bg_trans");
            intent.putExtra("trans_bg_url", url);
            ((Navigator) context).startActivityIntent(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            ((Navigator) context).startActivityIntent(intent);
        }
    }
}
