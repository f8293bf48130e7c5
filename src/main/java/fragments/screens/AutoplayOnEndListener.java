/*
 * Reacts to the end of a preview animation by showing the thumbnail of the given
 * ContentPreviewFragment. It then either opens the content at once or posts BooleanConfig(true) on
 * the default EventBus, depending on AppUtils.isContentPreviewAutoPlay.
 */
package fragments.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BooleanConfig;
import unnamed.Telemetry;

import utilities.AppUtils;

class AutoplayOnEndListener extends AnimatorListenerAdapter {

    final ContentPreviewFragment screen;

    AutoplayOnEndListener(ContentPreviewFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        screen.previewThumb.setVisibility(View.VISIBLE);
        if (AppUtils.isContentPreviewAutoPlay(screen.context)) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "AUTOPLAY");
                // A JSON error only skips this telemetry event, and openContent below still runs.
                Telemetry.logEventDelegate(screen.context, "PREVIEW_ACTION", "WATCH_NOW", screen.analyticsId, screen.analyticsType, 0L, "success", "", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passes the player's current duration along with the feed result and the thumbnail
            // view.
            screen.openContent(screen.feedResult, screen.previewThumb, screen.player.getDuration());
        } else {
            EventBus.getDefault().post(new BooleanConfig(true));
        }
    }
}
