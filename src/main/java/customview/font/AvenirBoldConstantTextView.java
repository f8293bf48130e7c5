/*
 * A text view that always draws with the bold .otf asset font, whatever the device language, and
 * without extra font padding. Each constructor calls setCustomFont after super, so the font
 * replaces any typeface set in XML or by a style.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import utilities.TypefaceCache;

public class AvenirBoldConstantTextView extends AppCompatTextView {
    public AvenirBoldConstantTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        Typeface tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", context);
        setTypeface(tf);
        // The text box hugs the glyphs instead of reserving extra space above and below.
        setIncludeFontPadding(false);
    }

    public AvenirBoldConstantTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirBoldConstantTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
