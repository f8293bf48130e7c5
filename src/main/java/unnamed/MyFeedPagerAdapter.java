package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import customobjects.responces.channeldetails.Tabs;

import fragments.screens.MyFeedFragment2;
import fragments.screens.MyFeedVideosFragment;

import java.util.List;

/**
 * The pages of My feed, one per tab of the user-feed response: an "episode" tab shows the
 * followed channels' episodes, any other tab their series. Tab names are the page titles.
 */
public class MyFeedPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Tabs> tabs;
    // The page fragments the pager holds now, by position; refreshPage reaches them here.
    private final SparseArray<Fragment> pages = new SparseArray<>();

    public MyFeedPagerAdapter(FragmentManager fragmentManager, List<Tabs> tabs) {
        super(fragmentManager);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        if ("episode".equals(tabs.get(position).getType())) {
            return MyFeedVideosFragment.newInstance();
        }
        return MyFeedFragment2.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Also a page restored by the fragment manager, so the map holds what is shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Tells the page at the position to go back to its start (its list scrolls to the top); a
     * page not created yet has nothing to refresh.
     */
    public void refreshPage(int position) {
        Fragment page = pages.get(position);
        if (page instanceof VoidCallback) {
            ((VoidCallback) page).execute();
        }
    }
}
