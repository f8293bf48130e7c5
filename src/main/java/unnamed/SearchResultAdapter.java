/*
 * Shows a mixed list of search results in a RecyclerView: content results of two kinds, channels,
 * and a "progress" string marking a loading row. getItemViewType picks the progress layout or the
 * row layout. onCreateViewHolder sizes the row's views from the screen width. onBindViewHolder
 * shows the section matching the item's class, loads its image with Glide, and wires a click that
 * passes the item, the visible image view and the position to the listener. The list changes only
 * through addItem and removeProgress, and neither notifies the RecyclerView.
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
import customobjects.responces.search.SearchGroupContentResult;
import customobjects.responces.search.SearchQueryContentResultList;

import java.util.ArrayList;

import utilities.AppUtils;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds result objects and the "progress" marker side by side; each entry's class decides how
     * it is bound.
     */
    private ArrayList<Object> items;
    private Context context;

    private int TYPE_ITEM = 1;
    private int TYPE_PROGRESS = 0;
    private ItemClickListener listener;
    /**
     * Compared with "PORTRAIT" ignoring case; any other value, null included, gives the 16:9
     * layout.
     */
    private String orientation;
    /**
     * Chooses how onCreateViewHolder sizes each row; it is separate from the row's channelLayout
     * view.
     */
    private boolean channelLayout;

    public SearchResultAdapter(Context context,
                               Fragment fragment,
                               ItemClickListener listener,
                               String orientation,
                               boolean channelLayout) {
        this.context = context;
        this.items = new ArrayList<>();
        this.listener = listener;
        this.orientation = orientation;
        this.channelLayout = channelLayout;
    }

    @Override
    public int getItemViewType(final int position) {
        // Only a String equal to "progress" gets the loading row; any other object, other strings
        // included, is bound as a normal row.
        if (items.get(position) instanceof String && "progress".equals(items.get(position))) {
            return TYPE_PROGRESS;
        }

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_PROGRESS) {
            // Inflated without a parent, so the layout's own root params are not applied; the
            // params set below take their place.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, null);
            RecyclerView.ViewHolder holder = new ProgressViewHolder(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_groups, null);
        SearchRowViewHolder holder = new SearchRowViewHolder(view);
        // Example with a screen 1080 pixels wide: channel-style rows get images 1080 / 3 = 360
        // pixels wide. Other rows get a square logo of 1080 / 5.5 = 196 pixels and a channel
        // section 1080 / 5.2 = 207 pixels wide, the casts dropping the fractions. If the size is
        // null, no sizes are set.
        Point screenSize = AppUtils.getScreenSize(context);
        if (screenSize != null) {
            if (channelLayout) {
                int itemWidth = screenSize.x / 3;
                RelativeLayout.LayoutParams layoutParams_ = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (context != null) {
                    // Here and in the else branch, context must be an Activity or the cast throws;
                    // only this branch checks it for null first.
                    int paddingPixel = ((Activity) context).getResources().getDimensionPixelOffset(R.dimen.channel_row_padding);
                    layoutParams_.setMargins(paddingPixel, 0, paddingPixel, 0);
                }
                // Both images share one params object, so they get the same width and margins.
                holder.a4Image.setLayoutParams(layoutParams_);
                holder.sixteenByNineImage.setLayoutParams(layoutParams_);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (screenSize.x / 5.5),
                        (int) (screenSize.x / 5.5)
                );
                holder.channelLogo.setLayoutParams(params);
                holder.channelName.setWidth((int) (screenSize.x / 5.5));

                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (screenSize.x / 5.2), RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The dimension is applied as the right margin, the third argument of setMargins.
                params1.setMargins(0, 0, ((Activity)context).getResources().getDimensionPixelOffset(R.dimen.search_section_channel_name_margin_left), 0);
                holder.channelLayout.setLayoutParams(params1);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SearchRowViewHolder) {
            final SearchRowViewHolder row_holder = (SearchRowViewHolder) holder;
            // The three class checks are separate ifs; each item is bound by whichever of them its
            // class matches.
            if (this.items.get(position) instanceof SearchGroupContentResult) {
                final SearchGroupContentResult item = (SearchGroupContentResult) this.items.get(position);
                row_holder.channelLayout.setVisibility(View.GONE);

                // Portrait shows the series section with the tall image; otherwise the 16:9 image
                // is shown and the tall one hidden.
                if ("PORTRAIT".equalsIgnoreCase(orientation)) {
                    row_holder.sixteenByNineImage.setVisibility(View.GONE);
                    row_holder.seriesLayout.setVisibility(View.GONE);

                    row_holder.seriesLayout.setVisibility(View.VISIBLE);
                    row_holder.a4Image.setVisibility(View.VISIBLE);

                    Glide
                            .with(context)
                            .load(item.getA4MediumUrl())
                            .placeholder(R.drawable.bg_black)
                            .into(row_holder.a4Image);
                    // The click stores the adapter's orientation on the item before calling the
                    // listener, and passes the image view visible in this layout.
                    row_holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                item.setOrientation(orientation);
                                listener.onItemClick(item, row_holder.a4Image, position);
                            }
                        }
                    });
                } else {
                    row_holder.sixteenByNineImage.setVisibility(View.VISIBLE);
                    row_holder.a4Image.setVisibility(View.GONE);
                    Glide
                            .with(context)
                            .load(item.getAspectMediumUrl())
                            .placeholder(R.drawable.bg_black)
                            .into(row_holder.sixteenByNineImage);
                    row_holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                item.setOrientation(orientation);
                                listener.onItemClick(item, row_holder.sixteenByNineImage, position);
                            }
                        }
                    });
                }
            }

            // Same layout choice as above, but the click tags the item with a type instead:
            // "series" in portrait, "videos" otherwise.
            if (this.items.get(position) instanceof SearchQueryContentResultList) {
                final SearchQueryContentResultList item = (SearchQueryContentResultList) this.items.get(position);
                row_holder.channelLayout.setVisibility(View.GONE);

                if ("PORTRAIT".equalsIgnoreCase(orientation)) {
                    row_holder.sixteenByNineImage.setVisibility(View.GONE);
                    row_holder.seriesLayout.setVisibility(View.GONE);

                    row_holder.seriesLayout.setVisibility(View.VISIBLE);
                    row_holder.a4Image.setVisibility(View.VISIBLE);

                    Glide
                            .with(context)
                            .load(item.getA4MediumUrl())
                            .placeholder(R.drawable.bg_black)
                            .into(row_holder.a4Image);
                    row_holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                item.setType("series");
                                listener.onItemClick(item, row_holder.a4Image, position);
                            }
                        }
                    });
                } else {
                    row_holder.sixteenByNineImage.setVisibility(View.VISIBLE);
                    row_holder.a4Image.setVisibility(View.GONE);
                    Glide
                            .with(context)
                            .load(item.getAspectMediumUrl())
                            .placeholder(R.drawable.bg_black)
                            .into(row_holder.sixteenByNineImage);
                    row_holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                item.setType("videos");
                                listener.onItemClick(item, row_holder.sixteenByNineImage, position);
                            }
                        }
                    });
                }
            }

            // Channels use only the channel section: the series section is hidden, the logo is
            // center-cropped, the name is shown, and a click passes the logo view.
            if (this.items.get(position) instanceof SearchChannels) {
                row_holder.seriesLayout.setVisibility(View.GONE);
                row_holder.channelLayout.setVisibility(View.VISIBLE);
                final SearchChannels channel = (SearchChannels) this.items.get(position);
                Glide
                        .with(context)
                        .load(channel.getCategoryLogoUrl())
                        .centerCrop()
                        .into(row_holder.channelLogo);
                row_holder.channelName.setText(channel.getChannelName());
                row_holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(channel, row_holder.channelLogo, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Null is ignored; add "progress" to append a loading row. The RecyclerView is not notified
     * here, so the caller must call a notify method after adding.
     */
    public void addItem(Object item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void removeProgress() {
        // Only the last entry is examined, and it is removed when it is the "progress" marker; an
        // empty list or a marker elsewhere is left alone.
        if (items.size() > 0 && items.get(items.size() - 1) instanceof String) {
            if (items.get(items.size() - 1) == "progress") {
                items.remove(items.size() - 1);
            }
        }
    }

    /**
     * Holds a loading row; its layout params are set by onCreateViewHolder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }
}
