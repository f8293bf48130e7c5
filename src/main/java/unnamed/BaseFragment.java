package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the home screens (feed, search): when created, each screen sets the name it reports as
 * its landing page; on resume it can tell a return from a first visit.
 */
public abstract class BaseFragment extends Fragment {

    /** The name the screen's telemetry reports it under. */
    protected String screenName = "";
    private boolean leftOnce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLandingScreenName();
    }

    @Override
    public void onPause() {
        super.onPause();
        leftOnce = true;
    }

    /**
     * Sets {@link #screenName}; screens without a landing name keep the default.
     */
    public void setLandingScreenName() {
    }

    /** True when the screen is shown again after it was left (not its first showing). */
    public boolean isReturningVisit() {
        return leftOnce;
    }

    /** Passes the setting on to the host, when it is a Navigator. */
    public void setSwipeEnabled(boolean enabled) {
        if (getActivity() instanceof Navigator) {
            ((Navigator) getActivity()).setSwipeEnabled(enabled);
        }
    }
}
