/*
 * Holds the views of one play-feed row for a RecyclerView, each found by id once in the
 * constructor. It also keeps per-row state: mute and loading flags, an expanded flag, the bound
 * PlayFeedResult and a player view.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

import customobjects.responces.playfeed.PlayFeedResult;

public class PlayFeedViewHolder extends RecyclerView.ViewHolder {
    /**
     * Not set in the constructor, so it stays null until assigned from outside.
     */
    public VideoPlayerView playerController;
    public final TextView episodeName;
    public boolean isMuted,isLoading;
    public boolean isExpanded;
    public PlayFeedResult playFeed;
    public final ImageView episodeImage;
    public final ImageView volumeStateIcon;
    public FrameLayout imageFrame;
    public FrameLayout customFrame;

    public PlayFeedViewHolder(View view) {
        super(view);
        view.getContext();
        this.episodeName = view.findViewById(R.id.episode_name);
        this.imageFrame = view.findViewById(R.id.flImageFrame);
        this.episodeImage = view.findViewById(R.id.episode_image);
        this.volumeStateIcon = view.findViewById(R.id.iv_volume_state);
        this.customFrame = view.findViewById(R.id.customFrameLayout);
    }

    /**
     * Has the same effect as writing the public playFeed field directly.
     */
    public void setPlayFeed(PlayFeedResult playFeed) {
        this.playFeed = playFeed;
    }
}
