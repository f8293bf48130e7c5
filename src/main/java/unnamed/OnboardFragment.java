/*
 * One onboarding page of a pager. newInstance stores a SlidersBean and the page position in the
 * arguments. bindViews reads them back to show or hide the logo and title, set the description,
 * and load the background image with Glide. Tapping the background on any page but the first calls
 * the activity's toolbar toggle, so the host activity must be an AboutActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellenex.tvfplay.AboutActivity;
import com.mellenex.tvfplay.R;

import customobjects.responces.SlidersBean;

public class OnboardFragment extends Fragment {

    private ImageView backgroundView, logoView;
    private TextView titleView, descriptionView;
    private SlidersBean slider;
    int position;


    private Context context;


    public static OnboardFragment newInstance(SlidersBean slidersBean, int position) {
        OnboardFragment onboardFragment = new OnboardFragment();

        Bundle args = new Bundle();
        args.putParcelable("slider_key", slidersBean);
        args.putInt("position", position);
        onboardFragment.setArguments(args);

        return onboardFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the Glide call in bindViews, which runs after attach.
        this.context = context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_onboard_viewpager, container, false);

        bindViews(root);

        return root;
    }

    public void bindViews(View root) {
        backgroundView = root.findViewById(R.id.background_image);
        logoView = root.findViewById(R.id.iv_tvf_logo);
        titleView = root.findViewById(R.id.onboard_title);
        descriptionView = root.findViewById(R.id.onboard_description);

        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is read when the tap happens, not when the listener is set. If the
                // slider argument is missing, position stays 0 and taps never toggle the toolbar.
                if (position != 0)
                    ((AboutActivity) getActivity()).toggleToolbar();
            }
        });

        // Requires arguments; a fragment made without newInstance would throw here.
        slider = getArguments().getParcelable("slider_key");

        if (slider != null) {
            position = getArguments().getInt("position");

            // Only the first page shows the logo.
            if (position == 0)
                logoView.setVisibility(View.VISIBLE);
            else
                logoView.setVisibility(View.GONE);

            // A null, empty or whitespace-only name hides the title. For example, "  " trims to ""
            // and is hidden.
            if (slider.getName() != null && !slider.getName().trim().equals("")) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(slider.getName());
            } else
                titleView.setVisibility(View.GONE);

            descriptionView.setText(slider.getDescription());

            // Caches both source and transformed images on disk and keeps the memory cache on, so
            // revisiting a page can reuse the loaded image.
            com.bumptech.glide.Glide.with(context).load(slider.getA3LargeUrl())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false).into(backgroundView);

        }
    }
}
