/*
 * Watches each touch's horizontal travel from its down event to its up event. On the last page a
 * leftward drag of more than a fifth of the width calls onSwipeOutAtEnd, and on the first page a
 * rightward drag of that size calls onSwipeOutAtStart. Normal paging always still runs through
 * super.
 */
package customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that tells its listener when the user swipes on past its first or last page.
 */
public class CustomViewPager extends ViewPager {

    /** Told of a swipe beyond the first page (onSwipeOutAtStart) or beyond the last (onSwipeOutAtEnd). */
    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener swipeOutListener;
    private float downX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        swipeOutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down position is also recorded here, because when a child view takes the down event,
        // onTouchEvent may not see it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && swipeOutListener != null) {
            PagerAdapter adapter = getAdapter();
            float dragged = event.getX() - downX;
            // A fifth of the current width: on a 1080 px wide pager the drag must exceed 216 px.
            float threshold = getWidth() / 5f;
            // A negative drag is leftward: on the last page, a down at x 900 and an up at x 600
            // gives -300, which is past -216 and reaches the end callback.
            if (adapter != null && getCurrentItem() == adapter.getCount() - 1 && dragged < -threshold) {
                swipeOutListener.onSwipeOutAtEnd();
            } else if (getCurrentItem() == 0 && dragged > threshold) {
                swipeOutListener.onSwipeOutAtStart();
            }
        }
        // The listener is told in addition to normal handling, not instead of it, so the pager
        // still settles its pages as usual.
        return super.onTouchEvent(event);
    }
}
