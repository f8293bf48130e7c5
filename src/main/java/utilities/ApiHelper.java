package utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.mellenex.tvfplay.YouTubeEpisodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import customobjects.Episode;
import unnamed.NextEpisode;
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
     * Opens the next episode in a new player screen and closes this one; playType (MANUAL_PLAY,
     * AUTO_PLAY) and the referring metadata travel with it.
     */
    public static void playNextEpisode(Activity activity, Episode episode, boolean fullscreen, String playType,
                                       String referredMetaData, Bundle extras) {
        NextEpisode next = episode == null ? null : episode.getNextEpisode();
        if (next == null) {
            return;
        }
        Intent intent = new Intent(activity, YouTubeEpisodeActivity.class);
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
}
