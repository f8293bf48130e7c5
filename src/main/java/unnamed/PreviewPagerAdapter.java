package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import customobjects.responces.playfeed.PlayFeedResult;

import customview.BaseFragmentStatePagerAdapter;

import fragments.screens.ContentPreviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One ContentPreviewFragment page per previewable feed item, in the feed's order.
 */
public class PreviewPagerAdapter extends BaseFragmentStatePagerAdapter {

    private List<PlayFeedResult> items;

    public PreviewPagerAdapter(FragmentManager fm, List<PlayFeedResult> items) {
        super(fm);
        this.items = items != null ? items : new ArrayList<PlayFeedResult>();
    }

    /**
     * Shows the given list (the feed's preview list after a page loaded) in place of the old one.
     */
    public void setItems(List<PlayFeedResult> items) {
        this.items = items != null ? items : new ArrayList<PlayFeedResult>();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return ContentPreviewFragment.newInstance(items.get(position), position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The live page fragment at the position, or null while the pager holds none there (never
     * created, destroyed, or a position outside the list such as -1).
     */
    public ContentPreviewFragment getFragmentAt(int position) {
        if (position < 0 || position >= fragments.size()) {
            return null;
        }
        return (ContentPreviewFragment) fragments.get(position);
    }
}
