/*
 * A text view that picks its regular-weight font by device language and turns font padding off. It
 * uses the .ttf asset for "hi" and the regular .otf asset for anything else, the same pair the
 * Medium and Regular text views use.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class AvenirDemiTextView extends AppCompatTextView {
    public AvenirDemiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        Typeface tf;
        // The language is read only here, so after a locale change setCustomFont must be called
        // again for the font to follow it.
        if (DeviceInfo2.getLanguage(context).equals("hi"))
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Regular.ttf", context);
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(tf);
        setIncludeFontPadding(false);
    }

    public AvenirDemiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirDemiTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
