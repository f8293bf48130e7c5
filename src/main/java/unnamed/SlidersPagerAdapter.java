package unnamed;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import customobjects.responces.SlidersBean;

/**
 * One onboarding page per SlidersBean, in array order.
 */
public class SlidersPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private SlidersBean[] sliders;
    private boolean firstPageShown = false;

    @Override
    public int getCount() {
        // The sliders array must not be null.
        return sliders.length;
    }

    public SlidersPagerAdapter(androidx.fragment.app.FragmentManager fm, SlidersBean[] sliders) {
        super(fm);
        this.sliders = sliders;
    }

    @Override
    public Fragment getItem(int position) {
        // Create a new Fragment to be displayed by the ViewPager
        // and return an instance of that fragment which will be added to the container
        Fragment page = null;
        // Position 0 gets false the first time its fragment is created here, and true every later
        // time.
        if (position == 0) {
            page =  OnboardFirstPageFragment.newInstance(sliders[position], firstPageShown);
            firstPageShown = true;
        } else {
            page = OnboardPageFragment.newInstance(sliders[position]);
        }
        return page;
    }


    public SlidersBean getSlider(int position) {
        return sliders[position];
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
