/*
 * A text view that always uses the bold .ttf asset, the one the other views pick for "hi",
 * whatever the device language. Font padding is off, and each constructor applies the font after
 * super, replacing any XML typeface.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import utilities.TypefaceCache;

public class NotoSansDevanagariBoldConstantTextView extends AppCompatTextView {
    public NotoSansDevanagariBoldConstantTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        Typeface tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Bold.ttf", context);
        setTypeface(tf);
        // The height then follows only the font's ascent and descent.
        setIncludeFontPadding(false);
    }

    public NotoSansDevanagariBoldConstantTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public NotoSansDevanagariBoldConstantTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
