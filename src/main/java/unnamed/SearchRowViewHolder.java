/*
 * Holds the views of one search-result row: two images, a channel layout, a series layout, a
 * channel logo and a channel name. They are looked up once by id when the holder is created, so
 * binding code can reach them directly.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

public class SearchRowViewHolder extends RecyclerView.ViewHolder {
    public ImageView a4Image;
    public ImageView sixteenByNineImage;
    public RelativeLayout channelLayout;
    public RelativeLayout seriesLayout;
    public ImageView channelLogo;
    public TextView channelName;

    public SearchRowViewHolder(View itemView) {
        super(itemView);
        // An id that is missing from the inflated layout leaves its field null, because
        // findViewById returns null when nothing matches.
        a4Image = itemView.findViewById(R.id.row_search_group_a4_image);
        sixteenByNineImage = itemView.findViewById(R.id.row_search_group_16b_by_nineimage);
        channelLayout = itemView.findViewById(R.id.row_search_channel_layout);
        seriesLayout = itemView.findViewById(R.id.row_search_series_layout);
        channelLogo = itemView.findViewById(R.id.row_search_channel_logo);
        channelName = itemView.findViewById(R.id.row_search_channel_name);
    }
}
