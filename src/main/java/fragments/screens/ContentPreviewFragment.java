/*
 * Shows a preview of one feed item. It sizes a 16:9 video area, fetches a preview stream through
 * RxApiClient into a VideoPlayerView, and, while the autoplay preference is on, animates a
 * countdown ProgressBar against playback. Taps on the video, the play layer or the title stop the
 * player and hand the item to openContent, which routes by feed type. Playback starts only when
 * both isStarted (set in onStart) and isVisibleToUser (set by setUserVisibleHint) are true;
 * otherwise the player is released. lastTapTime, completed, durationMillis and positionMillis are
 * shared by the tap handlers, the player listeners and the preference listener.
 */
package fragments.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import chromecast.activities.CommentsActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.episode.VideoData;
import com.mellenex.tvfplay.utils.api.RetryHandler;

import customobjects.responces.LikesCommentsResult;
import customobjects.responces.channeldetails.ChannelDetailsResponse;
import customobjects.responces.playfeed.PlayFeedResult;

import customview.GestureTouchListener;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.CommentPostedEvent;
import unnamed.Navigator;
import unnamed.ParamHolder;
import unnamed.PlayFeedHolder;
import unnamed.Telemetry;
import unnamed.VideoPlayerView;

import utilities.AppUtils;
import utilities.TypefaceCache;
import utilities.rest.ApiClient;
import utilities.rest.RxApiClient;
import utilities.rest.ApiService;

/**
 * The host Activity must also implement Navigator, because context is cast to both Activity and
 * Navigator throughout without checks.
 */
public class ContentPreviewFragment extends Fragment
{
    /**
     * Overlay above the thumbnail: faded to alpha 0 when the video view is added or a replay
     * starts, and faded back to alpha 1 when playback completes.
     */
    FrameLayout thumbTopLayer;
    private FrameLayout videoContainer, videoFrame;
    private ProgressBar playedProgress;
    private TextView likesCommentsText, previewDurationText;
    /**
     * Resolved in bindViews, so updateAutoPlayText can only run after bindViews has run.
     */
    private int activeColor , inactiveColor;
    private SwitchCompat autoPlaySwitch;
    private ObjectAnimator progressAnimator;
    /**
     * Read from the arguments in onCreateView and dereferenced later without null checks, so the
     * fragment must be created through newInstance.
     */
    PlayFeedResult feedResult;
    private View rootView;
    Context context;
    /**
     * Boxed flags, both false by default; loadVideo runs only once both are true, from onStart or
     * setUserVisibleHint, whichever comes second.
     */
    private Boolean isVisibleToUser = false, isStarted = false;
    /**
     * Last counts returned by fetchLikesComments, re-shown in onResume. Until the first successful
     * fetch they are null, and updateLikesComments then shows an empty text.
     */
    private String likes, comments;
    /**
     * Set by the completion listener and cleared by replay. It makes taps open content at the full
     * duration instead of the current position, stops onStart from reloading, and suppresses
     * reportWatchedDuration.
     */
    private boolean completed = false;
    /**
     * Set only for series, episode and category items; for any other type both stay null and are
     * logged as null.
     */
    String analyticsId,analyticsType;
    VideoPlayerView player;
    ImageView previewThumb;
    /**
     * Last value given by the player's progress listener; reportWatchedDuration compares it
     * against 500.
     */
    private int watchedSeconds;
    /**
     * Built in onAttach, so fetchChannelDetails and fetchLikesComments need the fragment to be
     * attached first.
     */
    private ApiService apiService;


    public ContentPreviewFragment() {
        System.currentTimeMillis();
    }

    /**
     * Packs the feed item and position into the arguments Bundle that onCreateView reads back
     * under the same keys.
     */
    public static ContentPreviewFragment newInstance(PlayFeedResult result, int position) {
        ContentPreviewFragment fragment = new ContentPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("FEED_RESULT", result);
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        System.currentTimeMillis();
        // Creates the Retrofit service that every REST call in this fragment goes through.
        apiService = ApiClient.getApiRetrofit(context).create(ApiService.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes commentAction and likeAction. It is paired with the unregister in onDestroy,
        // because EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    /**
     * Play-icon layer. Its click opens the content, and videoContainer clicks are forwarded to it
     * from onViewCreated.
     */
    private FrameLayout videoProgressLayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_content_preview, container, false);
        if (getArguments() != null)
        {
            feedResult = getArguments().getParcelable("FEED_RESULT");
            getArguments().getInt("POSITION");
            // getType() must be non-null, because a string switch on null throws
            // NullPointerException.
            switch (feedResult.getType())
            {
                case "series":
                    analyticsId = feedResult.getSeriesId();
                    analyticsType = "SERIES";
                    break;
                case "episode":
                    analyticsId = feedResult.getEpisodeId();
                    analyticsType = "EPISODE";
                    break;
                case "category":
                    analyticsId = feedResult.getCategoryId();
                    analyticsType = "CATEGORY";
                    break;
            }


        }
        // Created here but attached only in onResume and in preferenceListener. It stores 1 or 0
        // in the autoplay preference, which then fires preferenceListener while that listener is
        // registered.
        autoPlayListener = (buttonView, isChecked) ->
        {
            AppUtils.putContentPreviewAutoPlay(context, isChecked ? 1:0);
            Telemetry.logEvent(context, "PREVIEW_ACTION", isChecked ? "AUTOPLAY_ON": "AUTOPLAY_OFF", analyticsId, analyticsType, 0, "success", "");
            updateAutoPlayText(isChecked);
        };
        bindViews(rootView);
        return rootView;
    }



