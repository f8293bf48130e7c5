/*
 * RecyclerView adapter over series rows plus a loading footer. Every item must be a
 * StandaloneSeriesBean, because getItemViewType casts it, and its view type picks the holder: 2
 * builds a series card, and any other value builds a progress row. Binding a card loads the
 * thumbnail with Glide, shows the truncated name and description, the season and episode counts
 * and the upload date, and forwards clicks with the bean, thumbnail and position. addItem,
 * clearItems and removeFooter change the list without notifying the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;

import customobjects.responces.channeldetails.StandaloneSeriesBean;

import java.util.ArrayList;

import utilities.AppStateManager;
import utilities.AppUtils;

public class StandaloneSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemClickListener listener;
    private ArrayList<Object> items;
    private Context context;

    public StandaloneSeriesAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    public void removeFooter(){
        // The size check keeps the last index from being -1 on an empty list.
        if(items!=null && items.size()>0) {

            // The footer is the item whose view type is 0; only the last item is checked, so at
            // most one is removed per call.
            if (getItemViewType(items.size() - 1) == 0) {
                items.remove(items.size() - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Adding anything other than a StandaloneSeriesBean makes this cast throw
        // ClassCastException.
        int type = ((StandaloneSeriesBean) items.get(position)).getViewType();
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // Progress rows have nothing to bind.
        if (holder instanceof SeriesViewHolder2) {

            final SeriesViewHolder2 viewHolder = (SeriesViewHolder2) holder;
            final StandaloneSeriesBean bean = (StandaloneSeriesBean) items.get(i);

            Glide.with(context)
                    .load(bean.getA4MediumUrl())
                    .placeholder(R.drawable.bg_black)
                    .into(viewHolder.thumbnail);

            viewHolder.title.setText(AppUtils.truncateText(bean.getName(),24));

            viewHolder.likeComment.setText(AppStateManager.getInstance().formatSeasonEpisodeCount(context,bean.getSeasonCount(), bean.getNoOfEpisodes()));

            viewHolder.description.setText(AppUtils.truncateText(bean.getDescription(),130));

            viewHolder.pubDate.setVisibility(View.VISIBLE);
            viewHolder.pubDate.setText(bean.getUploadedAt());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // i is the position captured when this row was bound.
                        listener.onItemClick(bean, viewHolder.thumbnail, i);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 2 gets the series card; every other type, including the footer's 0, gets a progress
        // row.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel_details_series_item_view, null);
            SeriesViewHolder2 vh = new SeriesViewHolder2(v);
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, null);
            RecyclerView.ViewHolder vh = new ProgressViewHolder(v);

            // Inflating with a null parent leaves the view without layout params, so full-width,
            // content-height params with centered gravity are set explicitly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            vh.itemView.setLayoutParams(layoutParams);

            return vh;
        }
    }

    public void addItem(Object item) {
        // Null items are ignored.
        if (item!=null) {
            items.add(item);
        }
    }

    public void clearItems() {
        items.clear();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
