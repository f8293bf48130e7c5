/*
 * Asks the user to confirm removing or cancelling a video download, with the wording driven by the
 * message argument. newInstance stores the episode id, name and message. onActivityCreated, which
 * runs once the view exists, fills views through getCachedView, reads the episode's stored
 * resolution from AnalyticsTracker and wires both buttons. Both buttons log a VIDEO_DOWNLOAD event
 * whose action is REMOVE when the message equals the remove-download string and CANCEL otherwise,
 * and only the confirm button then calls the target fragment's onRemoveConfirmed. The view cache
 * is emptied in onDestroyView so that a rebuilt view gets fresh lookups.
 */
package unnamed

import android.annotation.SuppressLint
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

class RemoveVideoDialog : DialogFragment() {

    /**
     * Set in onAttach from the target fragment and used only by the confirm button.
     */
    lateinit var callback: RemoveVideoDialogListener

    /**
     * Runs after onCreateView, so this.view is present and getCachedView can find the message and
     * button views; with no arguments, no text or listeners are set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            val videoId = arguments!!.getString("episode_id")
            val message = arguments!!.getString("message")
            val episode_name = arguments!!.getString("episode_name")

            val messageTextView = getCachedView(ViewIds.message) as AvenirRegularTextView
            messageTextView.text = message
            // The tracker is opened, queried and closed right away, and the resolution is captured
            // once and reused by both click events.
            val analyticsTracker = AnalyticsTracker(context)
            analyticsTracker.open()
            val res = analyticsTracker.getResolution(videoId)
            analyticsTracker.close()

            val cancelCtaButton = getCachedView(ViewIds.btn_cancel) as AvenirDemiTextView
            // Logging sits in a try so that a failure while building or sending the event only
            // prints a stack trace, and the dialog still dismisses.
            cancelCtaButton.setOnClickListener {
                try {
                    // A message equal to download_remove_download_message logs action REMOVE, and
                    // any other message, including null, logs CANCEL.
                    val action =
                        if (message == getString(R.string.download_remove_download_message)) {
                            "REMOVE"
                        } else {
                            "CANCEL"
                        }

                    Analytics.logEventDelegate(
                        activity,
                        "VIDEO_DOWNLOAD",
                        action,
                        videoId!! + "",
                        "EPISODE",
                        0,
                        "success",
                        "",
                        org.json.JSONObject()
                            .put("type", "cancel")
                            .put("episode_name", episode_name)
                            .put("source", "SERIES_PAGE")
                            .put("res", res)
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                this@RemoveVideoDialog.dismiss()
            }

            // The same message test picks the confirm label: yes-remove for the remove-download
            // message, yes-cancel for anything else.
            if (message == getString(R.string.download_remove_download_message)) {
                val confirmCtaButton = getCachedView(ViewIds.btn_ok) as AvenirDemiTextView
                confirmCtaButton.text = this.getText(R.string.global_yes_remove)
            } else {
                val confirmCtaButton = getCachedView(ViewIds.btn_ok) as AvenirDemiTextView
                confirmCtaButton.text = this.getText(R.string.global_yes_cancel)
            }

            val confirmCtaButton = getCachedView(ViewIds.btn_ok) as AvenirDemiTextView
            // Logs with type "ok", then hands the episode id to the callback before dismissing.
            confirmCtaButton.setOnClickListener {
                try {
                    val action =
                        if (message == getString(R.string.download_remove_download_message)) {
                            "REMOVE"
                        } else {
                            "CANCEL"
                        }
                    Analytics.logEventDelegate(
                        activity,
                        "VIDEO_DOWNLOAD",
                        action,
                        videoId,
                        "EPISODE",
                        0,
                        "success",
                        "",
                        org.json.JSONObject()
                            .put("type", "ok")
                            .put("episode_name", episode_name)
                            .put("source", "SERIES_PAGE")
                            .put("res", res)
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                callback.onRemoveConfirmed(videoId!!)
                this@RemoveVideoDialog.dismiss()
            }
        }
    }

    /**
     * Only the target fragment is accepted as the listener; if it does not implement
     * RemoveVideoDialogListener, the cast failure is rethrown with the context in the message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            callback = targetFragment as RemoveVideoDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$context must implement RemoveVideoDialogListener"
            )
        }

    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_remove_video, null)
        // The no-title feature must be requested before the dialog's content view is set, which
        // happens after this returns.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return root
    }

    /**
     * Done in onStart, when the dialog window exists: 0.7 dim behind, 260dp wide, height fitted to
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
     * Returns the cached view for an id, or finds it in the fragment's root view and caches it. It
     * returns null while no root view exists, and a lookup that finds nothing stores null, so the
     * next call searches again.
     */
    fun getCachedView(viewId: Int): View? {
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
     * Empties the cache along with the view so that lookups after recreation reach the new
     * hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View>? = null

    companion object {

        fun newInstance(
            videoId: String?,
            episodeName: String?,
            message: String?
        ): RemoveVideoDialog {
            val args = Bundle()
            args.putString("episode_id", videoId)
            args.putString("message", message)
            args.putString("episode_name", episodeName)
            val fragment = RemoveVideoDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
