/*
 * Shows up to ten upcoming episodes, each with a thumbnail and a shortened duration. A tap passes
 * the episode to the listener with finishPlayer set to true.
 */
package com.mellenex.tvfplay.ui.fragments.player

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mellenex.tvfplay.R
import customobjects.responces.EpisodeBean

class UpNextAdapter(private val context: Context, private var upNextList: List<EpisodeBean>, private val clickListener: UpNextClickListener) : RecyclerView.Adapter<UpNextViewHolder>() {

    /**
     * Caps the rows at ten: a 25-item list shows 10 rows, and a 3-item list shows 3.
     */
    override fun getItemCount(): Int = minOf(upNextList.size, 10)

    override fun onBindViewHolder(holder: UpNextViewHolder, position: Int) {
        // Read once and captured by the click lambda, so a tap reports the episode that was bound,
        // even if the row's position changes later.
        val currentPosition = holder.adapterPosition

        // Set Thumbnail
        Glide.with(context).load(upNextList[currentPosition].aspectMediumWithoutText).into(holder.thumbnail)

        // Set Duration
        val duration = upNextList[currentPosition].getmVideoDuration()
        // Drops a zero hour part so that, for example, "00:45:30" shows as "45:30"; only the first
        // "00:" is removed.
        if (duration.startsWith("00:")) {
            holder.duration.text = duration.replaceFirst("00:", "")
        } else {
            holder.duration.text = duration
        }

        // Set Click Listener
        holder.itemView.setOnClickListener {
            // Always passes true, so every up-next tap asks to finish the player.
            clickListener.onItemClick2(upNextList[currentPosition], true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpNextViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return UpNextViewHolder(inflater.inflate(R.layout.test_activity_upnext, parent, false))
    }

    interface UpNextClickListener {
        fun onItemClick2(upNext: EpisodeBean, finishPlayer: Boolean)
    }
}
