package customview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellenex.tvfplay.R;

/**
 * A small hint bubble with one line of text, shown at a screen position next to a view. Tapping
 * outside it closes it.
 */
public class TooltipPopup extends PopupWindow {

    public TooltipPopup(Context context, String text) {
        super(context);
        TextView textView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(ContextCompat.getColor(context, R.color.tooltip_text));
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.tooltip_background));
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(false);
    }

    /**
     * Shows the hint with its top-left corner at (x, y) on the screen of anchor's window.
     */
    public void show(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
    }
}
