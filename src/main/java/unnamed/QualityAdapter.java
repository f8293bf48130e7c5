package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a download quality picker in a single-choice list. Each row is {detail, quality text},
 * e.g. {"120 MB", "720 p"}: the quality is shown, followed by the detail when showDetail is set.
 */
public class QualityAdapter extends ArrayAdapter<String[]> {

    private final boolean showDetail;

    public QualityAdapter(Context context, List<String[]> rows, boolean showDetail) {
        super(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, rows);
        this.showDetail = showDetail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        String[] row = getItem(position);
        String text = row[1];
        if (showDetail && !TextUtils.isEmpty(row[0])) {
            text = text + "   " + row[0];
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }
}
