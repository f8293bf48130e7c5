/*
 * Keeps the row_section_query LinearLayout of a section row in querySection for an adapter to
 * fill.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

public class SectionViewHolder extends RecyclerView.ViewHolder{

    public LinearLayout querySection;

    public SectionViewHolder(View view) {
        super(view);
        querySection = (LinearLayout) view.findViewById(R.id.row_section_query);

    }
}
