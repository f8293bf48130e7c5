package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

import customobjects.responces.channeldetails.StandaloneEpisodeBean;

import java.util.ArrayList;

/**
 * Episodes the user liked (Saved tab). Items are StandaloneEpisodeBeans: view type 2 is an
 * episode row, a StandaloneEpisodeBean(0) the loading row at the end of a page and a
 * StandaloneEpisodeBean(1) the end of the list. The more button reaches the listener's
 * onMoreMenuClick.
 */
public class LikedEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final EpisodeActionListener listener;
    private final ArrayList<StandaloneEpisodeBean> items = new ArrayList<>();
    private long lastClickTime;

    public LikedEpisodeAdapter(Context context, EpisodeActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_my_feed_episode_item_view, parent, false);
            return new EpisodeListAdapter.EpisodeViewHolder(view);
        }
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new FooterViewHolder(view);
        }
        // End of the list: nothing more to show.
        return new FooterViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof EpisodeListAdapter.EpisodeViewHolder)) {
            return;
        }
        final EpisodeListAdapter.EpisodeViewHolder viewHolder = (EpisodeListAdapter.EpisodeViewHolder) holder;
        final StandaloneEpisodeBean episode = items.get(position);

        EpisodeListAdapter.bindRow(context, viewHolder, episode);

        viewHolder.actionView.setOnClickListener(v -> {
            // One more-menu per half second, whichever row is tapped.
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 500) {
                return;
            }
            lastClickTime = now;
            int adapterPosition = viewHolder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onMoreMenuClick(items.get(adapterPosition), adapterPosition);
            }
        });
    }

    /** Appends without notifying; the caller notifies once the page is added. */
    public void addItem(StandaloneEpisodeBean item) {
        if (item != null) {
            items.add(item);
        }
    }

    /** Drops the loading/end row at the end of the list, if there is one; no change is notified. */
    public void removeFooter() {
        int count = items.size();
        if (count > 0 && items.get(count - 1).getViewType() != 2) {
            items.remove(count - 1);
        }
    }

    /** Empties the list (a reload starts again from the first page). */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    public void updateItem(StandaloneEpisodeBean item, int position) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /** The more button of a row. */
    public interface EpisodeActionListener {
        void onMoreMenuClick(Object item, int position);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
