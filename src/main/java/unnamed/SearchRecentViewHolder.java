package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

/**
 * One recent search: a channel (logo and name) or an episode/series (thumbnail and duration);
 * the adapter shows one of the two layouts.
 */
public class SearchRecentViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout categoryLayout;
    public ImageView logoImage;
    public TextView titleText;
    public LinearLayout episodeLayout;
    public ImageView thumbnailImage;
    public TextView durationText;

    public SearchRecentViewHolder(View itemView) {
        super(itemView);
        categoryLayout = itemView.findViewById(R.id.row_recent_category_layout);
        logoImage = itemView.findViewById(R.id.row_recent_logo);
        titleText = itemView.findViewById(R.id.row_recent_title);
        episodeLayout = itemView.findViewById(R.id.row_recent_episode_layout);
        thumbnailImage = itemView.findViewById(R.id.row_recent_thumbnail);
        durationText = itemView.findViewById(R.id.row_recent_duration);
    }
}
