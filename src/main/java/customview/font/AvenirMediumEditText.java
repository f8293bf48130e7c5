/*
 * An edit text with white text, a language-dependent regular font and a tinted background, which
 * can hand the keyboard's back key to a caller. setCustomFont runs in every constructor and also
 * stores the context that onKeyPreIme checks. A listener given through setOnBackPressListener gets
 * the back release before the input method or activity sees it.
 */
package customview.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.mellenex.tvfplay.R;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class AvenirMediumEditText extends AppCompatEditText {
    /**
     * This stays null until setOnBackPressListener is called, and while it is null, back key
     * events pass through untouched.
     */
    public OnBackPressListener backPressListener;
    Context context;

    public AvenirMediumEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back is acted on; the press falls through to the false return. A
        // context that is not an Activity, such as a wrapper, skips the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && this.context instanceof Activity) {
            if (this.backPressListener != null) { //as we want to handle back button ourself
                this.backPressListener.onBackPressed();
                // Returning true consumes the release, so neither the keyboard nor the activity
                // handles it as well.
                return true;
            }
        }

        return false;
    }

    public void setCustomFont(Context context) {
        this.context = context;
        Typeface tf;
        setTextColor(Color.WHITE);
        if (DeviceInfo2.getLanguage(context).equals("hi"))
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Regular.ttf", context);
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(tf);
        setSupportBackgroundTintList(getResources().getColorStateList(R.color.bg_edittext));
    }

    /**
     * Set a listener for back press event
     *
     * @param backPressListener listener for back press
     */
    public void setOnBackPressListener(OnBackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public AvenirMediumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirMediumEditText(Context context) {
        super(context);
        setCustomFont(context);
    }

    public interface OnBackPressListener {
        /**
         * Perform this function on back press of keyboard
         */
        public void onBackPressed();
    }
}
