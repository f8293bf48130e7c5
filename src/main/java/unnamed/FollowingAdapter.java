/*
 * Feeds a RecyclerView with followed channels and an optional loading row, all held in one list.
 * Each bean's own view type picks the row. Type 0 becomes a progress spinner, and any other value,
 * or null, becomes a channel row with name and logo. Callers append with addItem and refresh the
 * list themselves, while clearItems refreshes at once. A tap on a channel row passes the bean, the
 * view and the row's current position to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;

import customobjects.responces.myfollowing.MyFollowingFeedsBean;

import java.util.ArrayList;

/**
 * The followed channels of the Saved tab: view type 2 is a channel row (logo and name), 0 the
 * loading row at the end while more pages follow. A click on a channel goes to the listener.
 */
public class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Channel beans and the loading placeholder share this list, and its order is the display
     * order.
     */
    private final ArrayList<MyFollowingFeedsBean> items = new ArrayList<>();
    private final Context context;
    private final ItemClickListener listener;

    public FollowingAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Observers are not notified here; the caller refreshes. */
    public void addItem(MyFollowingFeedsBean item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
        // Unlike addItem, this notifies right away, so the list empties on screen immediately.
        notifyDataSetChanged();
    }

    /** Removes the trailing loading row, if there is one. */
    public void removeLoadingItem() {
        // Only the last element is checked. For [A, B, loader] the loader is dropped and [A, B]
        // stays, while [A, B] is left unchanged. Observers are not notified here either.
        if (!items.isEmpty() && getItemViewType(items.size() - 1) == 0) {
            items.remove(items.size() - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Integer type = items.get(position).getViewType();
        // A null type counts as 2. onCreateViewHolder only singles out 0, so a type such as 5 also
        // gets a channel row.
        return type == null ? 2 : type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            // The spinner row needs no binding, so an anonymous holder is enough. onBindViewHolder
            // skips it because it isn't a ChannelViewHolder.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.progress_item, parent, false)) {
            };
        }
        return new ChannelViewHolder(inflater.inflate(R.layout.saved_row_episode_item_view_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelViewHolder) {
            MyFollowingFeedsBean item = items.get(position);
            ChannelViewHolder row = (ChannelViewHolder) holder;
            row.name.setText(item.getName());
            Glide.with(context).load(item.getLogo_url()).into(row.logo);
            row.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // reflects later inserts and removals. It can be RecyclerView.NO_POSITION if
                    // the row has just been removed.
                    listener.onItemClick(item, v, holder.getAdapterPosition());
                }
            });
        }
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView logo;

        ChannelViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.txt_episode_title);
            logo = v.findViewById(R.id.serie_episode_image);
            // The row reuses the episode layout, and its more button and duration have no meaning
            // for a channel.
            v.findViewById(R.id.iv_episode_more).setVisibility(View.GONE);
            v.findViewById(R.id.txt_episode_duration).setVisibility(View.GONE);
        }
    }
}
