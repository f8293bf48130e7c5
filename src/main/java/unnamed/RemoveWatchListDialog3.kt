/*
 * Confirms removing an episode from the watchlist. newInstance stores the season id, episode id
 * and list position. onActivityCreated sets fixed message and button texts through getCachedView
 * and wires the buttons: No only dismisses, and Yes passes the stored values, with false, to the
 * target fragment's onEventTracked and then dismisses. It reuses the remove-video layout and the
 * same cached-view lookup, which onDestroyView clears.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.mellenex.tvfplay.R
import com.mellenex.tvfplay.ViewIds

import customview.font.AvenirDemiTextView
import customview.font.AvenirRegularTextView

import utilities.AppUtils

class RemoveWatchListDialog3 : DialogFragment() {

    /**
     * Taken from the target fragment in onAttach and called only by the Yes button.
     */
    lateinit var callback: AnalyticsListener2

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            val seasonId = arguments!!.getString("season_id")
            val episodeId = arguments!!.getString("episode_id")
            // getInt gives 0 when no position was stored.
            val position = arguments!!.getInt("position")
            val messageTextView = getCachedView(ViewIds.message) as AvenirRegularTextView
            messageTextView.text = this.getString(R.string.global_remove_this_video_from_my_watchlist)

            val btnNo = getCachedView(ViewIds.btn_cancel) as AvenirDemiTextView
            btnNo.text = this.getString(R.string.global_no)
            // The cache returns the same view as btnNo, so the text and the click listener land on
            // one button.
            val cancelCtaButton = getCachedView(ViewIds.btn_cancel) as AvenirDemiTextView
            cancelCtaButton.setOnClickListener { dismiss() }

            val btnYes = getCachedView(ViewIds.btn_ok) as AvenirDemiTextView
            btnYes.text = this.getString(R.string.global_yes_remove)

            val confirmCtaButton = getCachedView(ViewIds.btn_ok) as AvenirDemiTextView
            confirmCtaButton.setOnClickListener {
                // Both ids are forced non-null here, so newInstance must have been given both; the
                // third argument is always false from this dialog.
                callback.onEventTracked(seasonId!!, episodeId!!, false, position)
                dismiss()
            }

        }
    }

    /**
     * Rejects a target fragment that is not an AnalyticsListener2 by rethrowing the cast failure
     * with the context in the message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            callback = targetFragment as AnalyticsListener2
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$context must implement RemoveWatchListDialogListener"
            )
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_remove_video, null)
        // The title feature must be requested before the dialog's content view is set after this
        // returns.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return root
    }

    /**
     * Dims the screen behind to 0.7 and sizes the window to 260dp wide with its height fitted to
     * the content.
     */
    override fun onStart() {
        super.onStart()
        dialog!!.window!!.apply {
            attributes.dimAmount = 0.7f
            attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            setLayout(AppUtils.dpToPx(activity!!, 260f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Get a view directly/cached
     */
    fun getCachedView(viewId: Int): View? {

        // Creates the map on first use; on a miss it searches the root view and returns null while
        // that view does not exist yet.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![viewId]
        if (view == null) {
            view = this.view
            if (view == null) {
                return null
            }

            view = view.findViewById(viewId)
            viewCache!!.put(viewId, view)
        }

        return view
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Clears cached views with the destroyed view so that a recreated view is searched anew.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View>? = null

    companion object {

        fun newInstance(
            seasonId: String?,
            episodeId: String?,
            position: Int
        ): RemoveWatchListDialog3 {
            val args = Bundle()
            args.putString("season_id", seasonId)
            args.putString("episode_id", episodeId)
            args.putInt("position", position)
            val fragment = RemoveWatchListDialog3()
            fragment.arguments = args
            return fragment
        }
    }

}
