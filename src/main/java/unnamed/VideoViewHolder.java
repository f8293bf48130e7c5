/*
 * Looks up each view of a video row once, when the holder is created, so the adapter can bind a
 * video through these fields on every reuse without searching again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

/**
 * One video of a search result section: thumbnail, duration, title, comment/like counts and the
 * more (action) button.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnailView;
    public TextView durationView;
    public TextView titleView;
    public TextView likeCommentView;
    public ImageView actionView;

    /**
     * itemView must be inflated from a layout holding all five ids; findViewById returns null for
     * any id missing there.
     */
    public VideoViewHolder(View itemView) {
        super(itemView);
        thumbnailView = itemView.findViewById(R.id.iv_video_thumbnail);
        durationView = itemView.findViewById(R.id.txt_video_duration);
        titleView = itemView.findViewById(R.id.txt_video_title);
        likeCommentView = itemView.findViewById(R.id.txt_video_like_comment);
        actionView = itemView.findViewById(R.id.iv_video_more);
    }
}
