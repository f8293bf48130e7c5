package utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.mellenex.tvfplay.BrightCoveEpisodeActivity;
import com.mellenex.tvfplay.YouTubeEpisodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import customobjects.Episode;
import customobjects.RelatedItem;
import unnamed.DeviceInfo;
import unnamed.DeviceInfo2;
import unnamed.NextEpisode;
import unnamed.VideoSource;
import unnamed.WatchTimeTracker;

/**
 * The older player screens' helpers that utilities.AppUtils has no counterpart for: the up-next
 * card (show, resume, cancel, lay out, play the next episode), request paths and bodies of the
 * older episode API, and small playback values. Shared helpers (preferences, snackbars, pixels)
 * are AppUtils'.
 */
public final class ApiHelper {

    private ApiHelper() {
    }

    /** {path, form body} of liking (status "1") or unliking ("0") an episode, under the API base ending in "/v2". */
    public static String[] buildLikeRequest(String categoryId, String seriesId, String seasonId, String episodeId, String status) {
        String body = "category_id=" + Uri.encode(categoryId) + "&series_id=" + Uri.encode(seriesId)
                + "&season_id=" + Uri.encode(seasonId) + "&episode_id=" + Uri.encode(episodeId)
                + "&like=" + Uri.encode(status);
        return new String[]{"/api/like/episode/season", body};
    }

