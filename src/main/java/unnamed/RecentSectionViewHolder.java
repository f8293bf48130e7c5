package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

/**
 * Holds the recent-searches section; the row layout must contain row_section_recent.
 */
public class RecentSectionViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout recentSection;

    public RecentSectionViewHolder(View view) {
        super(view);
        recentSection = (LinearLayout) view.findViewById(R.id.row_section_recent);
    }
}
