/*
 * Binds a list of FeedItem records to rows of a downloads screen, showing each row's duration,
 * download state, progress percentage and thumbnail. Row and overflow-button taps are routed back
 * to the owning MyDownloadsEpisodeFragment. Download state is an integer status code held on each
 * item and pushed in by updateEpisodeStatus, which finds the item by the numeric id kept in its
 * image-url field and then rebinds just that row or removes it. A tap on a finished row opens
 * playback, through a cast screen when a cast session is active and through the hosting Navigator
 * otherwise, or asks the fragment to fetch the file again when it is missing. The context must be
 * an Activity, since every bind casts it for Glide, and opening an episode also casts it to
 * Navigator.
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
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import chromecast.activities.CommentsActivity;

import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;
import fragments.screens.MyDownloadsEpisodeFragment;

import java.io.File;
import java.util.ArrayList;

import videodownloadmanager.FetchService;

public class DownloadEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for strings, colors, Glide and launching screens; it is cast to Activity on every bind
     * and to Navigator when an episode is opened.
     */
    private Context context;
    /**
     * Receives the fetchEpisodeAndHandle and fetchEpisodeAndDownload calls made by row taps.
     */
    private MyDownloadsEpisodeFragment listener;
    /**
     * Stored by reference, so the set and remove calls in this class change the caller's list too.
     */
    private ArrayList<FeedItem> episodes;
    /**
     * Set to true whenever a tap asks the fragment to download an item again.
     */
    private boolean autoRefresh;

    public DownloadEpisodeAdapter(Context context, MyDownloadsEpisodeFragment listener, ArrayList<FeedItem> episodes) {
        this.context = context;
        this.listener = listener;
        this.episodes = episodes;
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        EpisodeViewHolder holder = (EpisodeViewHolder) viewHolder;
        final FeedItem episode = episodes.get(position);
        // The text from getThumbnailUrl is what the row shows as its title.
        holder.title.setText(episode.getThumbnailUrl());
        holder.rootView.setTag(episode);
        // The duration text comes from getVideoUrl; a null value or "0" hides the field with
        // INVISIBLE, which keeps its space in the layout.
        if (episode.getVideoUrl() != null && !TextUtils.equals(episode.getVideoUrl(), "0")) {
            holder.duration.setVisibility(View.VISIBLE);
            // A zero hours part is dropped, so "00:12:34" is shown as "12:34"; the startsWith
            // check guarantees the first match is the prefix.
            if (episode.getVideoUrl().startsWith("00:")) {
                holder.duration.setText(episode.getVideoUrl().replaceFirst("00:", ""));
            } else
                holder.duration.setText(episode.getVideoUrl());
        } else {
            holder.duration.setVisibility(View.INVISIBLE);
        }
        // When this is false the row falls to the missing-video state further down.
        if (episode.isExpanded()) {
            // getProgress holds a status code and getPosition the percent done; the code is
            // captured here, so the row click listener acts on the status as of this bind.
            final int progress = episode.getProgress();
            switch (progress) {
                // Queued; the percent text is empty at 0 and otherwise reads like "45%".
                case -900:
                    holder.duration.setVisibility(View.GONE);
                    holder.downloadStatusContainer.setVisibility(View.VISIBLE);
                    setStatusText(holder.downloadStatus, context.getString(R.string.download_queued_for_download_nl), 0, R.color.white);
                    holder.downloadProgress.setText(episode.getPosition() == 0 ? "" : episode.getPosition() + "%");
                    break;
                // Shown as downloading only when some progress exists and the service's current
                // episode id equals this item's id parsed from getImageUrl, otherwise as queued;
                // e.g. position 30 with a matching id reads as downloading.
                case 900:
                    holder.duration.setVisibility(View.GONE);
                    holder.downloadStatusContainer.setVisibility(View.VISIBLE);
                    if (episode.getPosition() == 0)
                        setStatusText(holder.downloadStatus, context.getString(R.string.download_queued_for_download_nl), 0, R.color.white);
                    else if (FetchService.currentEpisodeId == Integer.parseInt(episode.getImageUrl()))
                        setStatusText(holder.downloadStatus, context.getString(R.string.download_downloading_with_dot), 0, R.color.white);
                    else setStatusText(holder.downloadStatus, context.getString(R.string.download_queued_for_download_nl), 0, R.color.white);
                    holder.downloadProgress.setText(episode.getPosition() == 0 ? "" : episode.getPosition() + "%");
                    break;
                // Actively downloading.
                case 901:
                    holder.duration.setVisibility(View.GONE);
                    holder.downloadStatusContainer.setVisibility(View.VISIBLE);
                    setStatusText(holder.downloadStatus, context.getString(R.string.download_downloading_with_dot), 0, R.color.white);
                    holder.downloadProgress.setText(episode.getPosition() == 0 ? "" : episode.getPosition() + "%");
                    break;
                // Paused.
                case 902:
                    holder.duration.setVisibility(View.GONE);
                    holder.downloadStatusContainer.setVisibility(View.VISIBLE);
                    setStatusText(holder.downloadStatus, context.getString(R.string.download_paused_nl), 0, R.color.white);
                    holder.downloadProgress.setText(episode.getPosition() == 0 ? "" : episode.getPosition() + "%");
                    break;
                // Finished: the duration is shown again and the status block is hidden.
                case 903:
                    holder.duration.setVisibility(View.VISIBLE);
                    holder.downloadStatusContainer.setVisibility(View.GONE);
                    break;
                // The error state uses the accent color and shows no percentage.
                case 904:
                    holder.duration.setVisibility(View.GONE);
                    holder.downloadStatusContainer.setVisibility(View.VISIBLE);
                    setStatusText(holder.downloadStatus, context.getString(R.string.global_error), 0, R.color.maccent);
                    holder.downloadProgress.setText("");
                    break;
                // Any other code hides both the duration and the status block.
                default:
                    holder.duration.setVisibility(View.GONE);
                    holder.downloadStatusContainer.setVisibility(View.GONE);
                    break;
            }
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps less than 1000 ms after the previous accepted one are dropped;
                    // lastClickTime is shared by every row, so a quick tap on a different row is
                    // dropped too.
                    if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                        Log.d("TimeCheck", "click prevented");
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    listener.fetchEpisodeAndHandle(episode, position);
                }
            });
            // The item is read from the view tag set at the top of the bind, but the status is the
            // one captured at bind time.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FeedItem item = (FeedItem) v.getTag();
                    // Status 903 is the finished state; the other branch handles running and
                    // paused downloads, and any other status ignores the tap.
                    if (progress == 903) {
                        //check for file exist or not
                        File file;
                        // The local file path is kept in getGenre; a null path is treated as a
                        // missing file.
                        if (item.getGenre() != null) {
                            file = new File(item.getGenre());
                        } else
                            file = null;
                        if (file != null && file.exists()) {
                            //go to episode page
                            //cast checking
                            if (CastSessionHelper.getInstance().isCastSessionActive(context)) {
                                Intent launchIntent = new Intent(context, CommentsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("category_id", item.getCaption());
                                bundle.putString("serie_id", item.getSubcaption());
                                bundle.putString("episode_id", item.getImageUrl());
                                bundle.putString("season_id", item.getByline());
                                // A saved resume point such as "125.7" is truncated to 125 for
                                // seek_on_load; a null or empty value adds no key.
                                if (item.getContentId() != null && !item.getContentId().equals(""))
                                    bundle.putLong("seek_on_load", (long) Double.parseDouble(item.getContentId()));

                                bundle.putString("PARENT_PAGE", "CONTINUE_WATCHING");
                                launchIntent.putExtras(bundle);
                                ((Activity) context).startActivityForResult(launchIntent, 9092);
                            } else {
                                // The intent names no target class; it goes to the Navigator with
                                // target_fragment 1, the episode ids and the thumbnail URL.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("target_fragment", 1);
                                bundle.putString("category_id", item.getCaption());
                                bundle.putString("serie_id", item.getSubcaption());
                                bundle.putString("season_id", item.getByline());
                                bundle.putString("episode_id", item.getImageUrl());
                                bundle.putString("PARENT_PAGE", "MY_DOWNLOADS");
                                bundle.putString("EPISODE_THUMBNAIL_URL", item.getPublishedDate());
                                intent.putExtras(bundle);
                                startEpisodeActivity(holder.thumbnail, intent, item.getPublishedDate());
                            }
                        } else {
                            // A finished item whose file is gone is requested again with mode 1,
                            // and the toast tells the user why.
                            autoRefresh = true;
                            listener.fetchEpisodeAndDownload(item, position, 1);
                            Toast.makeText(context, "File not found!", Toast.LENGTH_SHORT).show();
                        }
                    } else if (progress == 901 || progress == 902) {
                        listener.fetchEpisodeAndHandle(item, position);
                    }

                }
            });
        } else {
            // Items without video show a missing-video status with an error icon above the text
            // and no percentage.
            holder.downloadStatusContainer.setVisibility(View.VISIBLE);
            setStatusText(holder.downloadStatus, context.getString(R.string.download_missing_video), R.drawable.ic_error, R.color.white);
            // The overflow button requests a download with mode 2, while a tap on the row itself
            // uses mode 1.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoRefresh = true;
                    listener.fetchEpisodeAndDownload(episode, position, 2);
                }
            });
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    autoRefresh = true;
                    final FeedItem item = (FeedItem) v.getTag();
                    listener.fetchEpisodeAndDownload(item, position, 1);
                }
            });
        }
        // A valid remote URL in getPublishedDate wins; otherwise a local image path is derived
        // from the file path.
        if (episode.getPublishedDate() != null && !episode.getPublishedDate().trim().equals("")
                && URLUtil.isValidUrl(episode.getPublishedDate())) {
            com.bumptech.glide.Glide.with((Activity) context).load(episode.getPublishedDate()).into(holder.thumbnail);
        } else {
            String imageUrl = "";
            // Every occurrence of the description is removed from the file path and one copy is
            // added back behind an "a"; e.g. "/d/ep1.mp4" with description "ep1.mp4" gives
            // "/d/aep1.mp4".
            if (episode.getGenre() != null && episode.getDescription() != null)
                imageUrl = episode.getGenre().replace(episode.getDescription(), "") + "a"
                        + episode.getDescription();
            File file = new File(imageUrl);
            if (file.exists()) {
                com.bumptech.glide.Glide.with((Activity) context).load(imageUrl).into(holder.thumbnail);
            } else {
                // Clearing stops a recycled row from keeping the previous item's image.
                com.bumptech.glide.Glide.with((Activity) context).clear(holder.thumbnail);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second parameter is the view type; one layout serves every row, which is what lets
        // onBindViewHolder cast to EpisodeViewHolder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.saved_row_episode_item_view_v2, viewGroup, false);
        return new EpisodeViewHolder(v);
    }

    /**
     * Status 905 removes the row; any other status stores the percent and the code and rebinds
     * only that row, e.g. (12, 40, 901) marks item 12 as downloading at 40%.
     */
    public void updateEpisodeStatus(int episodeId, int percent, int status) {
        try {
            int temp = 0;
            // An unknown id yields null here, and the resulting NullPointerException, like one
            // from a non-numeric id, ends in the catch below.
            Object[] obj = findEpisodeById(episodeId);
            FeedItem episode = (FeedItem) obj[1];
            temp = (int) obj[0];
            if (episode != null) {
                if (status == 905) {
                    removeEpisode(temp);
                } else {
                    episode.setPosition(percent);
                    episode.setProgress(status);
                    notifyItemChanged((int) obj[0]);
                }
            }
        } catch (Exception e) {
            // ignore updates for episodes that are not in the list
        }
    }

    /**
     * Linear scan comparing the integer parsed from each item's getImageUrl with id; it returns
     * {index, item} for the first match, or null.
     */
    private Object[] findEpisodeById(int id) {
        for (int i = 0; i < episodes.size(); i++) {
            FeedItem episode = episodes.get(i);
            if (Integer.valueOf(episode.getImageUrl()) == id)
                return new Object[]{i, episode};
        }
        return null;
    }

    /**
     * A null item is ignored and the list stays unchanged.
     */
    public void replaceEpisode(FeedItem episode, int position) {
        if (episode != null) {
            this.episodes.set(position, episode);
            notifyItemChanged(position);
        }
    }

    /**
     * Rows after the removed one are rebound too, so their click listeners pick up their shifted
     * positions.
     */
    public void removeEpisode(int position) {
        this.episodes.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Unlike replaceEpisode, this does not skip a null item and rebinds every row.
     */
    public void replaceEpisodeAndRefresh(FeedItem episode, int position) {
        this.episodes.set(position, episode);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    static private class EpisodeViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail, moreButton;
        private TextView duration, title;
        private LinearLayout downloadStatusContainer;
        private RelativeLayout rootView;
        private TextView downloadProgress;
        private TextView downloadStatus;

        EpisodeViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.serie_episode_image);
            duration = v.findViewById(R.id.txt_episode_duration);
            title = v.findViewById(R.id.txt_episode_title);
            rootView = v.findViewById(R.id.rl_root_view);
            moreButton = v.findViewById(R.id.iv_episode_more);
            downloadStatusContainer = v.findViewById(R.id.ll_download_status_container);
            downloadProgress = v.findViewById(R.id.txt_download_progress);
            downloadStatus = v.findViewById(R.id.txt_download_status);

        }
    }

    /**
     * Kept apart from lastClickTime, so opening an episode and overflow taps are throttled
     * independently.
     */
    private long lastTransitionTime = 0;
    private long lastClickTime = 0;

    /**
     * A drawableId of 0 shows no icon; otherwise the icon is drawn above the text.
     */
    private void setStatusText(TextView statusView, String statusText, int drawableId, int colorId) {
        statusView.setText(statusText);
        statusView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        statusView.setTextColor(context.getResources().getColor(colorId));
    }

    /**
     * Method to Launch Episode Activity
     *
     * @param thumbnail   View of thumbnail
     * @param intent      Intent to launch
     * @param episodeName URL of the transition background image
     */
    private void startEpisodeActivity(View thumbnail, Intent intent, String episodeName) {
        // Launches within 1000 ms of the previous one are ignored, so a double tap opens only one
        // screen.
        if (SystemClock.elapsedRealtime() - lastTransitionTime < 1000) {
            return;
        }
        lastTransitionTime = SystemClock.elapsedRealtime();
        // On Lollipop and later the thumbnail URL also goes along as trans_bg_url; both branches
        // launch through the Navigator cast of context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, thumbnail, "episode_bg_trans");
            intent.putExtra("trans_bg_url", episodeName);
            ((Navigator) context).startActivityIntent(intent);
        } else {
            ((Navigator) context).startActivityIntent(intent);
        }

    }

    public void setAutoRefresh(boolean autoRefresh) {
    }
}
