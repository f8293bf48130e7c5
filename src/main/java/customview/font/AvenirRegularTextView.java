/*
 * A text view in the regular-weight font chosen from the device language, with font padding turned
 * off. It loads the .ttf asset for "hi" and the regular .otf otherwise, matching the Medium and
 * Demi text views.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class AvenirRegularTextView extends AppCompatTextView {
    public AvenirRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        Typeface tf;
        // Any other result, such as "en" or "hi-IN", gets the .otf asset.
        if (DeviceInfo2.getLanguage(context).equals("hi"))
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Regular.ttf", context);
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(tf);
        setIncludeFontPadding(false);
    }

    public AvenirRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirRegularTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
