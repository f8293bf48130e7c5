/*
 * Lets the user pick one video quality from a list and reports the pick to the target fragment.
 * newInstance packs the sources and a caller's position into the arguments. onAttach takes the
 * target fragment as the listener, and onCreateView inflates a layout with no title.
 * onActivityCreated fills the list and wires the buttons, and onStart dims and sizes the window.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import com.mellenex.tvfplay.R
import kotlinx.android.synthetic.main.dialog_download_video_session_fragment.*
import utilities.AppUtils

class DownloadQualityDialog: androidx.fragment.app.DialogFragment() {

    /**
     * Index of the checked row. While it is null, OK shows a toast instead of reporting a pick.
     */
    private var selectedIndex : Int? = null
    private lateinit var listener: DownloadVideoDialogListener

    companion object {
        /**
         * The position is not used inside the dialog; it is only handed back to the listener along
         * with the pick.
         */
        fun newInstance(videoSources: ArrayList<VideoSource>, position : Int): DownloadQualityDialog {
            val fragment = DownloadQualityDialog()
            val args = Bundle()
            args.putParcelableArrayList("video_sources", videoSources)
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Keeps the list's checked row and selectedIndex in step.
     */
    private fun selectQuality(index : Int) {
        listview.setItemChecked(index, true)
        selectedIndex = index
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val videoSources = arguments!!.getParcelableArrayList<VideoSource>("video_sources")!!
        val position = arguments!!.getInt("position")

        var listvalues = ArrayList<Array<String>>()

        for (i in 0 until videoSources.size) {
            // Each row holds the label and the quality followed by " p", so 720 gives "720 p". A
            // null quality throws here.
            listvalues.add(arrayOf(videoSources[i].label(), videoSources[i].quality()!!.toString() + " p"))
        }

        isCancelable = true

        // Defaults to the second row when there are two or more sources, so three sources check
        // index 1.
        val checkPosition = if (videoSources.size >= 2) 1 else 0
        val adapter = QualityAdapter(activity, listvalues, true)
        listview.adapter = adapter
        // This lambda's position is the clicked row and shadows the position from the arguments.
        listview.setOnItemClickListener { _, _, position, _ ->
            selectQuality(position)
        }

        //Default selection
        selectQuality(checkPosition)

        btn_cancel.setOnClickListener {
            dismiss()
        }

        btn_ok.setOnClickListener {
            if (selectedIndex == null) {
                val toast = Toast.makeText(activity, R.string.download_select_video_quality, Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0,0)
                toast.show()
            } else {
                listener.onVideoQualitySelected(videoSources[selectedIndex!!], position, videoSources[selectedIndex!!].label())

                dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The target fragment must be set and must implement DownloadVideoDialogListener, or
            // attaching throws.
            listener = targetFragment as DownloadVideoDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement DownloadVideoDialogListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.dialog_download_video_session_fragment, null)

        dialog!!.setCanceledOnTouchOutside(true)
        // A window feature can only be requested before content is set, so this happens here
        // rather than in onStart.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        return view
    }

    override fun onStart() {
        super.onStart()

        val lp = dialog!!.window!!.attributes
        lp.dimAmount = 0.7f
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND

        // 260 dp wide, with height fitting the content and the background dimmed to 0.7.
        dialog!!.window!!.setLayout(AppUtils.dpToPx(activity!!, 260f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
