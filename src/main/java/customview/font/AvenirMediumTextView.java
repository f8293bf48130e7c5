/*
 * A text view using the regular-weight font chosen by device language: the .ttf asset when
 * DeviceInfo2.getLanguage returns "hi", and the regular .otf otherwise. setCustomFont runs after
 * super in every constructor, so it overrides the XML typeface.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class AvenirMediumTextView extends AppCompatTextView {
    public AvenirMediumTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        Typeface tf;
        if (DeviceInfo2.getLanguage(context).equals("hi"))
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Regular.ttf", context);
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(tf);
        // With padding off, the height is measured from the font's ascent and descent rather than
        // its top and bottom.
        setIncludeFontPadding(false);
    }

    public AvenirMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirMediumTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
