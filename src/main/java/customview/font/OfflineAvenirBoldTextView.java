/*
 * A text view that loads the bold .ttf asset when the device language is "hi" and the bold .otf
 * asset otherwise. Only the "hi" branch resets line spacing and turns off font padding, so for
 * other languages any lineSpacing or includeFontPadding from XML is kept.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class OfflineAvenirBoldTextView extends AppCompatTextView {
    public OfflineAvenirBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Setting custom Fonts
     */
    public void setCustomFont(Context context) {
        Typeface tf;
        if (DeviceInfo2.getLanguage(context).equals("hi")) {
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Bold.ttf", context);
            //Reset line spacing to the default for the Hindi font
            this.setLineSpacing(0, 1);
            // This runs after super, so it overrides any includeFontPadding value set in the
            // layout.
            setIncludeFontPadding(false);
        } else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Bold.otf", context);
        setTypeface(tf);
    }

    public OfflineAvenirBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public OfflineAvenirBoldTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
