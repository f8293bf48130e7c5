/*
 * Backs an episode list that grows page by page. Each item chooses its own row type, so loading
 * and no-internet rows sit in the same list as episodes. Only episode rows are bound to data, and
 * their clicks go to the listener given to the constructor.
 */
package com.mellenex.tvfplay.ui.fragments.season

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.episodelist.EpisodeResult
import unnamed.EpisodeClickListener
import unnamed.LoadingViewHolder

class EpisodeListAdapter(
    private val context: Context,
    private val listener: EpisodeClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<EpisodeResult>()

    /**
     * Appends to the list and never clears it, so sending the same page twice shows its rows
     * twice. The full refresh redraws every row on each call.
     */
    fun addEpisodes(list: ArrayList<EpisodeResult>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The type comes from each item's viewType field, so placeholder rows are items in the list
     * that carry the 0 or other value.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EpisodeViewHolder) {
            // The position passed here is the one that click callbacks later report to the
            // listener.
            holder.bind(items[position], holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 2: episode row, 0: loading row, anything else: no-internet row
        return when (viewType) {
            2 -> EpisodeViewHolder(
                context,
                LayoutInflater.from(parent.context).inflate(R.layout.row_episode_list_item, parent, false),
                listener
            )

            // The loading and no-internet rows use the same holder class and bind nothing, so they
            // show only their layout.
            0 -> LoadingViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.progress_item, parent, false)
            )

            else -> LoadingViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.serie_no_internet_found, parent, false)
            )
        }
    }
}
