/*
 * Supplies the two player tabs. Position 0 is the up-next list and position 1 is comments, and
 * both are given the same episode under the "episodeBean" argument key. The adapter remembers the
 * last fragment it built for each tab, and getUpNextFragment returns that instance.
 */
package com.mellenex.tvfplay.ui.fragments.player

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.episode.EpisodeBean
import com.mellenex.tvfplay.upnextdrag.FacebookCommentsFragment
import com.mellenex.tvfplay.upnextdrag.UpNextFragment

/**
 * The !! makes construction throw at once if the manager is null.
 */
class PlayerPagerAdapter(fm: FragmentManager?, private val context: Context, private val episodeBean: EpisodeBean) : FragmentStatePagerAdapter(fm!!) {

    private var upNextFragment: Fragment? = null
    private var commentsFragment: Fragment? = null

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context.getString(R.string.up_next)
            1 -> context.getString(R.string.comments)
            else -> super.getPageTitle(position)
        }
    }

    /**
     * Any position other than 0 builds a comments fragment; getCount keeps positions to 0 and 1.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val f = UpNextFragment()
                f.arguments = Bundle().apply { putParcelable("episodeBean", episodeBean) }
                upNextFragment = f
                f
            }
            else -> {
                val f = FacebookCommentsFragment()
                f.arguments = Bundle().apply { putParcelable("episodeBean", episodeBean) }
                commentsFragment = f
                f
            }
        }
    }

    /**
     * Returns null until getItem(0) has run on this adapter instance, so callers must handle null.
     */
    fun getUpNextFragment(): Fragment? = upNextFragment

    override fun getCount(): Int = 2
}
