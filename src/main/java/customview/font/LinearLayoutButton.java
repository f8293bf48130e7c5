/*
 * A linear layout that acts like a raised button by changing its elevation under the finger: 2dp
 * while pressed, and 8dp after release or cancel. Each constructor installs the touch listener
 * through setFunctionality. The listener never consumes events, so the layout's own click handling
 * still runs.
 */
package customview.font;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import utilities.AppUtils;

public class LinearLayoutButton extends LinearLayout {
    public LinearLayoutButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFunctionality(context);
    }

    public void setFunctionality(final Context context) {

        /**
         * Lowering the elevation while the layout is pressed and raising it again on release.
         */
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            @TargetApi(21)
            public boolean onTouch(View v, MotionEvent event) {
                // setElevation exists only from API 21, as @TargetApi(21) declares, so on earlier
                // releases this listener changes nothing.
                if (AppUtils.isLollipopOrLater()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setElevation(AppUtils.dpToPx(context, 2));
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Elevation stays at whatever the layout or style set until the first
                        // touch, and after that it rests at 8dp.
                        v.setElevation(AppUtils.dpToPx(context, 8));
                    }

                }
                return false;
            }
        });

    }

    public LinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFunctionality(context);
    }

    public LinearLayoutButton(Context context) {
        super(context);
        setFunctionality(context);
    }
}
