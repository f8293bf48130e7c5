package com.mellenex.tvfplay.ui.fragments.season

import androidx.fragment.app.Fragment
import androidx.fragment.app.i
import com.mellenex.tvfplay.model.series.Season
import customview.BasePagerAdapter

class SeasonPagerAdapter(fm: i) : BasePagerAdapter(fm) {

    private val seasons = ArrayList<Season>()

    override fun a(): Int = seasons.size

    override fun c(position: Int): Fragment {
        val season = seasons[position]
        return SeasonFragment.newInstance(season)
    }

    override fun a(position: Int): CharSequence {
        val season = seasons[position]
        // A season number of "-1" marks the extras tab.
        return if (season.season_number == "-1") "EXTRAS" else "SEASON ${season.season_number}"
    }

    fun setSeasons(list: ArrayList<Season>) {
        // Replaces the whole list rather than appending to it.
        seasons.clear()
        seasons.addAll(list)
        b()
    }
}
