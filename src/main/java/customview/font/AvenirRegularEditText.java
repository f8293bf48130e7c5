/*
 * An edit text with white text, a regular-weight font chosen by device language and a background
 * tint from R.color.bg_edittext. Unlike the text views it keeps font padding, and it has no
 * back-key hook.
 */
package customview.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.mellenex.tvfplay.R;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class AvenirRegularEditText extends AppCompatEditText {

    public AvenirRegularEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        Typeface tf;
        // This is set in code after super, so white wins over any textColor given in the layout
        // XML.
        setTextColor(Color.WHITE);
        if (DeviceInfo2.getLanguage(context).equals("hi"))
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Regular.ttf", context);
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(tf);
        // The tint goes through the AppCompat support API, which lets it colour the background on
        // API levels before 21 as well.
        setSupportBackgroundTintList(getResources().getColorStateList(R.color.bg_edittext));
    }

    public AvenirRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirRegularEditText(Context context) {
        super(context);
        setCustomFont(context);
    }
}
