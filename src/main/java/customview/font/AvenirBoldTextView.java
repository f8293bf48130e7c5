/*
 * A text view whose bold font depends on the device language. When DeviceInfo2.getLanguage returns
 * "hi" it loads the bold .ttf asset, and otherwise the bold .otf asset. Each constructor calls
 * setCustomFont after super, so XML typeface settings are overridden.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class AvenirBoldTextView extends AppCompatTextView {
    public AvenirBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        Typeface tf;
        // The check is exact and case-sensitive, so a value like "hi-IN" or "HI" takes the default
        // branch.
        if (DeviceInfo2.getLanguage(context).equals("hi"))
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Bold.ttf", context);
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", context);
        setTypeface(tf);
        setIncludeFontPadding(false);
    }

    public AvenirBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirBoldTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
