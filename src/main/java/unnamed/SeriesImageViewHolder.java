package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

/**
 * Holds the image view of one series row, looked up once so binding skips findViewById.
 */
public class SeriesImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;

    public SeriesImageViewHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.row_channel_details_series_image);
    }
}
