/*
 * Holds a series row's image and four text views, looked up once from the row layout so binding
 * code can fill them without repeated findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

public class SeriesViewHolder extends RecyclerView.ViewHolder {
    public ImageView seriesImage;
    public TextView titleView, descriptionView, likeCommentView, pubDateView;

    public SeriesViewHolder(View v) {
        super(v);
        // A null view skips the lookups, which leaves every field null.
        if (v != null) {
            seriesImage = v.findViewById(R.id.iv_series_image);
            titleView = v.findViewById(R.id.txt_series_title);
            descriptionView = v.findViewById(R.id.txt_series_description);
            likeCommentView = v.findViewById(R.id.txt_series_like_comment);
            pubDateView = v.findViewById(R.id.txt_series_pub_date);
        }
    }
}
