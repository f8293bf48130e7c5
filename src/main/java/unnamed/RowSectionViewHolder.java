package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

public class RowSectionViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout rowSection;

    public RowSectionViewHolder(View v) {
        super(v);
        // The view must contain R.id.row_section as a LinearLayout, or the cast throws
        // ClassCastException.
        this.rowSection = (LinearLayout) v.findViewById(R.id.row_section);
        // Every row inflates the same layout: each container gets its own id, so each group's
        // fragment goes into its own row.
        this.rowSection.setId(View.generateViewId());
    }
}
