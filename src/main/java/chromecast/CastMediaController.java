/*
 * Extends the Cast UI media controller so that clicking the mute toggle also swaps the toggle's
 * icon according to the session's mute state. The session is captured once, at construction.
 */
package chromecast;

import android.app.Activity;
import android.widget.ImageView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.mellenex.tvfplay.R;

class CastMediaController extends UIMediaController {
    private CastSession session;

    CastMediaController(Activity activity) {
        super(activity);
        // The session is fetched only here, so later mute clicks consult the session that was
        // current when this controller was built.
        session = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
    }

    @Override
    public void onStatusUpdated() {
        super.onStatusUpdated();
    }

    @Override
    protected void onMuteToggleClicked(ImageView view) {
        super.onMuteToggleClicked(view);
        // Show the icon for the state the toggle switches to.
        if (!session.isMute()) {
            view.setImageResource(R.drawable.ic_cast_muted);
        } else {
            view.setImageResource(R.drawable.ic_cast_unmuted);
        }
    }
}
