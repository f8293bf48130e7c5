package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

/**
 * Holds the channel section of the search landing; the row layout must contain row_section_channel.
 */
public class ChannelSectionViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout channelSection;

    public ChannelSectionViewHolder(View view) {
        super(view);
        channelSection = (LinearLayout) view.findViewById(R.id.row_section_channel);
    }
}
