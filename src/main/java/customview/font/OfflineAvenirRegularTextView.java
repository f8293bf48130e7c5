/*
 * The regular-weight counterpart of the offline bold view. "hi" gets the .ttf asset plus default
 * line spacing and no font padding. Other languages get the regular .otf asset and keep the
 * spacing and padding from XML or style.
 */
package customview.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class OfflineAvenirRegularTextView extends AppCompatTextView {
    public OfflineAvenirRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    /**
     * Setting custom Fonts
     */
    public void setCustomFont(Context context) {
        Typeface tf;
        if (DeviceInfo2.getLanguage(context).equals("hi"))
        {
            tf= TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Regular.ttf", context);
            // Zero extra spacing and a multiplier of 1 are the platform defaults, so this discards
            // any lineSpacingExtra or lineSpacingMultiplier from the layout.
            this.setLineSpacing(0, 1);
            setIncludeFontPadding(false);
        }
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(tf);
    }

    public OfflineAvenirRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public OfflineAvenirRegularTextView(Context context) {
        super(context);
        setCustomFont(context);
    }
}
