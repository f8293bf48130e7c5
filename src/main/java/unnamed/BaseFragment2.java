package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens the host activity shows (channel, series landing, my feed, preview): it
 * keeps the host it is attached to, the name the screen reports and whether it is shown again.
 */
public abstract class BaseFragment2 extends Fragment {

    /** The name the screen's telemetry reports it under. */
    protected String screenName = "";
    private Context appContext;
    private boolean leftOnce;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName();
    }

    @Override
    public void onPause() {
        super.onPause();
        leftOnce = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appContext = null;
    }

    /**
     * The host activity this fragment is attached to; null before attach and after detach.
     */
    public Context getAppContext() {
        return appContext;
    }

    /** Sets {@link #screenName}; screens without a name keep the default. */
    public void setScreenName() {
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
