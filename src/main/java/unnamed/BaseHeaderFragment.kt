/*
 * Sizes a collapsing header to the screen once the fragment's view exists. onAttach stores the
 * context, and adjustHeaderLayout later casts it to Activity. Subclasses supply each view by its
 * ViewIds id through findLocalView. On Lollipop and later, the custom toolbar is extended under a
 * transparent status bar. The banner and top view then get a 16:9 height from the screen width,
 * and the tab details block is pushed down by that height.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.mellenex.tvfplay.CastSessionHelper
import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds

abstract class BaseHeaderFragment : BaseFragment2() {

    protected lateinit var mContext: Context

    /**
     * Each id used in adjustHeaderLayout must resolve, and the result is cast unchecked to
     * Toolbar, FrameLayout or LinearLayout, so a wrong view type throws ClassCastException.
     */
    abstract fun findLocalView(viewId: Int): View

    @Override
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must be set before onViewCreated, since adjustHeaderLayout reads it and casts it to
        // Activity for the window and display.
        mContext = context
        CastSessionHelper.getInstance()
    }

    @Override
    override fun onResume() {
        CastSessionHelper.getInstance()
        super.onResume()
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adjustHeaderLayout()
    }

    private fun adjustHeaderLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val flParams = (findLocalView(ViewIds.customToolbar) as Toolbar).layoutParams as FrameLayout.LayoutParams
            val rectangle = Rect()
            val window = (mContext as Activity).window!!
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            // The top of the visible display frame is taken as the status bar height. Before the
            // decor view is laid out it reads 0, so the system status bar dimension is used instead.
            val statusBarResId = mContext.resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = if (rectangle.top > 0) rectangle.top
                else if (statusBarResId > 0) mContext.resources.getDimensionPixelSize(statusBarResId) else 0
            // The toolbar grows by the status bar height and the padding below shifts its content
            // down by the same amount, e.g. 168 px plus 72 px gives 240 px with a 72 px top inset.
            flParams.height = flParams.height + statusBarHeight
            (findLocalView(ViewIds.customToolbar) as Toolbar).setPadding(0, statusBarHeight, 0, 0)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ColorResolver.getColor(mContext, R.color.transperent)
        }

        val metrics = DisplayMetrics()
        (mContext as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        val flParams = (findLocalView(ViewIds.flHeaderBanner) as FrameLayout).layoutParams as FrameLayout.LayoutParams
        val rllParams = findLocalView(ViewIds.topView).layoutParams as RelativeLayout.LayoutParams

        val screenWidth = metrics.widthPixels
        // Dividing before multiplying truncates: a 1080 px width gives 1080 / 16 = 67, then 67 * 9
        // = 603 px rather than 607.5.
        flParams.height = (screenWidth / 16) * 9
        rllParams.height = (screenWidth / 16) * 9


        (findLocalView(ViewIds.flHeaderBanner) as FrameLayout).layoutParams = flParams
        findLocalView(ViewIds.topView).layoutParams = rllParams

        val channelDetailParams = (findLocalView(ViewIds.llTabChannelDetails) as LinearLayout).layoutParams as CollapsingToolbarLayout.LayoutParams
        // Reuses the banner height so the tab details begin directly below the 16:9 banner.
        channelDetailParams.topMargin = flParams.height

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
