/*
 * Looks up the series row's thumbnail, title, description, like-comment and publication date views
 * once, so an adapter can bind them without calling findViewById again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

public class SeriesViewHolder2 extends RecyclerView.ViewHolder {

    /**
     * Each field is null when the layout lacks its id, since findViewById then returns null.
     */
    public TextView title, description, likeComment,pubDate;
    public ImageView thumbnail;

    public SeriesViewHolder2(View view) {
        super(view);
        // A null view leaves every field null, so binding code must not assume these views exist.
        if (view != null) {
            thumbnail = (ImageView) view.findViewById(R.id.iv_series_image);
            title = (TextView) view.findViewById(R.id.txt_series_title);
            description = (TextView) view.findViewById(R.id.txt_series_description);
            likeComment = (TextView) view.findViewById(R.id.txt_series_like_comment);
            pubDate=(TextView) view.findViewById(R.id.txt_series_pub_date);
        }
    }
}
