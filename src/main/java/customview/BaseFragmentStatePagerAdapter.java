package customview;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * A state pager adapter that remembers the fragment it created for each page, so subclasses can
 * reach the live page fragments by position. A page whose fragment has been destroyed holds null.
 */
public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    protected final ArrayList<Fragment> fragments = new ArrayList<>();

    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        super.destroyItem(container, position, object);
    }
}
