/*
 * Adds a one-time 600 ms fade-in, from alpha 0 to 1, to the onboarding page view that the
 * superclass creates.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import customobjects.responces.SlidersBean;

/**
 * The first onboarding page: the same page as the others, faded in the first time the pager
 * creates it.
 */
public class OnboardFirstPageFragment extends OnboardPageFragment {

    public static OnboardFirstPageFragment newInstance(SlidersBean slider, boolean alreadyShown) {
        OnboardFirstPageFragment fragment = new OnboardFirstPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("series", slider);
        args.putBoolean("already_shown", alreadyShown);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (!getArguments().getBoolean("already_shown")) {
            rootView.setAlpha(0f);
            rootView.animate().alpha(1f).setDuration(600).start();
            // The flag is written back into the arguments, which stay with the fragment, so a
            // later re-creation of this fragment's view shows the page at once instead of fading
            // again.
            getArguments().putBoolean("already_shown", true);
        }
        return rootView;
    }
}
