/*
 * Feeds a fragment pager from a caller-owned list: the page count and page order come straight
 * from that list, which is kept by reference, not copied.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FragmentListAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    ArrayList<Fragment> fragments;


    public FragmentListAdapter(androidx.fragment.app.FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    // Number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    // Page at the given position
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


}
