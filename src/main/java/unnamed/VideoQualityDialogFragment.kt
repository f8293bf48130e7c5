/*
 * Shows a dialog listing video qualities, taken from the arguments bundle that newInstance builds,
 * and reports the one the user picks. onAttach resolves the listener from the target fragment,
 * otherwise from the host activity. onCreateView fills the list from the quality map's keys in
 * insertion order and checks the current one. A tap sends its position and label, then dismisses.
 * Because onDismiss also calls onDismissed, a selection produces both callbacks in that order.
 * onStart and onConfigurationChanged give the window a 260 dp width: full height and docked at the
 * end for fullscreen or landscape, otherwise centered and wrapping its content.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mellenex.tvfplay.R
import kotlin.jvm.JvmStatic
import utilities.AppUtils

class VideoQualityDialogFragment : DialogFragment() {

    private var listener: VideoQualityListener? = null
    private var listView: ListView? = null

    interface VideoQualityListener {
        fun onQualitySelected(position: Int, quality: String)

        fun onDismissed()
    }

    override fun onAttach(activity: Context) {

        super.onAttach(activity)

        try {
            // A null target fragment casts to null and falls through to the activity. A target
            // that is not a listener throws here and is rethrown with a clearer message.
            listener = targetFragment as VideoQualityListener?

            if (listener == null) {
                listener = activity as VideoQualityListener
            }
        } catch (e: ClassCastException) {
            throw ClassCastException(targetFragment.toString() + " must implement NewVideoQualityListener")
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (dialog == null || activity == null || dialog!!.window == null)
            return

        val width = AppUtils.dpToPx(activity, 260f).toInt()

        val params = dialog!!.window!!.attributes

        // Here the side is chosen by orientation, whereas onStart chooses it by the
        // IS_IN_FULLSCREEN argument.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            // If the device's screen is in landscape / horizontal mode
            params.gravity = Gravity.END

            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            // If the device's screen is in portrait / vertical mode
            params.gravity = Gravity.CENTER

            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(
                R.layout.dialog_change_video_quality, null)
        if (dialog != null) {
            dialog!!.setCanceledOnTouchOutside(true)
            dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        // Get the QualityMap
        if(arguments != null) {
            if(arguments!!.containsKey("video_sources")) {
                isCancelable = true
                // Only the keys are used in this file; the map's insertion order fixes the row
                // order and the positions passed to onQualitySelected.
                val qualityMap = arguments!!.getSerializable("video_sources") as LinkedHashMap<String, Int>
                val selectedQuality = arguments!!.getString("selected_quality")
                val qualityList = ArrayList(qualityMap.keys)
                // This is -1 when selected_quality is null or not one of the keys.
                val selectedPosition = qualityList.indexOf(selectedQuality)
                // Each row is a two-element array with an empty first slot and the quality label
                // second, which is why the click handler reads index 1.
                val adapter = QualityAdapter(activity, qualityList.map { arrayOf("", it) }, false)
                val cancelButton = rootView.findViewById<TextView>(R.id.btn_cancel)
                cancelButton.setOnClickListener { dismiss() }

                listView = rootView.findViewById<View>(R.id.listview) as ListView?
                listView?.adapter = adapter
                listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, v, position, id ->
                    checkItem(position)
                    if (listener != null) {
                        val q = adapter.getItem(position)!![1]
                        listener!!.onQualitySelected(position, q)
                    }
                    dismiss()
                }

                checkItem(selectedPosition)
            }
        }

        return rootView
    }

    /**
     * listView is assigned only in onCreateView when video_sources is present, so this must not be
     * called before that.
     */
    private fun checkItem(selectedPosition: Int) {
        listView!!.setItemChecked(selectedPosition, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (listener != null)
            listener!!.onDismissed()
    }


    override fun onStart() {
        super.onStart()
        if (dialog!!.window == null)
            return

        val params = dialog!!.window!!.attributes
        val width = AppUtils.dpToPx(activity, 260f).toInt()
        // Dims whatever lies behind the dialog to 70 percent.
        params.dimAmount = 0.7f
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND

        // Without arguments the dialog falls back to the centered, wrap-content layout. Without an
        // activity, no layout is applied at all.
        if (arguments == null || activity == null) {
            if (activity != null) {
                params.gravity = Gravity.CENTER
                dialog!!.window!!.setLayout(width,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return
        }

        // A missing IS_IN_FULLSCREEN key reads as false, which gives the centered layout.
        if (arguments!!.getBoolean("IS_IN_FULLSCREEN")) {
            params.gravity = Gravity.END
            dialog!!.window!!.setLayout(width,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            params.gravity = Gravity.CENTER
            dialog!!.window!!.setLayout(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object {

        /**
         * Create new instance of the Dialog.
         */
        @JvmStatic fun newInstance(videoSources: LinkedHashMap<String, Int>,
                                   selectedQuality: String?,
                                   isInFullscreen: Boolean): VideoQualityDialogFragment {

            val dialogFragment = VideoQualityDialogFragment()

            val args = Bundle()
            // These keys must match the ones read in onCreateView and onStart.
            args.putSerializable("video_sources", videoSources)
            args.putString("selected_quality", selectedQuality)
            args.putBoolean("IS_IN_FULLSCREEN", isInFullscreen)
            dialogFragment.arguments = args

            return dialogFragment
        }
    }
}
