/*
 * Supplies the pages of a channel's tabbed pager. Each tab in the category's list becomes a
 * series-list fragment, an episode-list fragment or an empty fragment, chosen by the tab's type
 * string. Both real fragment kinds are built from the category id turned into a string. getItem
 * creates the fragments and remembers the latest series and episode instance in fields.
 * getFragment hands those back as ChannelItemListener so callers can reach the live page, which
 * means it only returns something after getItem has run for that kind. Page titles are the tab
 * names.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import customobjects.responces.channeldetails.ChannelDetailsCategory;
import customobjects.responces.channeldetails.Tabs;

import fragments.screens.ChannelSeriesFragment;
import fragments.screens.EpisodeListFragment;

import java.util.List;

public class ChannelTabsAdapter extends FragmentStatePagerAdapter {
    /**
     * Only its id is used after construction, as the argument for each new fragment.
     */
    private ChannelDetailsCategory category;
    /**
     * Most recent fragments made by getItem; getFragment reads them and returns null until they
     * are set.
     */
    private EpisodeListFragment episodeFragment;
    private ChannelSeriesFragment seriesFragment;
    private List<Tabs> tabs;

    public ChannelTabsAdapter(FragmentManager fragmentManager, ChannelDetailsCategory channelDetailsCategory) {
        super(fragmentManager);
        this.category = channelDetailsCategory;
        // Tabs are read once here; getCount, getItem and getFragment all index this list.
        this.tabs = channelDetailsCategory.getTabsList();
    }

    @Override
    public int getCount() {
        // This count decides whether getItem ignores the position argument.
        return this.tabs.size();
    }

    @Override
    public Fragment getItem(int i) {
        // 0 for a "series" tab, 1 for an "episode" tab, 65535 otherwise
        char kind = 65535;
        // With exactly one tab the position is ignored and tab 0 is used; with more, position i
        // picks the tab. Example: a single "episode" tab yields an EpisodeListFragment whatever i
        // is.
        if (getCount() == 1) {
            String type = this.tabs.get(0).getType();
            int hashCode = type.hashCode();
            // The hash comparison only narrows the candidates; equals confirms the text, so
            // another type with a matching hash still stays at 65535.
            if (hashCode != -1544438277) {
                if (hashCode == -905838985 && type.equals("series")) {
                    kind = 0;
                }
            } else if (type.equals("episode")) {
                kind = 1;
            }
            if (kind == 0) {
                // Replaces any earlier series fragment, so getFragment sees only the newest one
                // the pager asked for.
                this.seriesFragment = ChannelSeriesFragment.newInstance("" + this.category.getId());
                return this.seriesFragment;
            } else if (kind != 1) {
                // Tab types other than "series" and "episode" produce an empty fragment.
                return new Fragment();
            } else {
                this.episodeFragment = EpisodeListFragment.newInstance("" + this.category.getId());
                return this.episodeFragment;
            }
        } else {
            // i must be below getCount, or the list lookup throws IndexOutOfBoundsException.
            String type2 = this.tabs.get(i).getType();
            int hashCode2 = type2.hashCode();
            if (hashCode2 != -1544438277) {
                if (hashCode2 == -905838985 && type2.equals("series")) {
                    kind = 0;
                }
            } else if (type2.equals("episode")) {
                kind = 1;
            }
            if (kind == 0) {
                this.seriesFragment = ChannelSeriesFragment.newInstance("" + this.category.getId());
                return this.seriesFragment;
            } else if (kind != 1) {
                return new Fragment();
            } else {
                this.episodeFragment = EpisodeListFragment.newInstance("" + this.category.getId());
                return this.episodeFragment;
            }
        }
    }

    /**
     * Returns null if getItem has not yet created a fragment of the matching kind.
     */
    public ChannelItemListener getFragment(int i) {
        // 0 for a "series" tab, 1 for an "episode" tab, 65535 otherwise
        char kind = 65535;
        String type = this.tabs.get(i).getType();
        int hashCode = type.hashCode();
        // Same type matching as getItem, so a position maps to the same kind in both methods.
        if (hashCode != -1544438277) {
            if (hashCode == -905838985 && type.equals("series")) {
                kind = 0;
            }
        } else if (type.equals("episode")) {
            kind = 1;
        }
        if (kind == 0) {
            return this.seriesFragment;
        }
        if (kind == 1) {
            return this.episodeFragment;
        }
        // For an unrecognised tab type this falls back to the series fragment, or to the episode
        // fragment when no series fragment exists yet.
        ChannelItemListener series = this.seriesFragment;
        return series == null ? this.episodeFragment : series;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // Titles come straight from the tab list, so they follow the same order as getItem's
        // pages.
        return this.tabs.get(i).getName();
    }
}
