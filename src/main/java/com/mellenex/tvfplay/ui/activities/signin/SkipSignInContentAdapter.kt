package com.mellenex.tvfplay.ui.activities.signin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.model.signin.skip.SkipSignInContent

/**
 * RecyclerView Adapter for Skip Sign-In Content Items
 */
class SkipSignInContentAdapter(private val lstContent: List<SkipSignInContent>) : RecyclerView.Adapter<SkipSignInContentViewHolder>() {

    /**
     * The list is held as passed in, not copied; its URLs have already been prefixed with the
     * image host by the activity.
     */
    override fun onBindViewHolder(holder: SkipSignInContentViewHolder, position: Int) {
        holder.bind(lstContent[position])
    }

    override fun getItemCount(): Int {
        return lstContent.size
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkipSignInContentViewHolder {
        return SkipSignInContentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_skip_signin_content_item, parent, false)
        )
    }
}
