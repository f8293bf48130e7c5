/*
 * Shows one onboarding slide built from a SlidersBean passed through arguments. onCreateView
 * inflates the layout and looks up the views. The first onResume after each view creation then
 * fills the title, description and background image, so bindViews must run before bindSlider.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mellenex.tvfplay.R;

import customobjects.responces.SlidersBean;

public class OnboardPageFragment extends Fragment {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView backgroundImage;
    private ImageView logoView;

    /**
     * Stores the slide under "series", the key bindSlider reads back.
     */
    public static OnboardPageFragment newInstance(SlidersBean series) {

        OnboardPageFragment seriesFragment = new OnboardPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("series", series);
        seriesFragment.setArguments(args);
        return seriesFragment;
    }

    private SlidersBean series;
    /**
     * True until the current view has been filled; reset in onCreateView.
     */
    private boolean firstResume = true;

    public void bindSlider() {
        series = getArguments().getParcelable("series");

        // A missing argument leaves the views as inflated.
        if (series != null) {
            // The logo is hidden whenever a slide is bound.
            logoView.setVisibility(View.GONE);
            // A name of only whitespace hides the title; getName must not return null here.
            if(series.getName().trim().equals("")) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(series.getName());
                titleView.setVisibility(View.VISIBLE);
            }

            // The large image URL is then loaded into the background by Glide, with memory caching
            // left on.
            descriptionView.setText(series.getDescription());
            ((RequestBuilder) Glide.with(getActivity())
                    .load(series.getA3LargeUrl())
                    .skipMemoryCache(false))
                    .into(backgroundImage);
        }
    }

    public OnboardPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboard_viewpager_v2, container, false);
        bindViews(rootView);
        // Resetting here makes a recreated view get bound again on its next resume.
        firstResume = true;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bind the slider data only on the first resume after the view is created.
        if (firstResume) {
            firstResume = false;
            bindSlider();
        }
    }

    public void bindViews(View v) {

        backgroundImage = (ImageView) v.findViewById(R.id.background_image);
        logoView = (ImageView) v.findViewById(R.id.iv_tvf_logo);
        titleView = (TextView) v.findViewById(R.id.onboard_title);
        descriptionView = (TextView) v.findViewById(R.id.onboard_description);

    }

}
