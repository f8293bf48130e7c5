package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

/**
 * Holds one suggestion group of the search; the row layout must contain row_section_suggestion.
 */
public class SuggestionSectionViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout suggestionSection;

    public SuggestionSectionViewHolder(View view) {
        super(view);
        suggestionSection = (LinearLayout) view.findViewById(R.id.row_section_suggestion);
        // Every suggestion row inflates the same layout: each container gets its own id, so each
        // group's fragment goes into its own row.
        suggestionSection.setId(View.generateViewId());
    }
}
