/*
 * Binds a list of PlayFeedResult items to RecyclerView rows of five kinds, chosen by each item's
 * view type, and plays a preview video inside whichever episode row is selected as current. A row
 * is selected when position 1 is first bound, when a row reaches 80% visibility in
 * onVisiblePercentChanged, or through handleAutoPlay; each path stores currentHolder and
 * currentIndex and posts delayed message 102. When that message fires, the handler fetches the
 * preview stream for the current item, adds a VideoPlayerView to the row if it has none, prepares
 * it and calls startPreview, which hides the poster, plays and wires the start and completion
 * callbacks. stopPlayback, releasePlayer and the two detach callbacks stop or tear down players,
 * while reportPlayed and reportWatchedDuration send telemetry; the per-row flags isExpanded,
 * isLoading and isMuted record how far each row has progressed. The casts of context to Navigator
 * require the hosting context to implement that type.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.VideoData;
import com.mellenex.tvfplay.utils.api.RetryHandler;

import customobjects.responces.playfeed.CollectionItem;
import customobjects.responces.playfeed.PlayFeedResult;

import fragments.screens.PlayFeedFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AppUtils;
import utilities.rest.RxApiClient;

public class PlayFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter position of the row the next message 102 will load a preview for; always updated
     * together with currentHolder.
     */
    private int currentIndex;
    /**
     * The episode row that message 102 acts on when it fires, not when it was posted; while it is
     * null, scheduleAutoPlay does nothing and the handler skips the message.
     */
    private PlayFeedViewHolder currentHolder;
    private final PlayFeedFragment fragment;
    private Context context;
    private ItemClickListener clickListener;
    /**
     * Backing list whose indexes are the adapter positions. addHeader, addItem and clearItems
     * change it without notifying the RecyclerView, while clear and addItems do notify.
     */
    public List<PlayFeedResult> items;

    /**
     * Message 102 is the only auto-play trigger. The no-argument Handler uses the looper of the
     * thread that constructs the adapter, and removeMessages(102) drops any pending trigger so
     * that only the latest request runs.
     */
    @SuppressLint("HandlerLeak")
    private Handler autoPlayHandler = new Handler() {
        // Any Exception thrown while handling the message is caught and logged, so it does not
        // escape into the message loop.
        @Override
        public void handleMessage(Message msg) {
            try {
                // Message 102 loads the preview stream for the current holder
                if (msg.what == 102) {
                    // Proceeds only if a row is selected, that row has not already been prepared
                    // (isExpanded), and the host reports itself visible.
                    if (currentHolder != null && !currentHolder.isExpanded && context != null && ((Navigator) context).isVisible()) {
                        // At least two items are required; with a single item, such as only the
                        // header from addHeader, no preview loads.
                        if (items != null && items.size() > 1) {
                            try {
                                // Takes a snapshot of the selection so the asynchronous callback
                                // can check that it has not moved while the request was in flight.
                                PlayFeedViewHolder holder = currentHolder;
                                int index = currentIndex;
                                // The player is created lazily and added to the row's customFrame.
                                // It is reused while the row stays attached;
                                // onViewDetachedFromWindow removes it and sets the field back to
                                // null.
                                if (holder.playerController == null) {
                                    VideoPlayerView player = new VideoPlayerView(context);
                                    holder.playerController = player;
                                    holder.customFrame.addView(player);
                                }

                                PlayFeedResult playFeed = items.get(index);
                                // Requests the preview stream for the item's episode id, retrying
                                // as RetryHandler decides. The network call runs on an io thread
                                // and the result is delivered on the main thread.
                                RxApiClient.instance
                                        .getMsUrlHost().getPreviewVideo(playFeed.getEpisodeId())
                                        .retryWhen(new RetryHandler())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(videoInfo -> {
                                                    // Stale responses are dropped. For example, if a
                                                    // request is made for index 3 and index 4 becomes
                                                    // current before the reply arrives, the reply is
                                                    // ignored because currentIndex no longer equals 3.
                                                    if (videoInfo != null && holder == currentHolder && index == currentIndex) {
                                                        VideoData videoData = videoInfo.getData();
                                                        HashMap<String, String> signedCookie = videoData.getSigned_cookie();
                                                        // A missing cookie map is replaced with an empty one
                                                        // so that prepare always receives a map.
                                                        if (signedCookie == null) {
                                                            signedCookie = new HashMap<>();
                                                        }
                                                        boolean isNetworkConnected  = ((Navigator) context).isNetworkAvailable();
                                                        if (holder.playerController != null) {
                                                            holder.playerController.prepare(videoData.getManifest_url(), videoData.getStreaming_type(), videoData.getStreaming_method(), signedCookie);
                                                        }
                                                        // Setting isExpanded makes later 102 messages skip
                                                        // this row until a detach resets the flag, so the
                                                        // stream is not requested again.
                                                        holder.isExpanded = true;

                                                        // The player is prepared even when offline, but the
                                                        // preview is only started while the network is
                                                        // available.
                                                        if (isNetworkConnected) {
                                                            startPreview(holder, index);
                                                        }


                                                    }
                                                },
                                                throwable -> {
                                                    // Failures are only logged. isExpanded stays false,
                                                    // so a later message 102 for the same row can try
                                                    // again.
                                                    throwable.printStackTrace();
                                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Makes sure that binding position 1 starts auto-play only the first time, for the life of
     * this adapter.
     */
    boolean autoPlayStarted;

    /**
     * Posts message 102 one second later without clearing a pending one. Whichever holder is
     * current at that moment is the one used.
     */
    public void scheduleAutoPlay() {
        if (currentHolder != null) {
            autoPlayHandler.sendEmptyMessageDelayed(102, 1000);
        }
    }


    /**
     * The context must also implement Navigator, because the handler, handleAutoPlay and
     * startPreview cast it to that type.
     */
    public PlayFeedAdapter(Context context, ItemClickListener clickListener, PlayFeedFragment fragment) {
        this.context = context;
        this.clickListener = clickListener;
        items = new ArrayList<>();

        this.fragment = fragment;
    }

    /**
     * Inserts a view-type-3 item at index 0, which shifts every existing position up by one; the
     * RecyclerView is not notified.
     */
    public void addHeader() {
        PlayFeedResult header = new PlayFeedResult(3);
        items.add(0, header);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item decides its own row kind. onCreateViewHolder handles types 0, 1, 2, 3 and 5.
     */
    @Override
    public int getItemViewType(int position) {

        return items.get(position).getItemViewType();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlayFeedViewHolder) {
            // Episode rows span every column of the staggered grid, so they appear full width.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            PlayFeedResult result = items.get(position);
            ((PlayFeedViewHolder) holder).episodeName.setText(result.getName());
            ((PlayFeedViewHolder) holder).setPlayFeed(result);

            Glide.with(context).load(result.getAspectMediumUrl())
                    .into(((PlayFeedViewHolder) holder).episodeImage);

            // Rows without a video id hide the volume control; rows with one show it only while
            // previews are enabled in settings.
            if (result.getVideoId() == null || TextUtils.isEmpty(result.getVideoId())) {
                ((PlayFeedViewHolder) holder).volumeStateIcon.setVisibility(View.INVISIBLE);
            } else {
                boolean contentStatus = AppUtils.isPreviewEnabled(context);
                if (contentStatus) {
                    ((PlayFeedViewHolder) holder).volumeStateIcon.setVisibility(View.VISIBLE);
                } else {
                    ((PlayFeedViewHolder) holder).volumeStateIcon.setVisibility(View.INVISIBLE);
                }
            }

            boolean volumeOn = AppUtils.isVolumeOn(context);

            // The icon shows the opposite of the saved state: with volume on, the off drawable is
            // shown. The click handler below flips both the icon and the saved state in the same
            // way.
            int icon = volumeOn ? R.drawable.ic_volume_off_black_24dp : R.drawable.ic_volume_up_black_24dp;
            ((PlayFeedViewHolder) holder).volumeStateIcon.setImageResource(icon);

            ((PlayFeedViewHolder) holder).volumeStateIcon.setOnClickListener(view -> {
                // A tap reads the saved state and then flips it. It sets the player volume to 0 if
                // the volume was on and to 0.5 if it was off, swaps the icon, saves the new state
                // and logs the change. Without a player the tap does nothing.
                boolean wasVolumeOn = AppUtils.isVolumeOn(context);
                if (((PlayFeedViewHolder) holder).playerController != null) {
                    ((PlayFeedViewHolder) holder).playerController.setVolume(wasVolumeOn ? 0.0f : 0.5f);
                    ((PlayFeedViewHolder) holder).volumeStateIcon.setImageResource(wasVolumeOn ? R.drawable.ic_volume_up_black_24dp : R.drawable.ic_volume_off_black_24dp);
                    AppUtils.setVolumeOn(context, !wasVolumeOn);
                    Telemetry.logEvent(context,"PLAY_FEED",wasVolumeOn?"MUTE":"UNMUTE","","",10, "success","");
                }
            });

            // Seeds auto-play on the first bind of position 1, the row right after index 0 where
            // addHeader places the header. The row is selected and message 102 fires after one
            // second.
            if (position == 1 && !autoPlayStarted) {
                Log.d("startup","play");
                autoPlayHandler.sendEmptyMessageDelayed(102, 1000);
                currentHolder = (PlayFeedViewHolder) holder;
                currentIndex = 1;
                autoPlayStarted = true;
            }

            // A row click first stops the preview, which reports the watched duration. It then
            // passes the player's current position, or 0 if the row has no player, to the
            // listener.
            holder.itemView.setOnClickListener(view -> {
                stopPlayback((PlayFeedViewHolder) holder, result);
                clickListener.onItemClickWithId(result, ((PlayFeedViewHolder) holder).episodeImage, position, ((PlayFeedViewHolder) holder).playerController != null ? ((PlayFeedViewHolder) holder).playerController.getCurrentPosition() : 0);
            });

        } else if (holder instanceof CollectionViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            PlayFeedResult result = items.get(position);
            ((CollectionViewHolder) holder).title.setText(result.getName());
            // Five fixed poster slots; collection item i goes into slot i.
            ImageView[] imageViews = {((CollectionViewHolder) holder).image1, ((CollectionViewHolder) holder).image2, ((CollectionViewHolder) holder).image3, ((CollectionViewHolder) holder).image4, ((CollectionViewHolder) holder).image5};

            ((CollectionViewHolder) holder).container.setOnClickListener(view -> {
                clickListener.onItemClick(result, ((CollectionViewHolder) holder).container, position);
            });

            // Slots beyond the collection's size have both the image and the click listener
            // cleared, so a recycled row does not show or open an earlier collection's posters.
            // For example, with 3 items, slots 3 and 4 are cleared.
            for (int i = 0; i < 5; i++) {
                if (result.getCollections() != null && i < result.getCollections().size()) {

                    // Copies the loop variable because the click lambda can only capture
                    // effectively final variables.
                    int index = i;
                    CollectionItem collection = (CollectionItem) result.getCollections().get(i);
                    Glide.with(context).load(collection.getA4MediumUrl())
                            .into(imageViews[index]);

                    imageViews[index].setOnClickListener(view -> {
                        // A poster click builds a fresh view-type-5 item from the collection
                        // entry. Concatenating with "" turns each id into its string form. The
                        // name is copied only when telemetry data is present.
                        PlayFeedResult playFeedResult = new PlayFeedResult();
                        playFeedResult.setType(collection.getType());
                        playFeedResult.setItemViewType(5);
                        playFeedResult.setCategoryId(collection.getCategoryId() + "");
                        playFeedResult.setSeriesId(collection.getSeriesId() + "");
                        playFeedResult.setSeasonId(collection.getSeasonId() + "");
                        playFeedResult.setEpisodeId(collection.getEpisodeId() + "");
                        playFeedResult.setThirdParty(collection.getThirdParty() + "");
                        playFeedResult.setA4MediumUrl(collection.getA4MediumUrl());
                        if (collection.getTelemetryData() != null) {
                            playFeedResult.setName(collection.getTelemetryData().getName());
                        }
                        clickListener.onItemClick(playFeedResult, imageViews[index], position);
                    });

                } else {
                    imageViews[i].setImageDrawable(null);
                    imageViews[i].setOnClickListener(null);
                }
            }

        } else if (holder instanceof SeriesImageViewHolder) {
            PlayFeedResult result = items.get(position);
            Glide.with(context).load(result.getA4MediumUrl()).into(((SeriesImageViewHolder) holder).image);
            // Each row gets its own transition name, such as "trans4" for position 4, so a
            // shared-element transition can match the image.
            ViewTransitionHelper.setTransitionName(((SeriesImageViewHolder) holder).image, "trans" + position);

            holder.itemView.setOnClickListener(view -> {
                // The view handed to the listener is the series image found inside the clicked row
                // by its id.
                clickListener.onItemClick(result, view.findViewById(R.id.row_channel_details_series_image), position);
            });

        } else if (holder instanceof HeaderViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);

        } else {
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the root layout params from the XML are not applied.
        // onBindViewHolder sets staggered-grid params for every type except the series banner
        // (type 1).
        if (viewType == 0) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_play_feed_episode_banner, null);

            return new PlayFeedViewHolder(layoutView);
        } else if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_play_feed_series_banner, null);

            return new SeriesImageViewHolder(layoutView);
        } else if (viewType == 3) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_play_feed_header_view, null);

            return new HeaderViewHolder(layoutView);
        } else if(viewType == 2) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item,null);
            return new ProgressViewHolder(layoutView);
        } else if(viewType == 5) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playfeed_collection,null);
            return new CollectionViewHolder(layoutView);
        }

        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Stops and releases the player of each episode row still attached when the adapter leaves
        // the RecyclerView. Any exception is swallowed.
        super.onDetachedFromRecyclerView(recyclerView);
        if (recyclerView != null) {
            try {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));

                    if (vh instanceof PlayFeedViewHolder) {
                        if (((PlayFeedViewHolder) vh).playerController != null) {
                            ((PlayFeedViewHolder) vh).isMuted = false;
                            ((PlayFeedViewHolder) vh).isLoading = false;
                            if (((PlayFeedViewHolder) vh).playerController != null) {
                                ((PlayFeedViewHolder) vh).playerController.stop();
                                ((PlayFeedViewHolder) vh).playerController.release();
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Reads the auto-play preference from the settings preferences, defaulting to true. When
        // it is off, a detached row keeps its player and flags unchanged.
        boolean isPlayFeedAutoPlayOn = AppUtils.getBoolPref(context, context.getString(R.string.setting), "play_feed_auto_play_status", true);

        if (holder instanceof PlayFeedViewHolder && isPlayFeedAutoPlayOn) {
            PlayFeedViewHolder viewHolder = (PlayFeedViewHolder) holder;

            // The report is sent before stop and release, because it reads the current position
            // from the player.
            reportWatchedDuration(viewHolder, viewHolder.playFeed);

            // Resets the flags so a rebound row starts over; clearing isExpanded lets message 102
            // prepare it again, and clearing isMuted allows a preview that finished to play again.
            viewHolder.isMuted = false;
            viewHolder.isExpanded = false;
            viewHolder.isLoading = false;
            Log.d("videoPlayer detached", viewHolder.episodeName.getText().toString());
            if (viewHolder.playerController != null) {
                // The player is hidden, stopped, released, removed from the frame and set to null,
                // so the handler builds a new one the next time this row is selected.
                viewHolder.playerController.setVisibility(View.INVISIBLE);
                viewHolder.playerController.stop();
                viewHolder.playerController.release();
                viewHolder.customFrame.removeView(viewHolder.playerController);
                viewHolder.playerController = null;
            }
            viewHolder.imageFrame.setVisibility(View.VISIBLE);
            viewHolder.episodeImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports only while a preview is in progress on the row (isLoading with a player). The item
     * type sets the id and category; any type other than episode, series or category leaves both
     * as empty strings.
     */
    private void reportWatchedDuration(PlayFeedViewHolder holder , PlayFeedResult result) {
        if (holder == null || result == null || holder.playerController == null) {
            return;
        }
        if(holder.isLoading) {

            String id = "";
            String category = "";

            switch (result.getType()) {
                case "episode":
                    id = result.getEpisodeId();
                    category = "EPISODE";
                    break;
                case "series":
                    id = result.getSeriesId();
                    category = "SERIES";
                    break;
                case "category":
                    id = result.getCategoryId();
                    category = "CATEGORY";
                    break;
            }

            JSONObject data = new JSONObject();
            try {
                data.put("source", "PLAY_FEED_PAGE");
                // The player's current position at the time of the call is logged as the watched
                // duration.
                Telemetry.logEventWithCustomAlways(context, "PREVIEW_WATCHED_DURATION", result.getName(), id, category, holder.playerController.getCurrentPosition(), "success", "", data, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        
    }

    /**
     * Only drops a pending trigger; a preview that is already playing continues.
     */
    public void cancelAutoPlay() {
        autoPlayHandler.removeMessages(102);
    }

    /**
     * Reports first, while isLoading is still true, then shows the poster, stops the player and
     * clears isLoading so that a second stop does not report again. The holder must not be null.
     */
    private void stopPlayback(PlayFeedViewHolder holder, PlayFeedResult result) {
        reportWatchedDuration(holder,result);

        holder.imageFrame.setVisibility(View.VISIBLE);
        holder.episodeImage.setVisibility(View.VISIBLE);
        if (holder.playerController != null) {
            holder.playerController.stop();
        }
        holder.isLoading = false;
    }

    /**
     * Rows without a video id send no PREVIEW_PLAYED event.
     */
    private void reportPlayed(PlayFeedResult result) {
        if (TextUtils.isEmpty(result.getVideoId())) {
            return;
        }
        String id = "";
        String category = "";
        switch (result.getType()) {
            case "episode":
                id = result.getEpisodeId();
                category = "EPISODE";
                break;
            case "series":
                id = result.getSeriesId();
                category = "SERIES";
                break;
            case "category":
                id = result.getCategoryId();
                category = "CATEGORY";
                break;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("source", "PLAY_FEED_PAGE");
            Telemetry.logEventDelegate(context,"PREVIEW_PLAYED",result.getName(),id,category,0,"success","",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * The RecyclerView is not notified; the caller must do that.
     */
    public void clearItems() {
        items.clear();
    }


    /**
     * Null items are ignored, and nothing is notified.
     */
    public void addItem(PlayFeedResult channel) {
        if (channel != null) {
            items.add(channel);
        }
    }


    /**
     * The row at position is cast to an episode row. At 80% visibility or more it becomes the
     * current row, and any pending trigger is replaced by one 1.5 seconds away, so a fast scroll
     * loads only the row the user settles on. Below 80%, the pending trigger is cancelled and
     * playback stops; for example, 85 schedules and 50 stops.
     */
    public void onVisiblePercentChanged(int position, int percentVisible, RecyclerView recyclerView) {


        PlayFeedViewHolder viewHolder = (PlayFeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);


        PlayFeedResult result = items.get(position);
        // Stores the visibility percentage on the item.
        result.setVisiblePercent(percentVisible);


        if (percentVisible >= 80) {
            autoPlayHandler.removeMessages(102);
            autoPlayHandler.sendEmptyMessageDelayed(102, 1500);
            currentIndex = position;
            if (fragment != null) {
                fragment.setVisiblePosition(currentIndex);
            }
            currentHolder = viewHolder;
        } else {
            autoPlayHandler.removeMessages(102);
            stopPlayback(viewHolder, items.get(position));
        }

    }

    /**
     * Stops the player without releasing it and leaves it in the row for reuse, reporting the
     * watched duration first only if report is true. Exceptions, such as the row at position not
     * being an episode row, are logged.
     */
    public void releasePlayer(int position, RecyclerView recyclerView, boolean report) {
        PlayFeedViewHolder viewHolder = null;
        try {
            viewHolder = (PlayFeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                if (viewHolder.playerController != null) {
                    if(report) {
                        reportWatchedDuration(viewHolder,items.get(position));
                    }
                    viewHolder.playerController.stop();
                    viewHolder.isLoading  = false;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only on episode rows. If the host is not visible, the poster is shown and nothing
     * plays. For an item with a video, an existing player is played or stopped according to the
     * preview setting; a row without a player is selected and message 102 is posted one second
     * later to build one.
     */
    public void handleAutoPlay(int position, RecyclerView recyclerView) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (!(holder instanceof PlayFeedViewHolder)) {
            return;
        }
        boolean isVisible = ((Navigator) context).isVisible();

        if (!isVisible) {
            PlayFeedViewHolder viewHolder = (PlayFeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder.episodeImage != null) {
                viewHolder.imageFrame.setVisibility(View.VISIBLE);
                viewHolder.episodeImage.setVisibility(View.VISIBLE);
            }
            return;
        }
        PlayFeedViewHolder viewHolder = (PlayFeedViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (items.size() > position && !TextUtils.isEmpty(items.get(position).getVideoId())) {
            boolean contentStatus = AppUtils.isPreviewEnabled(context);

            if (viewHolder != null && viewHolder.playerController != null) {
                if (contentStatus) {
                    viewHolder.imageFrame.setVisibility(View.INVISIBLE);
                    viewHolder.episodeImage.setVisibility(View.INVISIBLE);
                    viewHolder.volumeStateIcon.setVisibility(View.VISIBLE);
                    viewHolder.playerController.setVisibility(View.VISIBLE);
                    viewHolder.playerController.play();
                    // Logs PREVIEW_PLAYED only when the row moves from not loading to loading, so
                    // resuming a running preview does not log a second time.
                    if (!viewHolder.isLoading) {
                        reportPlayed(items.get(position));
                    }
                    viewHolder.isLoading = true;
                    boolean volumeOn = AppUtils.isVolumeOn(context);
                    // Here the volume is 1.0 or 0, depending on the saved state.
                    viewHolder.playerController.setVolume(volumeOn ? 1.0f : 0.0f);
                } else {
                    viewHolder.imageFrame.setVisibility(View.VISIBLE);
                    viewHolder.episodeImage.setVisibility(View.VISIBLE);
                    viewHolder.playerController.stop();
                    viewHolder.isLoading = false;
                    viewHolder.volumeStateIcon.setVisibility(View.INVISIBLE);
                    viewHolder.playerController.setVisibility(View.INVISIBLE);
                }

            } else {

                // No pending message is removed first, unlike in onVisiblePercentChanged.
                autoPlayHandler.sendEmptyMessageDelayed(102, 1000);
                currentHolder = viewHolder;
                currentIndex = position;
            }

        }
    }


    /**
     * Called by the handler after prepare. It returns if position is out of range or the host is
     * not visible. It also does nothing if the row is already loading or has finished a preview,
     * which is marked by isMuted set on completion; that flag blocks a replay until a detach
     * resets it.
     */
    private void startPreview(PlayFeedViewHolder viewHolder, int position) {

        if (position >= items.size()) {
            return;
        }

        boolean isVisible = ((Navigator) context).isVisible();
        if (!isVisible) {
            return;
        }
        if (!viewHolder.isLoading && !viewHolder.isMuted) {


            // isLoading is set before the video and settings checks, so it stays true even when
            // nothing plays, and later startPreview calls on this row return early.
            viewHolder.isLoading = true;
            PlayFeedResult result = items.get(position);

            boolean contentStatus = AppUtils.isPreviewEnabled(context);
            if (!TextUtils.isEmpty(result.getVideoId()) && contentStatus) {

                if (fragment != null) {
                    fragment.setVisiblePosition(position);
                }
                if (viewHolder.episodeImage != null) {
                    viewHolder.imageFrame.setVisibility(View.INVISIBLE);
                    viewHolder.episodeImage.setVisibility(View.INVISIBLE);
                }
                if (viewHolder.playerController != null) {
                    viewHolder.playerController.setVisibility(View.VISIBLE);
                    // Playback begins in this start callback rather than straight away. The
                    // callback applies the saved volume and plays only if the host is still
                    // visible at that time.
                    viewHolder.playerController.setOnStartListener(() -> {
                        boolean volumeOn = AppUtils.isVolumeOn(context);
                        viewHolder.playerController.setVolume(volumeOn ? 1.0f : 0.0f);
                        if(((Navigator)context).isVisible()) {
                            viewHolder.playerController.play();
                        }
                    });

                    // On completion the poster comes back, isMuted blocks a restart, isLoading is
                    // cleared, and the player's full duration is logged as the watched time.
                    viewHolder.playerController.setOnCompletionListener(() -> {


                        if (viewHolder.episodeImage != null) {
                            viewHolder.imageFrame.setVisibility(View.VISIBLE);
                            viewHolder.episodeImage.setVisibility(View.VISIBLE);
                        }
                        viewHolder.isMuted = true;

                        viewHolder.isLoading = false;

                        String id = "";
                        String category = "";
                        switch (result.getType()) {
                            case "episode":
                                id = result.getEpisodeId();
                                category = "EPISODE";
                                break;
                            case "series":
                                id = result.getSeriesId();
                                category = "SERIES";
                                break;
                            case "category":
                                id = result.getCategoryId();
                                category = "CATEGORY";
                                break;
                        }

                        JSONObject data = new JSONObject();
                        try {
                            data.put("source", "PLAY_FEED_PAGE");
                            Telemetry.logEventDelegate(context,"PREVIEW_WATCHED_DURATION",result.getName(),id,category,viewHolder.playerController.getDuration(),"success","",data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    });

                }

                // PREVIEW_PLAYED is logged when the preview starts, whether or not the row has a
                // player.
                reportPlayed(result);
            } else {
                if (viewHolder.episodeImage != null) {
                    viewHolder.imageFrame.setVisibility(View.VISIBLE);
                    viewHolder.episodeImage.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Empties the list and refreshes the whole RecyclerView.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the items and refreshes every row. A null list throws from addAll.
     */
    public void addItems(List<PlayFeedResult> result) {
        items.addAll(result);
        notifyDataSetChanged();
    }

    /**
     * The id is just the position, so an item's id changes whenever items shift, for example after
     * addHeader.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A collection row (view type 5): its title, a container opening the collection, and up to
     * five poster slots.
     */
    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final View container;
        /**
         * The order matters: onBindViewHolder puts collection item i into the (i+1)-th of these
         * slots.
         */
        public final ImageView image1, image2, image3, image4, image5;

        public CollectionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_collection_title);
            container = view.findViewById(R.id.ll_collection_container);
            image1 = view.findViewById(R.id.iv_collection_image1);
            image2 = view.findViewById(R.id.iv_collection_image2);
            image3 = view.findViewById(R.id.iv_collection_image3);
            image4 = view.findViewById(R.id.iv_collection_image4);
            image5 = view.findViewById(R.id.iv_collection_image5);
        }
    }

    /**
     * The header row (view type 3) at the top of the feed; it binds nothing.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The loading row (view type 2) shown while the next page is requested.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

}
