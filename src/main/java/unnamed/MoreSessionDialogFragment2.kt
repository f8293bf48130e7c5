/*
 * Shows a small dimmed options dialog for one episode with like, share, watchlist and download
 * actions, and forwards each choice to a listener taken from the target fragment. Arguments built
 * by newInstance are read back in onCreateView, which also parses the video-file JSON into
 * videoFiles, so every field is filled before onActivityCreated sets labels, selected states and
 * visibility from them. The download area follows the tracker's status code for the episode, and
 * its buttons either call the listener or, for pause and resume, drive DownloadController
 * directly. Every click handler dismisses the dialog after acting, except cancel when no activity
 * is attached.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mellenex.tvfplay.R
import customview.font.AvenirRegularTextView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utilities.AppUtils
import videodownloadmanager.DownloadController
import videodownloadmanager.DownloadStatusProvider

class MoreSessionDialogFragment2: DialogFragment() {

    /**
     * read params from arguments in newInstance()
     */
    private var position = 0
    /**
     * 1 means the episode is already on the watchlist; any other value is shown as not added.
     */
    private var isAddedToWatchList = 0
    /**
     * 1 means liked; any other value is treated as not liked.
     */
    private var isLiked = 0
    /**
     * Filled by parseVideoFiles; when it stays empty, all download controls are hidden.
     */
    private var videoFiles: ArrayList<VideoSource> = ArrayList()

    private var categoryId: String? = ""
    private var seriesId: String? = ""
    private var seasonId: String? = ""
    private var episodeId: String? = ""
    private var name: String? = ""
    /**
     * JSON array text of video files, parsed into videoFiles rather than used directly.
     */
    private var encryptedVideoFiles: String? = ""
    private var isThirdParty: String? = ""

    /**
     * Set in onAttach and needed from onActivityCreated on, since the status lookup and every
     * click handler go through it.
     */
    private lateinit var mMoreDialogFragmentListener: MoreDialogFragmentListener


    companion object {

        /**
         * Packs every value into the arguments bundle so it survives fragment re-creation;
         * readArguments must use exactly the same keys, including the upper-case "NAME",
         * "IS_ADDED_TO_WATCH_LIST" and "IS_LIKED".
         */
        fun newInstance(
            position: Int,
            categoryId: String,
            seriesId: String,
            seasonId: String,
            episodeId: String,
            name: String,
            encryptedVideoFiles: String,
            isThirdParty: String,
            isAddedToWatchList: Int,
            isLiked: Int
        ): MoreSessionDialogFragment2 {
            val fragment = MoreSessionDialogFragment2()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putString("category_id", categoryId)
            bundle.putString("series_id", seriesId)
            bundle.putString("season_id", seasonId)
            bundle.putString("episode_id", episodeId)
            bundle.putString("NAME", name)
            bundle.putString("encrypted_video_files", encryptedVideoFiles)
            bundle.putString("is_third_party", isThirdParty)
            bundle.putInt("IS_ADDED_TO_WATCH_LIST", isAddedToWatchList)
            bundle.putInt("IS_LIKED", isLiked)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Copies each argument back into its field and then parses the video files; with no arguments
     * the fields keep their defaults and videoFiles stays empty.
     */
    private fun readArguments() {
        arguments?.let {
            position = it.getInt("position")
            categoryId = it.getString("category_id")
            seriesId = it.getString("series_id")
            seasonId = it.getString("season_id")
            episodeId = it.getString("episode_id")
            name = it.getString("NAME")
            encryptedVideoFiles = it.getString("encrypted_video_files")
            isThirdParty = it.getString("is_third_party")
            isAddedToWatchList = it.getInt("IS_ADDED_TO_WATCH_LIST")
            isLiked = it.getInt("IS_LIKED")

            /*
             * parse encrypted video files from arguments
             */
            parseVideoFiles()
        }
    }

    /**
     * Each array entry must be an object with an integer height, a string size holding a whole
     * byte count, and a string src; captions is optional and kept as its JSON text, else an empty
     * string. For example {"height":720,"size":"1048576","src":"a.mp4"} adds VideoSource(720,
     * AppUtils.formatFileSize(1048576), "a.mp4", "").
     */
    private fun parseVideoFiles() {
        try {
            // Starts from a fresh list so calling this again does not append duplicates.
            videoFiles = ArrayList()
            val data = JSONArray(encryptedVideoFiles!!)

            val size = data.length()

            for (i in 0 until size) {
                val file = data.get(i) as JSONObject
                val captions = if (file.has("captions")) {
                    file.optJSONArray("captions").toString()
                } else {
                    ""
                }
                val quality = file.getInt("height")
                val size1 = file.getString("size")
                val fileSize = AppUtils.formatFileSize(size1.toLong())
                val src = file.getString("src")

                videoFiles.add(VideoSource(quality, fileSize, src, captions))
            }
        } catch (e: JSONException) {
            // A JSONException stops the loop, so entries parsed before the bad one stay in
            // videoFiles.
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The selected state set here is what the like click handler later inverts.
        if (isLiked == 1) {
            val likeTextView = requireView().findViewById(R.id.txt_like) as AvenirRegularTextView
            setButtonState(likeTextView, getString(R.string.global_liked), true)
        } else {
            val likeTextView = requireView().findViewById(R.id.txt_like) as AvenirRegularTextView
            setButtonState(likeTextView, getString(R.string.global_like), false)
        }


        //watchlist Text - Watchlist_add_to_watchlist
        if (isAddedToWatchList == 1) {
            val addWatchlistTextView = requireView().findViewById(R.id.txt_add_to_watchlist) as AvenirRegularTextView
            setButtonState(addWatchlistTextView, getString(R.string.watchlist_remove_from_watchlist), true)
        } else {
            val addWatchlistTextView = requireView().findViewById(R.id.txt_add_to_watchlist) as AvenirRegularTextView
            setButtonState(addWatchlistTextView, getString(R.string.watchlist_add_to_watchlist), false)
        }



        //Download Text
        if (videoFiles.size > 0 && isThirdParty == "0") {

            // The tracker is reset before this episode's status is queried; the returned code
            // chooses which download controls are visible and how they are labelled.
            mMoreDialogFragmentListener.getTracker().reset()
            when (mMoreDialogFragmentListener.getTracker().getDownloadStatus(null, episodeId)) {
                // 912 hides the whole download area, including pause/resume and cancel.
                912 -> {
                    val mLayout = requireView().findViewById(R.id.ll_download) as LinearLayout
                    mLayout.visibility = View.GONE
                    val resume = requireView().findViewById(R.id.txt_resume_pause) as TextView
                    resume.visibility = View.GONE
                    val download = requireView().findViewById(R.id.txt_cancel) as TextView
                    download.visibility = View.GONE
                }
                // 900 hides the download row and pause/resume but leaves cancel with its layout
                // visibility.
                900 -> {
                    val mLayout = requireView().findViewById(R.id.ll_download) as LinearLayout
                    mLayout.visibility = View.GONE
                    val resume = requireView().findViewById(R.id.txt_resume_pause) as TextView
                    resume.visibility = View.GONE
                }
                // running: offer pause
                901 -> {
                    // Only the download row is hidden here; cancel keeps its layout visibility
                    // alongside the pause label.
                    val mLayout = requireView().findViewById(R.id.ll_download) as LinearLayout
                    mLayout.visibility = View.GONE
                    requireView().findViewById<AvenirRegularTextView>(R.id.txt_resume_pause).text =
                        getString(R.string.download_pause_download)
                    requireView().findViewById<AvenirRegularTextView>(R.id.txt_resume_pause)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_pause, 0, 0, 0)
                }
                // paused: offer resume
                902 -> {
                    val mLayout = requireView().findViewById(R.id.ll_download) as LinearLayout
                    mLayout.visibility = View.GONE
                    requireView().findViewById<AvenirRegularTextView>(R.id.txt_resume_pause).text =
                        getString(R.string.download_resume_download)
                    requireView().findViewById<AvenirRegularTextView>(R.id.txt_resume_pause)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dialog_download_resume, 0, 0, 0)
                }
                // downloaded: offer removal
                903 -> {
                    val resume = requireView().findViewById(R.id.txt_resume_pause) as TextView
                    resume.visibility = View.GONE
                    val download = requireView().findViewById(R.id.txt_cancel) as TextView
                    download.visibility = View.GONE
                    val mLayout = requireView().findViewById(R.id.ll_download) as LinearLayout
                    mLayout.visibility = View.VISIBLE
                    // Marked selected and tagged true, so a click on it asks for removal through
                    // onKeyValue instead of a new download.
                    val downloadTextView = requireView().findViewById(R.id.txt_download) as AvenirRegularTextView
                    setButtonState(
                        downloadTextView,
                        getString(R.string.download_remove_from_downloads),
                        true
                    )
                    val mDownloadTxt = requireView().findViewById(R.id.txt_download) as TextView
                    mDownloadTxt.tag = true
                }
                else -> {
                    // Any status not listed above shows only the download button, unselected and
                    // tagged false, so a click sends videoFiles to onItemsLoaded.
                    val resume = requireView().findViewById(R.id.txt_resume_pause) as TextView
                    resume.visibility = View.GONE
                    val download = requireView().findViewById(R.id.txt_cancel) as TextView
                    download.visibility = View.GONE
                    val mLayout = requireView().findViewById(R.id.ll_download) as LinearLayout
                    mLayout.visibility = View.VISIBLE
                    val downloadTextView = requireView().findViewById(R.id.txt_download) as AvenirRegularTextView
                    setButtonState(downloadTextView, getString(R.string.download_download), false)
                    val mDownloadTxt = requireView().findViewById(R.id.txt_download) as TextView
                    mDownloadTxt.tag = false
                }
            }
        } else {
            // With no parsed files, or with a third-party flag other than "0", every download
            // control is hidden.
            val resume = requireView().findViewById(R.id.txt_resume_pause) as TextView
            resume.visibility = View.GONE
            val download = requireView().findViewById(R.id.txt_cancel) as TextView
            download.visibility = View.GONE
            val mLayout = requireView().findViewById(R.id.ll_download) as LinearLayout
            mLayout.visibility = View.GONE
        }

        //Like Button Click
        requireView().findViewById<AvenirRegularTextView>(R.id.txt_like).setOnClickListener { view ->

            val isLike = !view.isSelected

            // isLike is the opposite of the current selected state, so an already liked episode
            // sends false.
            mMoreDialogFragmentListener.onPlaybackDetails(
                isLike,
                categoryId!!,
                seriesId!!,
                seasonId!!,
                episodeId!!,
                name!!,
                position
            )
            dismiss()
        }


        //Share Button Click
        requireView().findViewById<AvenirRegularTextView>(R.id.txt_share).setOnClickListener {


            // Share forwards only the list position.
            mMoreDialogFragmentListener.onProgress(position)
            dismiss()
        }


        //Add to WatchList Button Click
        requireView().findViewById<AvenirRegularTextView>(R.id.txt_add_to_watchlist).setOnClickListener { view ->

            val isAdd = !view.isSelected
            // isAdd is true when the episode is not yet on the watchlist, per the selected state
            // set above.
            mMoreDialogFragmentListener.onItemEvent(
                seasonId!!,
                episodeId!!,
                isAdd,
                position
            )
            dismiss()
        }


        //Download Button Click
        requireView().findViewById<AvenirRegularTextView>(R.id.txt_download).setOnClickListener { view ->

            val startDownload = view.tag as Boolean

            // The tag written in the status branch picks the action: true (status 903) passes the
            // episode id and name to onKeyValue, false passes all parsed sources to onItemsLoaded.
            if (startDownload) {
                mMoreDialogFragmentListener.onKeyValue(episodeId!!, name!!)
            } else {
                /*
                 * emit download event with the available video files
                 */
                mMoreDialogFragmentListener.onItemsLoaded(videoFiles, position)
            }
            dismiss()
        }

        //cancel Button Click
        requireView().findViewById<AvenirRegularTextView>(R.id.txt_cancel)
            .setOnClickListener {

                // While the fragment has no activity, the click does nothing and the dialog stays
                // open.
                if (activity != null) {
                    mMoreDialogFragmentListener.onScreenName(episodeId!!)
                    dismiss()
                }
            }

        //Pause & Resume Button Click
        requireView().findViewById<AvenirRegularTextView>(R.id.txt_resume_pause).setOnClickListener {
                // Pause or resume is decided inside triggerDownload from a fresh status lookup,
                // not from the tracker status used for the label.
                triggerDownload(episodeId!!)
                dismiss()
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The listener comes from targetFragment, not from the context, so the caller must set
            // a target fragment before showing the dialog; a failed cast is rethrown with a
            // clearer message.
            mMoreDialogFragmentListener = targetFragment as MoreDialogFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement MoreDialogFragmentListener")
        }

    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_more_session_fragment, null)

        val window = this.dialog!!.window
        dialog!!.setCanceledOnTouchOutside(true)
        // requestFeature has to run before the dialog's content is set, which is why it happens
        // here rather than in onStart.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // Arguments are read here so the fields and videoFiles are ready when onActivityCreated
        // runs.
        readArguments()

        return view
    }

    override fun onStart() {
        super.onStart()

        val window = this.dialog!!.window
        val wlp = window!!.attributes
        wlp.dimAmount = 0.7F
        // OR-ing keeps the window's existing flags while adding the 70 percent dim behind it.
        wlp.flags = wlp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Width is fixed at 260 dp converted to pixels; height follows the content.
        window.setLayout(AppUtils.dpToPx(activity!!, 260F).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * resourceId is the episode id and must parse as a Long. Status 901 pauses, 902 or 900
     * resumes, and any other status changes nothing, though commit is still called.
     */
    private fun triggerDownload(resourceId: String) {
        val status = DownloadStatusProvider.getInstance(activity).getDownloadStatus(resourceId.toLong())

        val download = DownloadController.getInstance(activity!!)

        // here is the code to pause the current download if in download state and resume if in paused state
        if (status == 901) {
            download.pause(resourceId.toLong(), "SEASON_PAGE")
        } else if (status == 902 || status == 900) {
            download.resume(resourceId.toLong(), "SEASON_PAGE")
        }

        download.commit()
    }


    /**
     * The selected state doubles as the toggle flag read by the like and watchlist click handlers.
     */
    private fun setButtonState(button: TextView, text: String, isSelected: Boolean) {
        button.text = text
        button.isSelected = isSelected
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
