/*
 * Feeds a RecyclerView of search results from one Object list mixing channel entries,
 * content-result entries and a "progress" placeholder string. getItemViewType sends the
 * placeholder to the spinner layout and everything else to the row layout; onBindViewHolder fills
 * a row according to the item's runtime type and routes taps to the ItemClickListener. addItem
 * appends and removeProgress drops a trailing placeholder, but neither notifies the RecyclerView,
 * so callers must issue the notify calls themselves. Row sizes come from the screen width when
 * each holder is created.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellenex.tvfplay.R;

import customobjects.responces.search.SearchChannels;
import customobjects.responces.search.SearchQueryContentResultList;

import java.util.ArrayList;

import utilities.AppUtils;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Object> items;

    private int progressViewType = 0;
    private int itemViewType = 1;

    private ItemClickListener listener;

    /**
     * The list starts empty; rows appear only after addItem plus a notify call from the caller.
     */
    public SearchResultsAdapter(Context context, Fragment fragment, ItemClickListener listener, String configPinnedAssets, boolean isSubscribed) {
        this.context = context;
        items = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matched with equals, so any string equal to "progress" gets the spinner; other strings
        // get the row type but bind nothing.
        if (items.get(position) instanceof String && "progress".equals(items.get(position))) {
            return progressViewType;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spinner holders fall through here with nothing to bind.
        if (holder instanceof SearchRowViewHolder) {
            SearchRowViewHolder row = (SearchRowViewHolder) holder;
            // An item of neither handled type leaves a recycled row showing what it last
            // displayed.
            if (items.get(position) instanceof SearchChannels) {
                row.seriesLayout.setVisibility(View.GONE);
                row.channelLayout.setVisibility(View.VISIBLE);

                SearchChannels channel = (SearchChannels) items.get(position);

                Glide.with(context)
                        .load(channel.getCategoryLogoUrl())
                        .centerCrop()
                        .into(row.channelLogo);

                row.channelName.setText(channel.getChannelName());

                row.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(channel, row.channelLogo, position);
                        }
                    }
                });
            }
            // Content results reuse the channel layout, with the series layout hidden just as for
            // channels.
            if (items.get(position) instanceof SearchQueryContentResultList) {
                row.seriesLayout.setVisibility(View.GONE);
                row.channelLayout.setVisibility(View.VISIBLE);

                SearchQueryContentResultList result = (SearchQueryContentResultList) items.get(position);

                Glide.with(context)
                        .load(result.getLogoUrl())
                        .centerCrop()
                        .into(row.channelLogo);

                row.channelName.setText(result.getName());

                row.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Sets the type on the stored item itself, so the change persists in
                            // the list after the click.
                            result.setType("category");
                            listener.onItemClick(result, row.channelLogo, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == progressViewType) {
            // Inflated without a parent, so explicit LinearLayout params give the spinner
            // wrap-content width, full height and centering.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, null);
            RecyclerView.ViewHolder holder = new ProgressViewHolder(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_groups, null);
            SearchRowViewHolder row = new SearchRowViewHolder(view);

            // For a 1080-pixel-wide screen the logo becomes 1080/5.5 ≈ 196 px square, the name is
            // 196 px wide, and the channel layout 1080/5.2 ≈ 207 px wide.
            Point point = AppUtils.getScreenSize(context);
            // With no screen size the layout file's own dimensions are kept.
            if (point != null) {
                double size = (point.x/5.5);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int) size, (int) size);
                row.channelLogo.setLayoutParams(imageParams);
                row.channelName.setWidth((int) size);
                double width = point.x;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width / 5.2), RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The context must be an Activity here, or this cast throws a ClassCastException.
                layoutParams.setMargins(0, 0, ((Activity)context).getResources().getDimensionPixelOffset(R.dimen.search_section_channel_name_margin_left), 0);
                row.channelLayout.setLayoutParams(layoutParams);
            }
            return row;
        }
    }

    /**
     * Null items are silently dropped; duplicates are kept.
     */
    public void addItem(Object item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void removeProgress() {
        int size = items.size();
        if (size > 0) {
            // Only the last item is checked, and by reference, so the placeholder must be the
            // "progress" literal itself; an equal string built at runtime stays in the list.
            if (items.get(size - 1) instanceof String && items.get(size - 1) == "progress") {
                items.remove(size - 1);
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
