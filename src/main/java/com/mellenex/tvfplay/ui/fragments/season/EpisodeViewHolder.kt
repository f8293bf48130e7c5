/*
 * Fills one episode row with title, channel, thumbnail, shortened duration and a watched-progress
 * bar, and routes both row clicks to the listener. Each call to bind looks up the views again and
 * replaces the click handlers, so a recycled row reports only the episode it was last bound to.
 */
package com.mellenex.tvfplay.ui.fragments.season

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.episodelist.EpisodeResult
import customview.font.AvenirBoldTextView
import customview.font.AvenirMediumTextView
import customview.font.AvenirRegularTextView
import unnamed.BaseViewHolder
import unnamed.EpisodeClickListener
import utilities.AppUtils

class EpisodeViewHolder(
    private val context: Context,
    itemView: View,
    private val listener: EpisodeClickListener
) : BaseViewHolder<EpisodeResult>(itemView) {

    fun getListener(): EpisodeClickListener = listener

    /**
     * The position given here is captured by both click lambdas and reported as is.
     */
    fun bind(episode: EpisodeResult, position: Int) {
        val mTvTitle = itemView.findViewById<AvenirMediumTextView>(ViewIds.txtEpisodeName)
        mTvTitle.setText(episode.name)
        val mTvSubtitle = itemView.findViewById<AvenirBoldTextView>(ViewIds.txtChannelName)
        mTvSubtitle.setText(episode.channelName)
        // The DATA strategy caches the downloaded source bytes on disk rather than decoded or
        // resized results.
        val request = Glide.with(context).load(episode.aspect_medium_path).diskCacheStrategy(DiskCacheStrategy.DATA)
        val imageView = itemView.findViewById<AppCompatImageView>(ViewIds.ivEpisodeThumb)
        request.into(imageView)

        // Duration, without a leading "00:" hour part
        val episodeDuration = episode.video_duration ?: ""
        val watchedDuration = episode.watched_duration
        if (episodeDuration.startsWith("00:")) {
            val mTvDuration = itemView.findViewById<AvenirRegularTextView>(ViewIds.txtEpisodeDuration)
            mTvDuration.setText(episodeDuration.replaceFirst("00:".toRegex(), ""))
        } else {
            val mTvDuration = itemView.findViewById<AvenirRegularTextView>(ViewIds.txtEpisodeDuration)
            mTvDuration.setText(episodeDuration)
        }

        // Watched progress bar
        // Decimals of watched_duration are stripped before parsing
        // If percent is 0 → show nothing (no progress bar)
        try {
            val watchedMs = watchedDuration!!.split(".")[0].toLong()
            // Integer division truncates: watched "300.7" becomes 300, and if the parsed duration
            // is 1200 the result is 300*100/1200 = 25, so the bar shows 25. A value under 1%
            // truncates to 0 and hides the bar.
            val percent = watchedMs * 100 / AppUtils.parseTimeToSeconds(episodeDuration)
            if (percent == 0L) {
                // Nothing watched yet, hide progress bar
                val mPb = itemView.findViewById<ProgressBar>(ViewIds.pbWatchedPercent)
                mPb.visibility = View.GONE
            } else if (percent < 100) {
                // Partially watched — show progress bar
                val mPb = itemView.findViewById<ProgressBar>(ViewIds.pbWatchedPercent)
                mPb.setProgress(percent.toInt())
                mPb.visibility = View.VISIBLE
            } else {
                // Fully watched
                val mPb = itemView.findViewById<ProgressBar>(ViewIds.pbWatchedPercent)
                mPb.setProgress(100)
                mPb.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // watched_duration not a number — hide progress bar
            val mPb = itemView.findViewById<ProgressBar>(ViewIds.pbWatchedPercent)
            mPb.visibility = View.GONE
        }

        // Click listeners
        itemView.findViewById<AppCompatImageView>(ViewIds.ivMore).setOnClickListener {
            // The more icon and the whole row report the same position and episode, but to
            // different callbacks.
            listener.onMoreClicked(position, episode)
        }
        itemView.setOnClickListener {
            listener.onEpisodeClicked(position, episode)
        }
    }
}
