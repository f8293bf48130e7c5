/*
 * A FrameLayout that, except in fullscreen, tiny and local player modes, sizes itself and its
 * first child to a 16:9 box derived from the width it is offered. The mode is one field, written
 * by setMCurrentScreen and read by onMeasure.
 */
package com.mellenex.videoplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mellenex.videoplayer.utils.VideoScreenType;

public class ScreenAspectLayout extends FrameLayout {


    /**
     * Starts in normal layout mode, so a new view gets the 16:9 sizing.
     */
    private VideoScreenType currentScreen = VideoScreenType.SCREEN_LAYOUT_NORMAL;



    public final boolean supportsAspectRatio() {
        return true;
    }

    public ScreenAspectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final VideoScreenType getMCurrentScreen() {
        return currentScreen;
    }

    // Outside fullscreen, tiny and local player modes the layout is forced to a 16:9 aspect ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentScreen == VideoScreenType.SCREEN_WINDOW_FULLSCREEN || currentScreen == VideoScreenType.SCREEN_WINDOW_TINY || currentScreen == VideoScreenType.SCREEN_LAYOUT_LOCAL_PLAYER) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the size is read and the spec mode is ignored, so an UNSPECIFIED width of 0
            // gives a 0x0 box.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Integer division truncates: width 1080 gives 9720 / 16 = 607.
            int height = (width * 9) / 16;
            setMeasuredDimension(width, height);
            // Exact specs make the child fill the box whatever its own layout params say.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            View child = getChildAt(0);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Does not request a layout; the new mode applies on the next measure pass.
     */
    public final void setMCurrentScreen(VideoScreenType screenType) {
        currentScreen = screenType;
    }

}