    private CompoundButton.OnCheckedChangeListener autoPlayListener;

    /**
     * Shared debounce across the tap handlers and launchIntent. For example, a tap at 5000 ms
     * followed by one at 5600 ms gives a gap of 600 ms, which is under 1000, so the second tap is
     * ignored.
     */
    private long lastTapTime = 0;
    /**
     * Both are updated only by the progress listener installed in loadVideo, and stay 0 until the
     * first tick. They feed the remaining-time numbers in preferenceListener and the start
     * listener.
     */
    private long durationMillis = 0;
    private long positionMillis = 0;
    /**
     * Reacts in two stages to changes in the autoplay key. First it syncs the switch and the
     * countdown text. Then, if the fragment is added and visible, it rebuilds the progress bar for
     * the new setting.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) ->
    {
        if(key.equals("content_preview_auto_play_status"))
        {
            // The switch listener is detached while setChecked runs so the sync does not re-fire
            // autoPlayListener, which would write the preference and log the event again.
            autoPlaySwitch.setOnCheckedChangeListener(null);
            boolean data = AppUtils.isContentPreviewAutoPlay(context);
            autoPlaySwitch.setChecked(data);
            updateAutoPlayText(data);
            if(data)
            {
                previewDurationText.setVisibility(View.VISIBLE);
            }
            else
            {
                previewDurationText.setVisibility(View.INVISIBLE);
            }
            autoPlaySwitch.setOnCheckedChangeListener(autoPlayListener);
        }
        // Only the progress-bar stage below depends on being added; the switch sync above runs
        // either way.
        if(!isAdded()) return;

        if (isVisibleToUser && key.equals("content_preview_auto_play_status"))
        {
            // Reads the value directly with a default of 1, where 1 means autoplay is on.
            boolean data = sharedPreferences.getInt(key, 1) == 1;
            if (!data)
            {
                previewDurationText.setVisibility(View.INVISIBLE);
                // With autoplay off, the bar is drawn as full (100 of 100) instead of counting
                // down.
                playedProgress.setMax(100);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    playedProgress.setProgress(100, true);
                }
                else
                {
                    playedProgress.setProgress(100);
                }

            } else {

                // Remaining seconds are rounded, and the bar runs in hundredths of a second. For
                // example, duration 30000 and position 12400 give 17.6, which rounds to 18; the
                // max becomes 1800, animated over 18500 ms. Math.abs keeps the duration
                // non-negative, because ObjectAnimator rejects negative durations.
                int remainingTime = Math.round((durationMillis-positionMillis)/1000f);
                playedProgress.setMax(remainingTime * 100);
                progressAnimator = ObjectAnimator.ofInt(playedProgress, "progress", 0, remainingTime * 100);
                progressAnimator.setDuration(Math.abs(remainingTime * 1000 + 500));
                progressAnimator.setInterpolator(new LinearInterpolator());
                // When the player is paused the animator is stored but not started; the start
                // listener builds and starts a fresh one once playback begins.
                if (player.isPlaying()) {
                    previewDurationText.setVisibility(View.VISIBLE);
                    progressAnimator.start();
                } else {
                    previewDurationText.setVisibility(View.INVISIBLE);
                }
            }
        }
    };



    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so preference changes are only handled while
        // the fragment is resumed.
        context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        // The stop is guarded by supportsAspectRatio(); without it the player keeps running until
        // releasePlayer or onDetach.
        if (player!=null && player.supportsAspectRatio())
        {
            player.stop();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // On the first resume autoPlayListener is not yet attached, so syncing the switch here
        // neither writes the preference nor logs an event.
        boolean data = AppUtils.isContentPreviewAutoPlay(context);
        autoPlaySwitch.setChecked(data);
        updateAutoPlayText(data);
        autoPlaySwitch.setOnCheckedChangeListener(autoPlayListener);
        System.currentTimeMillis();
        context.getSharedPreferences(context.getString(R.string.setting), Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(preferenceListener);
        if(player!=null && isVisible() && isAdded())
            player.play();
        // Shows the cached counts at once, then asks the server for fresh ones.
        updateLikesComments(likes, comments);
        fetchLikesComments();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Stops and releases the player, since the view that hosts it is no longer attached.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    private void updateAutoPlayText(boolean status) {
        // Needs the switch and both colours from bindViews.
        autoPlaySwitch.setText(getString(status ? R.string.autoplay_on : R.string.autoplay_off));
        autoPlaySwitch.setTextColor(status ? activeColor : inactiveColor);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View root) {
        ImageView channelLogoView, contentPreviewImage;
        TextView titleText, replyText;
        thumbTopLayer = root.findViewById(R.id.thumbTopLayer);

        videoContainer = root.findViewById(R.id.bc_video_frame);
        videoFrame = root.findViewById(R.id.video_frame);
        videoProgressLayer = root.findViewById(R.id.flVideoProgress);
        Typeface opensansRegular = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        autoPlaySwitch = root.findViewById(R.id.sw_auto_play);
        activeColor = ContextCompat.getColor(context, R.color.fluorescent_orange);
        inactiveColor = ContextCompat.getColor(context, R.color.white);
        autoPlaySwitch.setTypeface(opensansRegular);
        ImageView close = root.findViewById(R.id.btnClose);
        close.setOnClickListener(v -> {
            JSONObject extras = new JSONObject();
            try
            {
                extras.put("value", "CLOSE_ICON");
                Telemetry.logEventDelegate(context, "PREVIEW", "CLOSE", analyticsId, analyticsType, 0, "success", "", extras);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            ((Navigator) context).pauseTimer();
        });
        titleText = root.findViewById(R.id.txt_episode_title);
        replyText = root.findViewById(R.id.txtReplyVideo);
        likesCommentsText = root.findViewById(R.id.txt_episode_like_comment);
        previewDurationText = root.findViewById(R.id.txtPreviewVideoDuration);
        if (AppUtils.isContentPreviewAutoPlay(context))
        {
            previewDurationText.setVisibility(View.VISIBLE);
        }
        else
        {
            previewDurationText.setVisibility(View.INVISIBLE);
        }
        channelLogoView = root.findViewById(R.id.iv_channel_logo);
        contentPreviewImage = root.findViewById(R.id.imgContentPreview);
        previewThumb = root.findViewById(R.id.ivPreviewThumb);
        playedProgress = root.findViewById(R.id.pbVideoPlayedDuration);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen metrics come from the host Activity's default display.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        // Integer division runs before the multiply. For a width of 1080 px, 1080/16 = 67, and
        // 67*9 = 603 px, slightly under the exact 607.5.
        params1.height = (displayMetrics.widthPixels / 16) * 9;
        videoFrame.setLayoutParams(params1);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
        params.height = (displayMetrics.widthPixels / 16) * 9;
        videoContainer.setLayoutParams(params);

        // A new player is created for each view. The progress listener set here is replaced by the
        // one installed in loadVideo.
        player = new VideoPlayerView(context);
        player.setProgressListener(progress -> {
            watchedSeconds = progress;
        });

        player.setOnTouchListener(new GestureTouchListener(context) {
            // A video tap hands over to the full content. It is debounced, forces the countdown to
            // its end, hides the countdown and watch-now labels, logs a VIDEO_TAP event, stops the
            // player and shows the thumbnail. It then opens the content at the full duration if
            // the preview finished, or at the current position otherwise.
            @Override
            public void onTap() {
                super.onTap();
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastTapTime < 1000) {
                    return;
                }
                if (progressAnimator != null) {
                    // Restarting with zero duration moves the progress straight to the animator's
                    // end value.
                    progressAnimator.setDuration(0);
                    progressAnimator.start();
                }
                previewDurationText.setVisibility(View.INVISIBLE);
                root.findViewById(R.id.txtWatchNow).setVisibility(View.INVISIBLE);
                JSONObject extras = new JSONObject();
                try
                {
                    extras.put("type", "VIDEO_TAP");
                    Telemetry.logEventDelegate(context, "PREVIEW_ACTION", "WATCH_NOW", analyticsId, analyticsType, 0, "success", "", extras);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                lastTapTime = SystemClock.elapsedRealtime();
                player.stop();
                previewThumb.setVisibility(View.VISIBLE);
                // The position is in milliseconds; openEpisode converts it to seconds.
                openContent(feedResult, previewThumb, (completed ? player.getDuration():player.getCurrentPosition()));
            }

            @Override
            public void onDismissGesture() {
                super.onDismissGesture();
                ((Activity) context).onBackPressed();
            }

            @Override
            public void onSecondaryGesture() {
                super.onSecondaryGesture();
                ((Navigator) context).showRetry();

            }


        });
        // Title text, plus the initial counts from the feed item's preview info;
        // fetchLikesComments replaces the counts later.
        titleText.setText(feedResult.getName());

        updateLikesComments(feedResult.getPreviewInfo().getLikes(), feedResult.getPreviewInfo().getComments());
        // The large image is loaded as a bitmap and blurred with radius 25, the largest radius
        // ScriptIntrinsicBlur accepts.
        RequestBuilder<Bitmap> transition = Glide.with(context).asBitmap().centerCrop();
        transition.load(feedResult.getA4MediumUrl())
                .into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap blurredImage = blurBitmap(resource, 25);
                contentPreviewImage.setImageBitmap(blurredImage);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        Glide.with(context).load(feedResult.getPreviewInfo().getChannelLogoUrl()).centerCrop().into(channelLogoView);
        Glide.with(context).load(feedResult.getAspectMediumUrl()).centerCrop().into(previewThumb);

        // The logo always requests channel details for the item's category id, whatever the item
        // type is.
        channelLogoView.setOnClickListener(v -> {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastTapTime < 1000)
                return;
            lastTapTime = SystemClock.elapsedRealtime();
            fetchChannelDetails(feedResult.getCategoryId());
        });

        replyText.setOnClickListener(new View.OnClickListener() {
            // Replays the preview. It shows the countdown if autoplay is on, resumes the host
            // timer and clears completed. It restarts a prepared player or reloads the stream,
            // fades the thumbnail and top layer out over 300 ms, and resets the progress bar.
            @Override
            public void onClick(View v) {
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - lastTapTime < 1000) {
                    return;
                }
                if (AppUtils.isContentPreviewAutoPlay(context)) {
                    previewDurationText.setVisibility(View.VISIBLE);
                    root.findViewById(R.id.txtWatchNow).setVisibility(View.VISIBLE);
                }
                if (player != null) {
                    // Milliseconds are rounded to whole seconds, so 45300 ms shows as 45.
                    int duration = Math.round(player.getDuration()/1000f);
                    previewDurationText.setText(String.format(getString(R.string.full_video_in_s),""+ duration));
                }
                ((Navigator) context).resumeTimer();
                Telemetry.logEvent(context, "PREVIEW_ACTION", "REPLAY", analyticsId, analyticsType, 0,"success", "");
                completed = false;
                lastTapTime = SystemClock.elapsedRealtime();
                // A prepared player is restarted in place; otherwise the whole fetch-and-prepare
                // path in loadVideo runs again.
                if (player != null && player.isPrepared()) {
                    player.restart();
                }
                else
                {
                    loadVideo();
                }
                 previewThumb.animate()
                         .alpha(0).setDuration(300)
                         .setInterpolator(new LinearInterpolator())
                         .setListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationEnd(Animator animation) {
                                 super.onAnimationEnd(animation);
                                 previewThumb.setVisibility(View.INVISIBLE);
                             }
                         });
                thumbTopLayer.animate()
                        .alpha(0).setDuration(300)
                        .setInterpolator(new LinearInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                thumbTopLayer.setVisibility(View.INVISIBLE);
                            }
                        });


                 // With autoplay on, 45 s gives a max of 4500, animated from 0 over 45500 ms. The
                 // extra 500 ms lets the bar finish slightly after playback ends.
                 playedProgress.setProgress(0);
                 if (AppUtils.isContentPreviewAutoPlay(context)) {
                     int duration = Math.round(player.getDuration() / 1000f);
                     playedProgress.setMax(duration * 100);
                     progressAnimator = ObjectAnimator.ofInt(playedProgress, "progress", 0, duration * 100);
                     progressAnimator.setDuration(duration * 1000 + 500);
                     progressAnimator.setInterpolator(new LinearInterpolator());
                     progressAnimator.start();
                 } else {
                     playedProgress.setMax(100);
                     playedProgress.setProgress(100);
                 }
            }
        });
        // Same hand-off as a video tap, logged with type PLAY_ICON.
        videoProgressLayer.setOnClickListener(v ->
        {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastTapTime < 1000) {
                return;
            }
            if (progressAnimator != null) {
                progressAnimator.setDuration(0);
                progressAnimator.start();
            }
            previewDurationText.setVisibility(View.INVISIBLE);
            root.findViewById(R.id.txtWatchNow).setVisibility(View.INVISIBLE);
            JSONObject extras = new JSONObject();
            try
            {
                extras.put("type", "PLAY_ICON");
                Telemetry.logEventDelegate(context, "PREVIEW_ACTION", "WATCH_NOW", analyticsId, analyticsType, 0, "success", "", extras);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            lastTapTime = SystemClock.elapsedRealtime();
            player.stop();
            previewThumb.setVisibility(View.VISIBLE);
            openContent(feedResult, previewThumb, (completed ? player.getDuration():player.getCurrentPosition()));
        });
        // Title taps always pass the current position, even after completion, and leave the
        // countdown animator and labels as they are.
        titleText.setOnClickListener(v -> {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastTapTime < 1000) {
                return;
            }
            lastTapTime = SystemClock.elapsedRealtime();
            player.stop();
            previewThumb.setVisibility(View.VISIBLE);
            JSONObject extras = new JSONObject();
            try
            {
                extras.put("type", "TITLE_TAP");
                Telemetry.logEventDelegate(context, "PREVIEW_ACTION", "WATCH_NOW", analyticsId, analyticsType, 0, "success", "", extras);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            openContent(feedResult, previewThumb,
                    player.getCurrentPosition());
        });
        // Taps on the root view are not handled; only the dismiss and secondary gestures act.
        root.setOnTouchListener(new GestureTouchListener(context) {
            @Override
            public void onDismissGesture() {
                ((Activity) context).onBackPressed();
            }

            @Override
            public void onSecondaryGesture() {
                ((Navigator) context).showRetry();
            }
        });

    }

    /**
     * Created during construction, so it is bound to the Looper of the thread that constructs the
     * fragment. When loadVideo's delayed message arrives, it moves the player view into
     * videoContainer and starts playback, but only if the fragment is still added, visible to the
     * user and has a player.
     */
    private Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == progressMessageWhat && isAdded() && getUserVisibleHint() && player != null) {
                videoContainer.removeAllViews();
                videoContainer.setBackgroundColor(getResources().getColor(R.color.black));
                videoContainer.addView(player);
                videoContainer.setVisibility(View.VISIBLE);
                player.play();
            }
        }
    };

    /**
     * Message code used to cancel and re-send the attach message in loadVideo.
     */
    private int progressMessageWhat = 111;


    private void loadVideo()
    {
        if(!isAdded()) return;
        videoContainer.removeAllViews();
        videoFrame.setVisibility(View.VISIBLE);

        // The request is retried through RetryHandler, subscribed on the computation scheduler,
        // and its result is delivered on the main thread so it can touch views.
        RxApiClient.INSTANCE.getMsUrlHost().getPreviewVideo(feedResult.getEpisodeId())
                .retryWhen(
                        new RetryHandler())
                .subscribeOn(
                        Schedulers.computation())
                .observeOn(
                        AndroidSchedulers.mainThread())
                .subscribe(
                        res -> {
                            // The result is dropped if the fragment has been removed or the host
                            // reports it is not visible.
                            if ((res != null) && isAdded() && ((Navigator) context).isVisible())
                            {
                                VideoData data = res.getData();
                                HashMap<String, String> cookies = data.getSigned_cookie();
                                // Null signed cookies are replaced by an empty map, so prepare
                                // always gets a map.
                                if(cookies == null)
                                {
                                    cookies = new HashMap<>();
                                }
                                player.prepare(data.getManifest_url(), data.getStreaming_type(), data.getStreaming_method(), cookies);
                                // Removing before sending means repeated loads within 200 ms leave
                                // only one pending attach.
                                progressHandler.removeMessages(progressMessageWhat);
                                progressHandler.sendEmptyMessageDelayed(progressMessageWhat, 200);
                                if (AppUtils.isContentPreviewAutoPlay(context))
                                {
                                    // This animator is based on watchedSeconds and is not started
                                    // here; the start listener replaces it with one based on the
                                    // real remaining time.
                                    playedProgress.setMax(watchedSeconds * 100);
                                    progressAnimator = ObjectAnimator.ofInt(playedProgress, "progress", 0, watchedSeconds * 100);
                                    progressAnimator.setDuration(watchedSeconds * 1000 + 500);
                                    progressAnimator.setInterpolator(new LinearInterpolator());

                                }
                                else
                                {
                                    playedProgress.setMax(100);
                                    playedProgress.setProgress(100);
                                }
                            }
                        },
                        err -> {
                            err.printStackTrace();
                        }
                );

        player.setOnStartListener(() -> {
            // When playback starts, this shows the full length and, with autoplay on, starts the
            // countdown from the remaining time. When positionMillis is above 2, that time is
            // duration minus the last reported position, as after a resume; otherwise it is the
            // full duration. For example, 20 s gives a max of 2000 over 19500 ms. At 0 s,
            // Math.abs(-500) keeps the duration at 500 ms.
            if (player == null || !isAdded()) {
                return;
            }
            int duration = Math.round(player.getDuration() / 1000f);
            previewDurationText.setText(String.format(getString(R.string.full_video_in_s),"" + duration));
            if (AppUtils.isContentPreviewAutoPlay(context)) {
                int remainingTime;
                if(positionMillis>2)
                {
                    remainingTime = Math.round((durationMillis-positionMillis)/1000f);
                }
                else
                {
                    remainingTime = Math.round(player.getDuration()/1000f);
                }
                playedProgress.setProgress(0);
                playedProgress.setMax(remainingTime * 100);
                progressAnimator = ObjectAnimator.ofInt(playedProgress, "progress", 0, remainingTime * 100);
                progressAnimator.setDuration(Math.abs(remainingTime * 1000 - 500));
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();
            }

            // The watch-now label is shown in both cases; only the countdown text depends on
            // autoplay.
            if (AppUtils.isContentPreviewAutoPlay(context))
            {
                previewDurationText.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.txtWatchNow).setVisibility(View.VISIBLE);
            }
            else
            {
                previewDurationText.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.txtWatchNow).setVisibility(View.VISIBLE);
            }
            JSONObject extras = new JSONObject();
            try
            {
                extras.put("source", "PREVIEW_PAGE");
                Telemetry.logEventDelegate(context, "PREVIEW_PLAYED", feedResult.getName(), analyticsId, analyticsType, 0, "success", "", extras);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        });

        player.setOnCompletionListener(() -> {
            // When playback completes, this fades the thumbnail and top layer back in and logs the
            // full duration if it is positive. Exceptions from the body are swallowed. completed
            // is set after the try, so it is set when the body finishes or throws, but the early
            // return when the fragment is not added skips it.
            try
            {
                if (!isAdded()) return;
                previewDurationText.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.txtWatchNow).setVisibility(View.INVISIBLE);
                // Inside a lambda, this is still the fragment instance.
                thumbTopLayer.animate().alpha(1).setDuration(300).setListener(new ShowOnEndListener(this));
                previewThumb.animate().alpha(1).setDuration(300).setListener(new AutoplayOnEndListener(this));
                if (player != null && player.getDuration() > 0)
                {
                    long duration = player.getDuration();
                    JSONObject extras = new JSONObject();
                    try
                    {
                        extras.put("source", "PREVIEW_PAGE");
                        Telemetry.logEventDelegate(context, "PREVIEW_WATCHED_DURATION", feedResult.getName(), analyticsId, analyticsType, duration, "success", "", extras);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
            catch (Exception e) { }
            completed = true;
        });

        player.setProgressListener(timer ->{
            // Replaces the listener from bindViews. It records watchedSeconds and refreshes the
            // remaining-seconds text. For example, duration 30000 and position 29600 give 0.4,
            // which rounds to 0, so the text is hidden, though it is still set to 0.
            watchedSeconds = timer;
            if (previewDurationText == null||!isAdded())
            {
                return;
            }
            durationMillis = player.getDuration();
            positionMillis = player.getCurrentPosition();
            if(Math.round((durationMillis-positionMillis)/1000f) == 0) previewDurationText.setVisibility(View.INVISIBLE);
            previewDurationText.setText(String.format(getString(R.string.full_video_in_s),"" + Math.round((durationMillis-positionMillis)/1000f)));
        });

        player.setOnVideoAddedListener(() -> {
            // Once the video view is added, the thumbnail and top layer fade out over 300 ms.
            previewThumb.animate()
                    .alpha(0).setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new HideOnAnimationEndListener(this));
            thumbTopLayer.animate()
                    .alpha(0).setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new HideOnEndListener(this));
        });
        player.setVideoBufferListener(new VideoPlayerView.BufferListener() {
            // Pauses the countdown while the player buffers and resumes it afterwards, so the bar
            // stays in step with playback. Animator.pause and resume exist from API 19, hence the
            // version check.
            @Override
            public void onBufferingStarted()
            {
                if (progressAnimator != null && Build.VERSION.SDK_INT >= 19 && AppUtils.isContentPreviewAutoPlay(context))
                {
                    progressAnimator.pause();
                }
            }

            @Override
            public void onBufferingEnded()
            {
                if (progressAnimator != null && Build.VERSION.SDK_INT >= 19 && AppUtils.isContentPreviewAutoPlay(context))
                {
                    progressAnimator.resume();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commentAction(CommentPostedEvent param)
    {
        if(feedResult.getEpisodeId().equals(param.getEpisodeId()))
        {
            if(TextUtils.isDigitsOnly(feedResult.getPreviewInfo().getLikes()) && TextUtils.isDigitsOnly(feedResult.getPreviewInfo().getComments()))
            {
                updateLikesComments(""+Integer.parseInt(feedResult.getPreviewInfo().getLikes()), ""+(Integer.parseInt(feedResult.getPreviewInfo().getComments())+1));
                feedResult.getPreviewInfo().setComments(""+(Integer.parseInt(feedResult.getPreviewInfo().getComments())+1));
            }
            else
            {
                updateLikesComments(feedResult.getPreviewInfo().getLikes(), feedResult.getPreviewInfo().getComments());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void likeAction(ParamHolder param)
    {
         fetchLikesComments();
    }

    @SuppressLint("SetTextI18n")
    private void updateLikesComments(String likes, String comments)
    {
        if (!ContentPreviewFragment.this.isAdded()) return;
        if(likes != null && comments != null)
        {
            if (likes.equals("") && comments.equals(""))
            {
                likesCommentsText.setText("0 " + getString(R.string.global_comments) + "0" + getString(R.string.global_likes));
            }
            else
            {
                StringBuilder finalString = new StringBuilder();
                if(comments.equals("0") || comments.equals("1"))
                {
                    finalString.append(comments).append(getString(R.string.global_comment));
                }
                else
                {
                    finalString.append(comments).append(getString(R.string.global_comments));
                }
                if(likes.equals("0") || likes.equals("1"))
                {
                    finalString.append(likes).append(" ").append(getString(R.string.global_like).toLowerCase());
                }
                else
                {
                    finalString.append(likes).append(getString(R.string.global_likes));
                }
                likesCommentsText.setText(finalString.toString());
            }

        }
        else
        {
            likesCommentsText.setText("");
        }

    }

    public void reportWatchedDuration()
    {
        if (watchedSeconds > 500 && feedResult != null && !completed)
        {
            JSONObject extras = new JSONObject();
            try
            {
                extras.put("source", "PREVIEW_PAGE");
                Telemetry.logEventDelegate(context, "PREVIEW_WATCHED_DURATION", feedResult.getName(), analyticsId, analyticsType, watchedSeconds, "success", "", extras);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * category opens channel details. episode and series open the episode screen. season closes
     * the preview and posts a PlayFeedHolder. Any other type does nothing.
     */
    void openContent(PlayFeedResult feedResult, ImageView sharedView, Long position)
    {
        // getType() must be non-null here as well. position is in milliseconds: either the current
        // position or, after completion, the full duration.
        switch (feedResult.getType())
        {
            case "category": //channel
                fetchChannelDetails(feedResult.getCategoryId());
                break;
            case "episode":
                openEpisode(feedResult, sharedView, position);
                break;
            case "series":
                openEpisode(feedResult, sharedView, position);
                break;

            case "season":
                HashMap<String, String> seasonMap = new HashMap<>();
                seasonMap.put("category_id", feedResult.getCategoryId());
                seasonMap.put("series_id", feedResult.getSeriesId());
                seasonMap.put("season_id", feedResult.getSeasonId());
                ((Navigator) context).pauseTimer();
                EventBus.getDefault().post(new PlayFeedHolder(feedResult));
                break;
        }
    }

    private void fetchChannelDetails(String categoryId)
    {
        Call<ChannelDetailsResponse> channelDetailsCall = apiService.getChannelDetails(categoryId);
        long startTime = System.currentTimeMillis();
        channelDetailsCall.enqueue(new Callback<ChannelDetailsResponse>()
        {
            @Override
            public void onFailure(Call<ChannelDetailsResponse> call, Throwable t)
            {
                Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "PREVIEW", "get");
            }

            @Override
            public void onResponse(Call<ChannelDetailsResponse> call, Response<ChannelDetailsResponse> response)
            {
                ChannelDetailsResponse result = response.body();
                if (result != null && "success".equalsIgnoreCase(result.getStatus())
                        && result.getData() != null && result.getData().getCategory() != null)
                {
                    result.setFrom("PREVIEW_PAGE");
                    EventBus.getDefault().post(result);
                    ((Navigator)context).pauseTimer();
                }
                if(!response.isSuccessful())
                {

                    String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                    Telemetry.logFailure(context, "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage, -1, call.request().url().toString(), "PREVIEW", "get");
                }
            }
        });
    }

    private void openEpisode(PlayFeedResult feedResult, ImageView sharedView, Long position)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // setTransitionName exists only from API 21, so older devices skip it.
            sharedView.setTransitionName("episode_bg_trans");
        }



        Bundle extras = new Bundle();
        extras.putString("category_id", feedResult.getCategoryId());
        extras.putString("serie_id", feedResult.getSeriesId());
        extras.putString("season_id", (feedResult.getSeasonId()==null?"":feedResult.getSeasonId()));
        extras.putString("episode_id", (feedResult.getEpisodeId()==null?"":feedResult.getEpisodeId()));
        extras.putString("PARENT_PAGE", "PREVIEW_PAGE");
        // Milliseconds become whole seconds by integer division, so 83500 is sent as 83.
        extras.putLong("CURRENT_POSITION", position==0?0:(position/1000));
        if (CastSessionHelper.getInstance().isCastSessionActive(context))
        {
            if(feedResult.getThirdParty()!=null&& feedResult.getThirdParty().equals("1"))
            {
                AppUtils.showYoutubeError(context);
                return;
            }
            Intent in = new Intent(getActivity(), CommentsActivity.class);
            in.putExtras(extras);
            startActivity(in);
        }
        else
        {
            Intent in = new Intent();
            if(feedResult.getThirdParty()!=null&& feedResult.getThirdParty().equals("1"))
            {
                extras.putInt("target_fragment", 2);
            }
            else
            {
                extras.putInt("target_fragment", 1);
            }
            extras.putString("EPISODE_THUMBNAIL_URL", feedResult.getAspectMediumUrl());
            in.putExtras(extras);
            launchIntent(sharedView, in, feedResult.getAspectMediumUrl());
        }
    }

    private void launchIntent(View sharedView, Intent in, String url)
    {
        long currentTime = SystemClock.elapsedRealtime();
        lastTapTime = SystemClock.elapsedRealtime();
        ((Navigator) context).startActivityIntent(in);
        Activity activity = (Activity) context;
        activity.overridePendingTransition(0, 0);
        releasePlayer();
    }

    private void fetchLikesComments() {
        // Only series and episode items have a metrics endpoint; for any other type no request is
        // made.
        Call<LikesCommentsResult> likesCommentsCall = null;
        if(feedResult.getType().equals("series"))
        {
            likesCommentsCall = apiService.getSeriesMetrics(feedResult.getCategoryId(), feedResult.getSeriesId());
        }
        else if(feedResult.getType().equals("episode"))
        {
            likesCommentsCall = apiService.getEpisodeMetrics(feedResult.getCategoryId(), feedResult.getSeriesId(), feedResult.getSeasonId(), feedResult.getEpisodeId());
        }
        long startTime = System.currentTimeMillis();

        if (likesCommentsCall != null) {
            likesCommentsCall.enqueue(new Callback<LikesCommentsResult>() {
                @Override
                public void onFailure(Call<LikesCommentsResult> call, Throwable t) {
                    Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", t.getMessage(), -1, call.request().url().toString(),"PREVIEW_PAGE", "get");
                }

                @Override
                public void onResponse(Call<LikesCommentsResult> call, Response<LikesCommentsResult> response) {
                    if (response != null) {
                        LikesCommentsResult result = response.body();
                        if (result != null && result.getStatus().equalsIgnoreCase("success")) {
                            if (result.getLikesComments() != null) {
                                // The counts are cached before the isAdded check, so onResume can
                                // show them even if the response arrives while the fragment is
                                // detached.
                                likes = result.getLikesComments().getLikes();
                                comments = result.getLikesComments().getComments();
                                if(!isAdded()) return;
                                updateLikesComments(result.getLikesComments().getLikes(), result.getLikesComments().getComments());
                            }
                        }  else if (!response.isSuccessful()) {
                            String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                            Telemetry.logFailure(getActivity(), "API_ERROR", "API_ERROR", System.currentTimeMillis() - startTime, "API_ERROR", errorMessage,response.code(), call.request().url().toString(),"PREVIEW_PAGE", "get");
                        }
                    }
                }
            });
        }

    }


    private Bitmap blurBitmap(Bitmap bitmap, int radius) {
        // Blurs a mutable ARGB_8888 copy in place, so the bitmap Glide delivered is not changed.
        // Any exception during RenderScript setup or execution returns the original, unblurred
        // bitmap.
        try {
            RenderScript rs = RenderScript.create(context);
            Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(rs, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            script.setRadius(radius);
            script.forEach(output);
            output.copyTo(blurred);

            return blurred;
        } catch (Exception e) {
            return bitmap;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisibleToUser && isStarted) {
            if (!completed) {
                loadVideo();
            }
        }
        else {
            releasePlayer();
        }
    }

    public void releasePlayer() {
        // Stops and releases the player; the field keeps the released instance, since only
        // bindViews creates a new one.
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    public void releaseAndClear() {
        // Like releasePlayer, but also removes the player view from its container.
        if (player != null) {
            player.stop();
            player.release();
        }
        if (videoContainer != null) {
            videoContainer.removeAllViews();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isStarted && isVisibleToUser) {
            loadVideo();
        }
        else {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks anywhere on the video container are forwarded to the play layer, so they behave
        // like play-icon taps.
        if (videoContainer != null)
            videoContainer.setOnClickListener(v -> {
                videoProgressLayer.performClick();

            });
    }
}
