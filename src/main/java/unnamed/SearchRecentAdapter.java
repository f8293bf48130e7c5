/*
 * RecyclerView adapter for recent search results held as plain Objects; only SearchRecentResult
 * items in a SearchRecentViewHolder are bound, and others leave the row as it was. Each result's
 * type picks a layout: category rows show a logo and name, episode and other rows a thumbnail,
 * with a duration only for episodes. Clicks are sent to the listener with the result, its image
 * view and the bound position.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

import customobjects.responces.search.SearchRecentResult;

import java.util.ArrayList;

public class SearchRecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Stores any non-null object from addItem; nothing checks its type until binding.
     */
    private ArrayList<Object> items;
    private ItemClickListener listener;

    public SearchRecentAdapter(Context context, ItemClickListener listener)
    {
        this.context = context;
        items = new ArrayList();
        this.listener = listener;
    }

    public int getItemCount()
    {
        return this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holderp, int position)
    {
        if ((holderp instanceof SearchRecentViewHolder))
        {
            SearchRecentViewHolder holder = (SearchRecentViewHolder)holderp;
            if ((this.items.get(position) instanceof SearchRecentResult))
            {
                final SearchRecentResult result = (SearchRecentResult)this.items.get(position);
                // Type matching ignores case, so "Category" and "CATEGORY" both take this branch.
                if (result.getType().equalsIgnoreCase("category"))
                {
                    // Both layouts' visibility is set in each branch because holders are reused
                    // across rows of different types.
                    holder.episodeLayout.setVisibility(View.GONE);
                    holder.categoryLayout.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(this.context).load(result.getLogoUrl()).centerCrop().into(holder.logoImage);
                    holder.titleText.setText(result.getName());
                    holder.itemView.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            if (listener != null) {
                                listener.onItemClick(result, holder.logoImage, position);
                            }
                        }
                    });
                }
                else if (result.getType().equalsIgnoreCase("episode"))
                {
                    holder.episodeLayout.setVisibility(View.VISIBLE);
                    holder.categoryLayout.setVisibility(View.GONE);
                    com.bumptech.glide.Glide.with(this.context).load(result.getAspectMediumUrl()).placeholder(R.drawable.bg_black).into(holder.thumbnailImage);
                    holder.durationText.setText(result.getVideoDuration());
                    // The text was already set above; this check decides visibility and may
                    // rewrite it.
                    if (TextUtils.isEmpty(result.getVideoDuration()))
                    {
                        holder.durationText.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.durationText.setVisibility(View.VISIBLE);
                        // A leading zero hours field is dropped: "00:12:34" becomes "12:34", while
                        // "01:02:03" is shown as is.
                        if (result.getVideoDuration().startsWith("00:")) {
                            holder.durationText.setText(result.getVideoDuration().replaceFirst("00:", ""));
                        } else {
                            holder.durationText.setText(result.getVideoDuration());
                        }
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            if (listener != null) {
                                listener.onItemClick(result, holder.thumbnailImage, position);
                            }
                        }
                    });
                }
                else
                {
                    holder.episodeLayout.setVisibility(View.VISIBLE);
                    holder.categoryLayout.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.GONE);
                    com.bumptech.glide.Glide.with(this.context).load(result.getAspectMediumUrl()).placeholder(R.drawable.bg_black).into(holder.thumbnailImage);
                }
                // For every non-category row this listener replaces any set above, so episodes and
                // other types both report the thumbnail; other types get a listener only here.
                if (!result.getType().equalsIgnoreCase("category"))
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (listener != null) {
                            listener.onItemClick(result, holder.thumbnailImage, position);
                        }
                    }
                });
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with no parent, so layout attributes on the row's root element are not applied
        // to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_recent_section, null);
        return new SearchRecentViewHolder(view);
    }

    public void addItem(Object items)
    {
        // Null is ignored; observers are not notified, so the change shows only once
        // notifyDataSetChanged or a similar call is made.
        if (items != null) {
            this.items.add(items);
        }
    }
}
