package customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * CustomViewPager (told when the user swipes on past its first or last page) whose page-settling
 * scroll can be slowed down by a factor.
 */
public class SwipeOutViewPager extends CustomViewPager {

    /** Told of a swipe beyond the first page (onSwipeOutAtStart) or beyond the last (onSwipeOutAtEnd). */
    public interface SwipeOutListener extends OnSwipeOutListener {
    }

    private ScaledScroller scroller;

    public SwipeOutViewPager(Context context) {
        super(context);
    }

    public SwipeOutViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Page scrolls take factor times as long as ViewPager's own; the scroller is swapped in the
     * first time.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            try {
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
                interpolatorField.setAccessible(true);
                scroller = new ScaledScroller(getContext(), (Interpolator) interpolatorField.get(null));
                scrollerField.set(this, scroller);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        scroller.factor = factor;
    }

    private static class ScaledScroller extends Scroller {
        double factor = 1;

        ScaledScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
