/*
 * Pages through a show's seasons, building a fresh SeasonFragment for each position from the
 * season at that index. setSeasons replaces the whole list and refreshes the pager. A season
 * number of "-1" is titled "EXTRAS", and any other number is titled "SEASON n", so "3" becomes
 * "SEASON 3".
 */
package com.mellenex.tvfplay.ui.fragments.season

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.mellenex.tvfplay.model.series.Season
import customview.BasePagerAdapter

class SeasonPagerAdapter(fm: FragmentManager) : BasePagerAdapter(fm) {

    private val seasons = ArrayList<Season>()

    override fun getCount(): Int = seasons.size

    override fun getItem(position: Int): Fragment {
        val season = seasons[position]
        return SeasonFragment.newInstance(season)
    }

    override fun getPageTitle(position: Int): CharSequence {
        val season = seasons[position]
        return if (season.season_number == "-1") "EXTRAS" else "SEASON ${season.season_number}"
    }

    /**
     * The list is cleared first, so each call fully replaces the previous seasons instead of
     * appending to them.
     */
    fun setSeasons(list: ArrayList<Season>) {
        seasons.clear()
        seasons.addAll(list)
        notifyDataSetChanged()
    }
}
