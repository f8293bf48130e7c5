/*
 * A ViewPager whose user paging can be switched off. While swipeLocked is true, touch
 * interception, touch handling and the horizontal-scroll check all return false without asking
 * ViewPager, so drags neither move pages nor get taken from child views; setCurrentItem is not
 * overridden.
 */
package utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean swipeLocked = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits while locked, so the pager never claims the gesture and children still
        // receive it.
        return !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onTouchEvent(ev);
    }

    //prevents horizontal scrolling while locked
    @Override
    public boolean canScrollHorizontally(int direction) {
        return !swipeLocked && super.canScrollHorizontally(direction);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    public boolean getSwipeLocked() {
        return swipeLocked;
    }
}
