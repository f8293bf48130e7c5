/*
 * A RecyclerView adapter for a channel's series list. Each item is a StandaloneSeriesBean, and its
 * view type selects a series row (type 2) or a centered progress row (any other type). Callers add
 * items one by one and notify the adapter themselves. Taps on series rows go to the
 * ItemClickListener.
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
import com.bumptech.glide.RequestBuilder;
import com.mellenex.tvfplay.R;

import customobjects.responces.channeldetails.StandaloneSeriesBean;

import java.util.ArrayList;

import utilities.AppStateManager;
import utilities.AppUtils;

public class ChannelSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context context;

    /**
     * Every entry is cast to StandaloneSeriesBean when read, so items added here must be of that
     * type, progress placeholders included, even though addItem accepts any Object.
     */
    private ArrayList<Object> items;
    private ItemClickListener clickListener;

    public ChannelSeriesAdapter(Context context, ItemClickListener clickListener) {

        this.context = context;
        this.clickListener = clickListener;
        this.items = new ArrayList<>();

    }

    /**
     * Null is silently ignored. No notify method is called here, so the list only updates on
     * screen once the caller notifies the adapter.
     */
    public void addItem(Object object) {
        if (object != null)
            items.add(object);
    }

    public void clear() {
        // The list is replaced with a new one instead of being cleared in place, and then the
        // whole list is redrawn.
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        StandaloneSeriesBean standaloneSeriesBean = (StandaloneSeriesBean) items.get(position);

        // The bean carries its own view type. For example, 2 inflates a series row, and 0 marks
        // the loading row that removeLastItem looks for.
        return standaloneSeriesBean.getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Progress rows bind nothing, so only series holders are filled in.
        if (holder instanceof SeriesViewHolder2) {

            final SeriesViewHolder2 viewHolder = (SeriesViewHolder2) holder;

            final StandaloneSeriesBean standaloneSeriesBean = (StandaloneSeriesBean) items.get(position);

            ((RequestBuilder) Glide.with(context)
                    .load(standaloneSeriesBean.getA4MediumUrl())
                    .placeholder(R.drawable.bg_black))
                    .into(viewHolder.thumbnail);
            viewHolder.title.setText(AppUtils.truncateText(standaloneSeriesBean.getName(), 24));
            viewHolder.likeComment.setText(AppStateManager.getInstance().formatSeasonEpisodeCountCompact(context, standaloneSeriesBean.getSeasonCount(), standaloneSeriesBean.getNoOfEpisodes()));
            viewHolder.description.setText(AppUtils.truncateText(standaloneSeriesBean.getDescription(), 130));


            viewHolder.itemView.setOnClickListener(v -> {

                // The listener may be null, and in that case taps do nothing.
                if (clickListener != null) {
                    clickListener.onItemClick(standaloneSeriesBean, viewHolder.thumbnail, position);
                }

            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        View view;

        // Any view type other than 2 falls back to the progress layout.
        if (viewType == 2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_channel_details_series_item_view, null);
            viewHolder = new SeriesViewHolder2(view);
        } else {
            // Progressbar
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, null);
            viewHolder = new ProgressViewHolder(view);

            // Each progress row gets full-width, centered layout params, so the spinner sits in
            // the middle of the list.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.CENTER;
            viewHolder.itemView.setLayoutParams(layoutParams);

        }


        return viewHolder;


    }


    /**
     * Removes the last entry only when it is a type 0 loading row, so real series items stay in
     * place. For example, with 5 items the item at index 4 is checked. No notify call is made
     * here.
     */
    public void removeLastItem() {

        int position = items.size();
        if (position > 0) {
            int type = getItemViewType(position - 1);

            if (type == 0) {
                items.remove(position - 1);
            }
        }

    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }


}
