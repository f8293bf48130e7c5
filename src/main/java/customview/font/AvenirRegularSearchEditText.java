/*
 * An edit text for search input that loads a regular-weight font by device language and can
 * forward the keyboard's back key to a listener. It sets no text colour or tint, so those come
 * from the layout or theme. setCustomFont runs in every constructor and stores the context that
 * onKeyPreIme checks before it calls the listener.
 */
package customview.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.DeviceInfo2;

import utilities.TypefaceCache;

public class AvenirRegularSearchEditText extends AppCompatEditText {
    public OnBackPressListener backPressListener;
    /**
     * This is assigned only in setCustomFont. If setCustomFont is called again with a different
     * context, the Activity check uses that one.
     */
    Context context;

    public AvenirRegularSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && this.context instanceof Activity) {
            if (this.backPressListener != null) { //as we want to handle back button ourself
                this.backPressListener.onBackPressed();
                return true;
            }
        }

        // This is reached for back presses, other keys, contexts that are not an Activity, and
        // when no listener is set. In each case the input method and activity handle the event as
        // usual.
        return false;
    }

    public void setCustomFont(Context context) {
        this.context = context;
        Typeface tf;
        if (DeviceInfo2.getLanguage(context).equals("hi"))
            tf = TypefaceCache.loadTypeface("fonts/NanoSansEnHi-Regular.ttf", context);
        else
            tf = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Regular.otf", context);
        setTypeface(tf);
    }

    /**
     * Set a listener for back press event
     *
     * @param backPressListener listener for back press
     */
    public void setOnBackPressListener(OnBackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public AvenirRegularSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public AvenirRegularSearchEditText(Context context) {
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