    /** The episode's web address, or null while any id is missing. */
    public static String buildEpisodeUrl(String categoryId, String seriesId, String seasonId, String episodeId) {
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(seriesId) || TextUtils.isEmpty(seasonId) || TextUtils.isEmpty(episodeId)) {
            return null;
        }
        return "https://api.videoapp.example/episode/" + categoryId + "/" + seriesId + "/" + seasonId + "/" + episodeId;
    }

    /** "HH:MM:SS" (or "MM:SS") in milliseconds. */
    public static long parseDurationMillis(String duration) {
        return AppUtils.parseTimeToSeconds(duration) * 1000L;
    }

    /** Telemetry data of how much of the video was watched, in percent rounded to whole numbers (0..100). */
    public static JSONObject buildWatchedPercentData(float percent) throws JSONException {
        float clamped = Float.isNaN(percent) ? 0f : Math.max(0f, Math.min(100f, percent));
        return new JSONObject().put("watched_percent", Math.round(clamped));
    }

    /** Remembers when casting started (0: not casting), for the cast telemetry's duration. */
    public static void setCastStartTime(Context context, long time) {
        context.getSharedPreferences(context.getString(com.mellenex.tvfplay.R.string.setting), Context.MODE_PRIVATE)
                .edit().putLong("cast_start_time", time).apply();
    }

    /** Forgets the episode the player screen had playing. */
    public static void clearPlayerState() {
        AppStateManager.getInstance().playingEpisode = null;
    }

    /**
     * Opens the next episode in a new player screen and closes this one: the YouTube screen for a
     * third-party episode, the Brightcove screen otherwise; playType (MANUAL_PLAY, AUTO_PLAY) and
     * the referring metadata travel with it.
     */
    public static void playNextEpisode(Activity activity, Episode episode, boolean fullscreen, String playType,
                                       String referredMetaData, Bundle extras) {
        NextEpisode next = episode == null ? null : episode.getNextEpisode();
        if (next == null) {
            return;
        }
        Intent intent = new Intent(activity, "1".equals(next.getThirdParty())
                ? YouTubeEpisodeActivity.class : BrightCoveEpisodeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("category_id", next.getCategoryId());
        intent.putExtra("serie_id", next.getSeriesId());
        intent.putExtra("season_id", next.getSeasonId());
        intent.putExtra("episode_id", next.getId());
        intent.putExtra("is_fullscreen", fullscreen);
        intent.putExtra("PARENT_PAGE", "WATCH_NEXT");
        intent.putExtra("PLAY_TYPE", playType);
        intent.putExtra("REFERRED_META_DATA", referredMetaData);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    /** Shows the up-next card and counts down on its bar; at the end the next episode plays. */
    public static void showUpNext(final Activity activity, RelativeLayout container, ProgressBar progressBar,
                                  ObjectAnimator animator, final Episode episode, final boolean fullscreen,
                                  final String referredMetaData, WatchTimeTracker tracker) {
        if (episode == null || episode.getNextEpisode() == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && !activity.isFinishing()) {
                    if (tracker != null) {
                        tracker.stop();
                    }
                    playNextEpisode(activity, episode, fullscreen, "AUTO_PLAY", referredMetaData, null);
                }
            }
        });
        animator.start();
    }

    /** Restarts the countdown of an up-next card that is showing (after a pause); nothing otherwise. */
    public static void resumeUpNext(Activity activity, RelativeLayout container, ProgressBar progressBar,
                                    ObjectAnimator animator, Episode episode, boolean fullscreen,
                                    String referredMetaData, WatchTimeTracker tracker) {
        if (container != null && container.getVisibility() == View.VISIBLE) {
            showUpNext(activity, container, progressBar, animator, episode, fullscreen, referredMetaData, tracker);
        }
    }

    /** Stops the up-next countdown without playing the next episode. */
    public static void cancelUpNext(ObjectAnimator animator, ProgressBar progressBar) {
        animator.removeAllListeners();
        animator.cancel();
        progressBar.setProgress(0);
    }

    /**
     * Lays the up-next card out for portrait (1: label under the picture, close button hidden) or
     * landscape (2: label beside it, close button shown), the picture at width x height.
     */
    public static void layoutUpNext(Context context, ImageView closeButton, Space bottomSpace, TextView landscapeLabel,
                                    TextView portraitLabel, FrameLayout imageContainer, int width, int height, int orientation) {
        boolean landscape = orientation == 2;
        closeButton.setVisibility(landscape ? View.VISIBLE : View.GONE);
        bottomSpace.setVisibility(landscape ? View.VISIBLE : View.GONE);
        landscapeLabel.setVisibility(landscape ? View.VISIBLE : View.GONE);
        portraitLabel.setVisibility(landscape ? View.GONE : View.VISIBLE);
        android.view.ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        params.width = landscape ? width : width * 2 / 3;
        params.height = landscape ? height : height * 2 / 3;
        imageContainer.setLayoutParams(params);
    }

    /** When casting started (set by setCastStartTime), 0 when not casting. */
    public static long getCastStartTime(Context context) {
        return context.getSharedPreferences(context.getString(com.mellenex.tvfplay.R.string.setting), Context.MODE_PRIVATE)
                .getLong("cast_start_time", 0L);
    }

    /** Saves the bitmap as the temporary share image (AppUtils.saveShareImage); its URI, or null when it cannot be written. */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        String uri = AppUtils.saveShareImage(context, bitmap);
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    /**
     * How much of the episode was watched, in percent: the watched duration against the episode's
     * duration (each "HH:MM:SS", "MM:SS" or seconds); 0 when the duration is not known.
     */
    public static float getWatchedPercentage(String duration, String watchedDuration) {
        long total = AppUtils.parseTimeToSeconds(duration);
        if (total <= 0) {
            return 0f;
        }
        return AppUtils.parseTimeToSeconds(watchedDuration) * 100f / total;
    }

    /** The player screen's window while it is showing: the screen stays on during playback. */
    public static void applyWindowSettings(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The renditions in an episode's encrypted video files (a JSON array of objects with height,
     * size in bytes, src and optional captions), as AppUtils.parseVideoSources reads them.
     */
    public static ArrayList<RelatedItem> parseVideoResolutions(String videoFilesJson) {
        ArrayList<RelatedItem> items = new ArrayList<>();
        for (VideoSource source : AppUtils.parseVideoSources(videoFilesJson)) {
            items.add(new RelatedItem(source.getHeight(), source.getFileSize(), source.getUrl(), source.getCaptionsJson()));
        }
        return items;
    }

    /**
     * The message the mini controller sends to the cast receiver: the command ("play", "pause",
     * "seek") for the video, with the position and duration in seconds and the seek target (-1:
     * none), in the keys the receiver's own messages use.
     */
    public static String buildCastCommand(String videoType, String command, String videoId, long position,
                                          long duration, long seekTo) {
        try {
            return new JSONObject().put("state", command).put("video_type", videoType).put("video_id", videoId)
                    .put("current_duration", position).put("max_duration", duration).put("seek_to", seekTo).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The device in a line for crash reports: "brand device (model), Android release". */
    public static String getDeviceInfo() {
        return (Build.BRAND + " " + Build.DEVICE).trim() + " (" + Build.MODEL + "), Android " + Build.VERSION.RELEASE;
    }

    /**
     * The message that tells a connected cast receiver who is watching: this device, its analytics
     * session, the app language and whether the user is signed in.
     */
    public static String getCastUserInfo(Context context) {
        try {
            return new JSONObject().put("type", "user_info")
                    .put("device_id", DeviceInfo.getDeviceId(context))
                    .put("session_id", DeviceInfo.getSessionId(context))
                    .put("lang_code", DeviceInfo2.getLanguageCode(context))
                    .put("logged_in", AppUtils.isLoggedIn(context)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
