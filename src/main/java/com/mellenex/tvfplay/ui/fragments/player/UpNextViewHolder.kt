/*
 * Looks up the up-next row's thumbnail and duration views once, when the holder is created, so
 * each bind can reuse them.
 */
package com.mellenex.tvfplay.ui.fragments.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellenex.tvfplay.R

class UpNextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val thumbnail: ImageView = itemView.findViewById(R.id.ivUpnext)
    val duration: TextView = itemView.findViewById(R.id.tvEpisodeTime)
}
