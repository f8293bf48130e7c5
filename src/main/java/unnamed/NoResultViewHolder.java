package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenex.tvfplay.R;

/**
 * Holds the hint row shown when a manual search finds nothing.
 */
public class NoResultViewHolder extends RecyclerView.ViewHolder {

    public TextView text;

    public NoResultViewHolder(View view) {
        super(view);
        text = (TextView) view.findViewById(R.id.txt_no_result);
    }
}
