/*
 * Pager adapter that shows one SeasonFragment per added season, built on demand from the adapter's
 * current settings. The page count comes only from setPageCount, not from the season list.
 * addSeason reads that count to choose the header, so setPageCount should come before the seasons
 * are added. A count above the number of seasons makes getItem and getPageTitle throw
 * IndexOutOfBoundsException.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import customobjects.responces.SeasonBean;

import customview.BaseFragmentStatePagerAdapter;

import fragments.screens.SeasonFragment;

import java.util.ArrayList;

public class SeasonPagerAdapter extends BaseFragmentStatePagerAdapter {
    private boolean autoPlay;
    int pageCount = 0;
    private ArrayList<SeasonBean> seasons = new ArrayList<>();
    private String showTitle;
    String contentId = "";
    int selectedIndex = 0;
    private String source;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public SeasonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public CharSequence getSeasonTitle(int position) {
        return this.seasons.get(position).getTelemetryData().getEnSeasonDisplayName();
    }

    public SeasonFragment getFragmentAt(int position) {
        // Returns null when the position is past the base class's fragment list or that page has
        // not been built yet.
        if (this.fragments.size() <= position || this.fragments.get(position) == null) {
            return null;
        }
        return (SeasonFragment) this.fragments.get(position);
    }

    /** The number of seasons added, the extras page included. */
    public int getSeasonCount() {
        return this.seasons.size();
    }

    public String getSeasonIdText(int position) {
        return this.seasons.get(position).getSeasonId()+"";
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * With a page count of 0 or 1, every season is titled VIDEOS. Otherwise an extras season keeps
     * its own name, and any other season gets a title such as SEASON 2, built from its display
     * name and number.
     */
    public void addSeason(SeasonBean season) {
        String seasonHeader;
        if (getCount() <= 1) {
            seasonHeader = "VIDEOS";
        } else if (season.getExtras() == 1) {
            seasonHeader = season.getName();
        } else {
            seasonHeader = season.getSeasonDisplayName().toUpperCase() + " " + season.getSeasonNumber();
            // This also rewrites the bean's telemetry name, so adding the same bean twice appends
            // the number twice.
            season.getTelemetryData().setEnSeasonDisplayName(season.getTelemetryData().getEnSeasonDisplayName().toUpperCase() + " " + season.getSeasonNumber());
        }
        season.setName(seasonHeader.toUpperCase());
        this.seasons.add(season);
    }

    @Override
    public Fragment getItem(int position) {
        // Settings are read when the page is created, so later setter calls reach only pages built
        // afterwards.
        return SeasonFragment.newInstance(this.seasons.get(position), this.contentId, this.showTitle, this.selectedIndex, this.autoPlay, this.source);
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.seasons.get(position).getName();
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }
}
