package com.mellenex.tvfplay.ui.activities.signin

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mellenex.tvfplay.ViewIds
import com.mellenex.tvfplay.model.signin.skip.SkipSignInContent
import customview.font.AvenirRegularTextView

/**
 * RecyclerView ViewHolder for Skip Sign-In Content Items
 * Displays content thumbnail and description
 */
class SkipSignInContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up on every bind; the URL must already be absolute, since no host is added
     * here.
     */
    fun bind(content: SkipSignInContent) {
        Glide.with(itemView.context)
                .load(content.url)
                .into(itemView.findViewById<AppCompatImageView>(ViewIds.ivThumb))

        val txtContentDetails = itemView.findViewById<AvenirRegularTextView>(ViewIds.txtContentDetails)
        txtContentDetails.setText(content.description)
    }
}
