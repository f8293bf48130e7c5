/*
 * A FrameLayout overlay of video player controls. It inflates its layout for an anchor ViewGroup,
 * adds itself to that anchor when shown and removes itself when hidden, and forwards user actions
 * to a ControllerListener. A private Handler runs two message loops: message 1 fades out and
 * detaches the overlay after a timeout, and message 2 refreshes the seek bar and time labels about
 * once per playback second. The seek bar works on a 0–1000 scale that is converted to milliseconds
 * through the listener's duration. Dragging it can show a storyboard thumbnail cropped from a
 * sprite sheet loaded with Glide. setAnchorView must come first, because most setters look up
 * child views that exist only after that inflation.
 */
package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.mediarouter.app.MediaRouteButton

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mellenex.tvfplay.R
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.mellenex.videoplayer.model.VideoScrubbingMetaInfo
import com.mellenex.videoplayer.utils.DimensionUtils
import com.mellenex.videoplayer.utils.SimpleAnimatorListener
import com.mellenex.videoplayer.utils.VideoScreenType

import java.lang.ref.WeakReference
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

/**
 * Acts as its own click listener for the rotate, playlist and popup-close buttons, and as the seek
 * bar's change listener; the other buttons get lambdas in bindControls.
 */
class PlayerControlsView constructor(context: Context) : FrameLayout(context), View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Read directly by ControlsHandler; while null, most callbacks and the handler loops do
     * nothing.
     */
    internal var controllerListener: ControllerListener? = null
    private var anchorView: ViewGroup? = null
    private var timeBuilder: StringBuilder? = null
    private var timeFormatter: Formatter? = null
    /**
     * Set only by setTimeOffset. While hasTimeOffset is true, seeks add offsetStart and the scrub
     * preview is turned off.
     */
    private var offsetStart: Int = 0
    private var offsetEnd: Int = 0
    private var hasTimeOffset: Boolean = false
    /**
     * Set by showControls and showGeoRestricted, cleared by removeFromAnchor and resetState.
     * reattachToAnchor re-adds the view but leaves this false, and animateSeekIcon relies on that.
     */
    private var attached: Boolean = false
    private var storyboardId: String? = null
    private var storyboardBaseUrl: String? = null
    private var scrubInfo: VideoScrubbingMetaInfo? = null
    /**
     * elapsedRealtime of the last accepted forward or rewind tap. Seek taps within 500 ms and
     * play/pause taps within 320 ms of it are ignored.
     */
    private var lastScrubTime = 0L
    /**
     * Screen-edge x values of the rewind and forward buttons, captured in updatePlayPauseState and
     * compared with tap positions in handleSeekTap.
     */
    private var rewindBoundary = 0f
    private var forwardBoundary = 0f
    private var finished: Boolean = false
    private var errorState: Boolean = false
    /**
     * While true, updateTimeUi returns without touching the bar, so the periodic refresh does not
     * overwrite a drag in progress.
     */
    private var scrubbing: Boolean = false
    /**
     * Records whether playback was running when the More popup opened, so closing the popup
     * restarts playback only in that case.
     */
    private var resumeOnPopupClose = true
    private var controlsEnabled = true
    private var geoRestricted: Boolean = false
    private var videoEnded: Boolean = false
    private var qualityLabel: String? = null
    private var captionLanguage: String? = null
    private var screenType = VideoScreenType.SCREEN_LAYOUT_NORMAL
    /**
     * Holds the localized portrait or landscape string. Until updateRotateIcon or a layout method
     * sets it, the rotate and playlist clicks match neither branch.
     */
    private var orientationLabel = ""
    private var inflatedView: View? = null
    /**
     * Set to null by release, after which setFinish returns early and no loop can be rescheduled.
     */
    private var handler: Handler? = ControlsHandler(this)
    private var accentColor = ColorCompat.getColor(context, R.color.maccent)

    init { ColorCompat.getColor(context, R.color.light_gray); ColorCompat.getColor(context, R.color.georestriction) }
    
    private fun makeTransparent() { alpha = 0f }
    private fun fadeIn() { ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).apply { duration = 400L; start() } }
    private fun fadeOutWithListener(listener: Animator.AnimatorListener) { ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).apply { duration = 400L; addListener(listener); start() } }

    /**
     * No separator is added after baseUrl, so it is expected to end with one. For example, base
     * "B/", id "abc", 160x90 and index 3 give "B/storyboard/abc/160x90/3.jpg". The result is null
     * when either base or id is empty.
     */
    private fun buildStoryboardUrl(baseUrl: String, id: String, w: Int, h: Int, idx: Int): String? {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(id)) return null
        return "${baseUrl}storyboard/$id/${w}x${h}/$idx.jpg"
    }

    /**
     * Grows the icon to 1.8x while fading it to zero over 300 ms; resetIcon undoes this once the
     * listener finishes.
     */
    private fun buildScaleFadeAnimator(v: View): ViewPropertyAnimator {
        return v.animate().scaleX(1.8f).scaleY(1.8f).alpha(0f).setDuration(300L).setInterpolator(LinearInterpolator())
    }

    /**
     * Takes a buffered percentage and scales it to the bar's 1000 maximum; for example, 45 becomes
     * 450.
     */
    private fun updateSecondaryProgress(bar: SeekBar?, secondary: Int) {
        bar?.secondaryProgress = secondary * 10
    }

    /**
     * Acts only when detached and not in error. Removing first keeps the view from being added to
     * the anchor twice.
     */
    private fun reattachToAnchor() {
        if (errorState || anchorView == null || attached) return
        anchorView?.removeView(this)
        anchorView?.addView(this, LayoutParams(-1, -1, 80))
    }
    /**
     * Reads the real configuration orientation, not orientationLabel, then sets the label and the
     * expand or collapse icon to match.
     */
    private fun updateRotateIcon() {
        val o = context.resources.configuration.orientation
        if (o == Configuration.ORIENTATION_PORTRAIT) {
            orientationLabel = context.resources.getString(R.string.portrait)
            findViewById<AppCompatImageView>(ViewIds.btnRotateScreen)?.setImageResource(R.drawable.tvf_ic_expand)
        } else {
            orientationLabel = context.resources.getString(R.string.landscape)
            findViewById<AppCompatImageView>(ViewIds.btnRotateScreen)?.setImageResource(R.drawable.tvf_ic_collapse)
        }
    }
    /**
     * Cancels both handler loops and detaches, clearing the finished and error flags so the next
     * show starts clean.
     */
    private fun resetState() { handler?.removeMessages(1); handler?.removeMessages(2); anchorView?.removeView(this); attached = false; finished = false; errorState = false }
    private fun removeFromAnchor() { anchorView?.removeView(this); attached = false }
    /**
     * Notifies the listener before applying the landscape layout; exitLandscape does the reverse
     * order.
     */
    private fun enterLandscape() { controllerListener?.onEnterLandscape(); applyLandscapeLayout() }
    private fun exitLandscape() { applyPortraitLayout(); controllerListener?.onExitLandscape() }
    /**
     * Reached from handleSeekTap. It reattaches first so the seek icon animation has a parent to
     * draw in.
     */
    private fun seekForward() { reattachToAnchor(); animateSeekIcon(findViewById(ViewIds.btnForward)); controllerListener?.forward() }
    private fun seekBackward() { reattachToAnchor(); animateSeekIcon(findViewById(ViewIds.btnRewind)); controllerListener?.rewind() }
    /**
     * Returns the playback position so the handler can align its next tick to a whole second;
     * returns 0 while scrubbing or with no listener. Progress is pos*1000/dur: 30000 ms of 120000
     * ms gives 250. A duration of 0 leaves progress untouched instead of dividing by zero.
     */
    private fun updateTimeUi(): Long {
        if (scrubbing) { return 0L }
        val ctrl = controllerListener ?: return 0L
        val pos = ctrl.playbackPosition; val dur = ctrl.duration
        // During an ad, the time labels and thumb are hidden but progress still advances; buffered
        // progress and labels are not updated.
        if (ctrl.isPlayingAd) {
            endTime!!.visibility = View.INVISIBLE; currentTime!!.visibility = View.INVISIBLE
            // mutate() keeps the alpha change from reaching other bars that share the thumb
            // drawable.
            findViewById<SeekBar>(ViewIds.videoProgress).run { thumb.mutate().alpha = 0; if (dur > 0) { if (isEnabled.not()) isEnabled = true; progress = (pos * 1000L / dur).toInt() } }
        } else {
            endTime!!.visibility = View.VISIBLE; currentTime!!.visibility = View.VISIBLE
            findViewById<SeekBar>(ViewIds.videoProgress).run { thumb.mutate().alpha = 255; if (dur > 0) { if (isEnabled.not()) isEnabled = true; progress = (pos * 1000L / dur).toInt() } }
            val sec = ctrl.bufferedPercentage
            updateSecondaryProgress(findViewById(ViewIds.videoProgress), sec)
            endTime!!.text = formatTime(dur); currentTime!!.text = formatTime(pos)
        }
        return pos
    }
    /**
     * Attaches if needed, hides playback controls, the popup and the end card, and shows the
     * restriction panel with the toolbar. No hide timeout is scheduled here.
     */
    private fun showGeoRestricted() {
        if (anchorView != null && attached.not()) {
            anchorView?.addView(this, LayoutParams(-1, -1, 80)); attached = true
            try { fadeIn() } catch (_: Exception) {}
        }
        findViewById<AppCompatImageView>(ViewIds.btnBack)?.setImageResource(R.drawable.tvf_ic_back_arrow)
        DimensionUtils.applyGeoRestrictionTint(findViewById<ImageView>(ViewIds.btnMore), context)
        videoCompletedLayout!!.gone(); bottomControls!!.gone(); llPlayPauseControl!!.gone(); rlCaptionQualityMain!!.gone(); llGeoRestriction!!.visible(); toolbar!!.visible()
    }
    /**
     * The rotate and playlist branches depend on orientationLabel matching one of the two resource
     * strings exactly.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        if (v == btnRotateScreen) {
            when (orientationLabel) {
                context.resources.getString(R.string.portrait) -> enterLandscape()
                context.resources.getString(R.string.landscape) -> exitLandscape()
            }
        } else if (v == btnPlayList) {
            when (orientationLabel) {
                context.resources.getString(R.string.portrait) -> controllerListener?.onPlayListClick(false)
                context.resources.getString(R.string.landscape) -> controllerListener?.onPlayListClick(true)
            }
        } else if (v == findViewById<AppCompatImageView>(ViewIds.btnPopupClose)) {
            if (resumeOnPopupClose) controllerListener?.start()
            showPlayPauseWidget()
        }
    }
    /**
     * Binds again only when inflateControls has already set inflatedView; a plain XML inflation
     * with no anchor binds nothing.
     */
    override fun onFinishInflate() { super.onFinishInflate(); inflatedView?.let { bindControls(it) } }
    /**
     * Only user drags are handled. The position is duration*progress/1000, so progress 500 of a
     * 600000 ms video shows "05:00". offsetStart is not added here, unlike in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val ctrl = controllerListener ?: return
        if (fromUser) {
            val position = ctrl.duration * progress / 1000L
            if (findViewById<AppCompatTextView>(ViewIds.currentTime) != null) {
                currentTime!!.text = formatTime(position)
            }
            if (isScrubPreviewAvailable()) {
                setScrubbingVisibility(View.VISIBLE)
                updateScrubPreview(seekBar, position)
            } else {
                setScrubbingVisibility(View.INVISIBLE)
            }
        }
    }
    /**
     * showControls(-1) shows the overlay with no hide timeout for the length of the drag, and
     * scrubbing pauses the time refresh.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) { if (controllerListener == null) return; showControls(-1); scrubbing = true; handler?.removeMessages(1) }
    /**
     * Ignored after the video has ended. The target adds offsetStart when an offset is set:
     * duration 100000, progress 250 and offsetStart 5000 give 25000 + 5000 = 30000.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (controllerListener == null || seekBar == null) return
        if (videoEnded) return
        scrubbing = false; showControls(3000)
        with(controllerListener!!) {
            var newPosition = duration * seekBar!!.progress / 1000L
            if (hasTimeOffset) { newPosition += offsetStart }
            seekTo(newPosition)
        }
        findViewById<SeekBar>(ViewIds.videoProgress).progress = seekBar!!.progress
        // Removing any pending tick before sending a new one keeps two refresh loops from running
        // at once.
        handler?.removeMessages(2); handler?.sendEmptyMessage(2)
        // Restores the controls that hideControlsLayout hid while the preview was visible.
        if (isScrubPreviewAvailable()) showControlsLayout()
    }
    /**
     * Replaces any earlier children with a fresh inflation bound to this view's listeners.
     */
    fun setAnchorView(view: ViewGroup) {
        anchorView = view
        val params = LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        removeAllViews()
        addView(inflateControls(view), params)
    }
    /**
     * While the error flag is set, showControls returns at once and the tick loop stops at its
     * next message.
     */
    fun setError(error: Boolean) { errorState = error; findViewById<SeekBar>(ViewIds.videoProgress).isEnabled = errorState.not(); updatePlayPauseState() }
    /**
     * false restarts the tick loop; true stops it and pins the bar at its 1000 maximum. Does
     * nothing after release.
     */
    fun setFinish(finish: Boolean) { val h = handler ?: return; finished = finish; h.removeMessages(2); if (finished.not()) h.sendEmptyMessage(2) else findViewById<SeekBar>(ViewIds.videoProgress).progress = 1000; updatePlayPauseState() }
    fun setMediaRouteButtonVisibility(visible: Boolean)  { findViewById<MediaRouteButton>(ViewIds.mediaRouteButton)?.visibility = if (visible) View.VISIBLE else View.GONE }
    fun setUpListener(listener: ControllerListener?) { controllerListener = listener; updatePlayPauseState() }
    fun setVideoEnded(ended: Boolean) { videoEnded = ended }
    fun setVideoTitle(title: String?) { findViewById<AppCompatTextView>(ViewIds.videoTitle)?.text = title }
    /**
     * "Off" is shown as is, without changing llCaption. A language code is shown as its name in
     * that language, so "en" becomes "English". null gives an empty name.
     */
    fun setupCaptionName(language: String?) {
        captionLanguage = language
        if (language == "Off") {
            findViewById<AppCompatTextView>(ViewIds.txtCaption).text = String.format(context.getString(R.string.player_caption_n_s), language)
            return
        }
        findViewById<AppCompatTextView>(ViewIds.txtCaption).text = if (language != null) {
            findViewById<LinearLayout>(ViewIds.llCaption).visibility = View.VISIBLE
            val langName = Locale(language).run { getDisplayLanguage(this) }
            String.format(context.getString(R.string.player_caption_n_s), langName)
        } else {
            String.format(context.getString(R.string.player_caption_n_s), "")
        }
    }
    /**
     * Moves the seek bar between the time labels, as landscape does, hides the rotate and playlist
     * buttons, and shows the controls for 3 s.
     */
    fun setupLocalPlayerUi(videoScreen: VideoScreenType) {
        screenType = videoScreen
        findViewById<AppCompatImageView>(ViewIds.btnBack)?.setImageResource(R.drawable.tvf_ic_back_arrow)
        findViewById<AppCompatTextView>(ViewIds.videoTitle).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(ViewIds.btnPlayList)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(ViewIds.socialVideoTopContainer).visibility = View.GONE
        val progressLayout = findViewById<SeekBar>(ViewIds.videoProgress).layoutParams as RelativeLayout.LayoutParams
        progressLayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        progressLayout.addRule(RelativeLayout.START_OF, findViewById<AppCompatTextView>(ViewIds.endTime).id)
        progressLayout.addRule(RelativeLayout.END_OF, findViewById<AppCompatTextView>(ViewIds.currentTime).id)
        progressLayout.height = DimensionUtils.dpToPx(40f, context).toInt()
        progressLayout.marginStart = DimensionUtils.dpToPx(10f, context).toInt()
        progressLayout.marginEnd = DimensionUtils.dpToPx(10f, context).toInt()
        val endTimeLayout = findViewById<AppCompatTextView>(ViewIds.endTime).layoutParams as RelativeLayout.LayoutParams
        endTimeLayout.removeRule(RelativeLayout.START_OF)
        endTimeLayout.addRule(RelativeLayout.ALIGN_PARENT_END)
        endTimeLayout.marginEnd = DimensionUtils.dpToPx(16f, context).toInt()
        findViewById<ImageView>(ViewIds.btnRotateScreen)?.visibility = View.GONE
        showControls(3000)
    }
    /**
     * Only these exact track values get a label; any other value, including adaptive, shows Auto.
     * For example, 1000000 gives "480p".
     */
    fun setupVideoQuality(currentTrack: Int) {
        val qualityText = when(currentTrack) {
            300000 -> "240p"; 600000 -> "360p"; 1000000 -> "480p"; 1700000 -> "720p"; else -> "Auto"
        }
        qualityLabel = qualityText
        findViewById<AppCompatTextView>(ViewIds.txtQuality).text = String.format(context.getString(R.string.player_quality_n_s), qualityText)
    }

    private fun setScrubbingVisibility(visible: Int) {
        findViewById<RelativeLayout>(ViewIds.videoScrubbingLayout).visibility = visible
        findViewById<RelativeLayout>(ViewIds.videoScrubbingThumbnailLayout).visibility = visible
        findViewById<ImageView>(ViewIds.videoScrubbingThumbnail).visibility = visible
        findViewById<AppCompatTextView>(ViewIds.videoScrubbingTimeStamp).visibility = visible
    }

    /**
     * Uses INVISIBLE, not GONE, so the surrounding layout keeps its positions while the preview
     * toggles. The listener is told the preview is no longer shown.
     */
    private fun showControlsLayout() {
        toolbar?.visible(); llPlayPauseControl?.visible(); currentTime?.visible(); endTime?.visible(); btnRotateScreen?.visible()
        setScrubbingVisibility(View.INVISIBLE)
        controllerListener?.onScrubbingPreviewShown(false)
    }

    /**
     * Mirror of showControlsLayout: hides the regular controls, shows the preview views and
     * reports the preview as shown.
     */
    private fun hideControlsLayout() {
        toolbar?.invisible(); llPlayPauseControl?.invisible(); currentTime?.invisible(); endTime?.invisible(); btnRotateScreen?.invisible()
        setScrubbingVisibility(View.VISIBLE)
        controllerListener?.onScrubbingPreviewShown(true)
    }

    private fun collapseToAnchor() { removeFromAnchor() }

    /**
     * Used on replay. It reverts what showEndCard changed: the end card, the back icon in
     * portrait, and the dimmed More button.
     */
    private fun resetPlaybackUi() {
        videoEnded = false
        videoCompletedLayout?.gone()
        if (orientationLabel == context.resources.getString(R.string.portrait))
            btnBack?.setImageResource(R.drawable.tvf_ic_down_arrow)
        btnMore?.alpha = 1.0f; bottomControls?.visible(); llPlayPauseControl?.visible(); toolbar?.visible()
        showControls(3000)
    }

    /**
     * Requires storyboard id and base URL, no time offset, and no ad playing; controllerListener
     * must be non-null here.
     */
    private fun isScrubPreviewAvailable(): Boolean =
        storyboardId.isNullOrEmpty().not() && storyboardBaseUrl.isNullOrEmpty().not() && hasTimeOffset.not() && controllerListener!!.isPlayingAd.not()

    /**
     * State 1 applies the accent tint; any other value clears the filter.
     */
    fun setLikeActive(state: Int) {
        if (state == 1) btnLike?.setColorFilter(accentColor) else btnLike?.colorFilter = null
    }

    fun setWatchListActive(state: Int) {
        if (state == 1) btnWatchList?.setColorFilter(accentColor) else btnWatchList?.colorFilter = null
    }

    /**
     * Edits the existing layout params of inflated views in place; the !! lookups throw if
     * setAnchorView has not run.
     */
    fun applyLandscapeLayout() {
        orientationLabel = context.resources.getString(R.string.landscape)
        findViewById<View>(ViewIds.seekBgView).gone()
        videoTitle?.visible()
        btnRotateScreen?.setImageResource(R.drawable.tvf_ic_collapse)
        btnBack?.setImageResource(R.drawable.tvf_ic_back_arrow)
        // videoProgress: between currentTime and endTime
        val sbParams = videoProgress!!.layoutParams as RelativeLayout.LayoutParams
        sbParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        sbParams.addRule(RelativeLayout.START_OF, endTime!!.id)
        sbParams.addRule(RelativeLayout.END_OF, currentTime!!.id)
        sbParams.height = DimensionUtils.dpToPx(40f, context).toInt()
        sbParams.marginStart = DimensionUtils.dpToPx(10f, context).toInt()
        sbParams.marginEnd = DimensionUtils.dpToPx(10f, context).toInt()
        // bottomControls: landscape height 100dp
        val bcp = bottomControls!!.layoutParams as FrameLayout.LayoutParams
        bcp.height = DimensionUtils.dpToPx(100f, context).toInt()
        // flPlayPause margins for landscape
        val pxControl = flPlayPause!!.layoutParams as LinearLayout.LayoutParams
        pxControl.marginStart = DimensionUtils.dpToPx(95f, context).toInt()
        pxControl.marginEnd = DimensionUtils.dpToPx(95f, context).toInt()
        // scrubbing thumbnail height for landscape
        val sp = context.resources
        val stp = findViewById<RelativeLayout>(ViewIds.videoScrubbingLayout).layoutParams as FrameLayout.LayoutParams
        val sThumbLand = sp.getDimension(R.dimen.video_scrubbing_thumbnail_height_land).roundToInt()
        stp.height = sThumbLand
    }

    fun applyPortraitLayout() {
        orientationLabel = context.resources.getString(R.string.portrait)
        findViewById<View>(ViewIds.seekBgView).visible()
        videoTitle?.gone()
        btnRotateScreen?.setImageResource(R.drawable.tvf_ic_expand)
        // The back arrow is used when the video has ended or is geo-restricted, and the down arrow
        // otherwise, matching resetPlaybackUi.
        val canGoBack = if (videoEnded || geoRestricted) R.drawable.tvf_ic_back_arrow else R.drawable.tvf_ic_down_arrow
        btnBack?.setImageResource(canGoBack)
        // videoProgress: full width at bottom in portrait
        val sbParams = videoProgress!!.layoutParams as RelativeLayout.LayoutParams
        sbParams.removeRule(RelativeLayout.START_OF)
        sbParams.removeRule(RelativeLayout.END_OF)
        sbParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        sbParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        sbParams.marginStart = 0
        sbParams.marginEnd = 0
        sbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // bottomControls: portrait height 55dp
        val bcp = bottomControls!!.layoutParams as FrameLayout.LayoutParams
        bcp.height = DimensionUtils.dpToPx(55f, context).toInt()
        // flPlayPause margins for portrait
        val pxControl = flPlayPause!!.layoutParams as LinearLayout.LayoutParams
        pxControl.marginStart = DimensionUtils.dpToPx(15f, context).toInt()
        pxControl.marginEnd = DimensionUtils.dpToPx(15f, context).toInt()
        // scrubbing thumbnail height for portrait
        val sp = context.resources
        val stp = findViewById<RelativeLayout>(ViewIds.videoScrubbingLayout).layoutParams as FrameLayout.LayoutParams
        val sThumbPort = sp.getDimension(R.dimen.video_scrubbing_thumbnail_height_port).roundToInt()
        stp.height = sThumbPort
    }

    fun showToolbar() { findViewById<android.view.View>(ViewIds.toolbar)?.visibility = android.view.View.VISIBLE }

    /**
     * showControls schedules a 3 s hide; removing message 1 afterwards keeps the end card on
     * screen.
     */
    fun showEndCard() {
        showControls(3000)
        bottomControls?.gone(); llPlayPauseControl?.gone(); rlCaptionQualityMain?.gone(); videoCompletedLayout?.visible()
        btnBack?.setImageResource(R.drawable.tvf_ic_back_arrow); btnMore?.alpha = 0.5f
        toolbar?.visible(); handler?.removeMessages(1)
    }

    fun showPlayPauseWidget() {
        findViewById<FrameLayout>(ViewIds.playPauseWidget).visible()
        rlCaptionQualityMain?.gone(); showControls(3000)
    }

    /**
     * Boundaries are recaptured on every call, since x and width are valid only after layout.
     * During an ad, rewind and forward are hidden by alpha only, so they stay clickable.
     */
    fun updatePlayPauseState() {
        if (btnRewind != null && btnForward != null) {
            rewindBoundary = btnRewind!!.x + btnRewind!!.width
            forwardBoundary = btnForward!!.x + btnForward!!.width
        }
        controllerListener?.let {
            // Play/pause choice: finished shows play; otherwise playing shows pause and paused
            // shows play.
            if (it.isPlayingAd) { btnRewind?.alpha = 0f; btnForward?.alpha = 0f }
            else { btnRewind?.alpha = 1f; btnForward?.alpha = 1f }
        }
        if (inflatedView == null || btnPlay == null || btnPause == null) return
        val ctrl = controllerListener ?: return
        if (finished) { btnPause?.visible(View.INVISIBLE); btnPlay?.visible(View.VISIBLE) }
        else if (ctrl.isPlaying) { btnPause?.visible(View.VISIBLE); btnPlay?.visible(View.INVISIBLE) }
        else { btnPause?.visible(View.INVISIBLE); btnPlay?.visible(View.VISIBLE) }
    }

    /**
     * Also sets the bar maximum to 1000 and creates the time formatter that formatTime needs, so
     * it must run before any time is formatted.
     */
    private fun bindControls(view: View) {
        view.findViewById<AppCompatImageView>(ViewIds.btnLike)?.setOnClickListener { controllerListener?.onLikeClick() }
        view.findViewById<AppCompatImageView>(ViewIds.btnShare)?.setOnClickListener { controllerListener?.onShareClick() }
        view.findViewById<AppCompatImageView>(ViewIds.btnDownload)?.setOnClickListener { controllerListener?.onDownloadClick() }
        view.findViewById<AppCompatImageView>(ViewIds.btnWatchList)?.setOnClickListener { controllerListener?.onWatchListClick() }
        view.findViewById<AppCompatImageView>(ViewIds.btnWhatsApp)?.setOnClickListener { controllerListener?.onWhatsAppClick() }
        view.findViewById<AppCompatImageView>(ViewIds.btnRotateScreen)?.setOnClickListener(this); view.findViewById<AppCompatImageView>(ViewIds.btnPlayList)?.setOnClickListener(this)
        // Blocked when the video has ended, is geo-restricted, or controls are disabled. It stores
        // the playing state for popup close, cancels the hide timeout, pauses, and opens the
        // popup. Social buttons appear only in landscape on non-local screens.
        view.findViewById<AppCompatImageView>(ViewIds.btnMore)?.setOnClickListener {
            if (videoEnded || geoRestricted || controlsEnabled.not()) return@setOnClickListener
            controllerListener?.let { resumeOnPopupClose = it.isPlaying }
            handler?.removeMessages(1)
            if (controllerListener?.isPlaying == true) controllerListener?.pause()
            if (screenType != VideoScreenType.SCREEN_LAYOUT_LOCAL_PLAYER) {
                if (orientationLabel == resources.getString(R.string.landscape)) view.findViewById<LinearLayout>(ViewIds.socialVideoTopContainer).visibility = View.VISIBLE
                else view.findViewById<LinearLayout>(ViewIds.socialVideoTopContainer).visibility = View.GONE
            }
            view.findViewById<RelativeLayout>(ViewIds.rlCaptionQualityMain).visibility = View.VISIBLE
            view.findViewById<FrameLayout>(ViewIds.playPauseWidget).visibility = View.GONE
        }
        view.findViewById<AppCompatImageView>(ViewIds.btnPopupClose)?.setOnClickListener(this)
        // On normal screens in landscape, back collapses to portrait instead of leaving the
        // player.
        view.findViewById<AppCompatImageView>(ViewIds.btnBack)?.setOnClickListener {
            if (screenType == VideoScreenType.SCREEN_LAYOUT_LOCAL_PLAYER) controllerListener?.onBackClick()
            else if (orientationLabel == resources.getString(R.string.landscape)) exitLandscape()
            else controllerListener?.onBackClick()
        }
        view.findViewById<AppCompatTextView>(ViewIds.txtStartBrowsing)?.setOnClickListener { controllerListener?.onStartBrowsingClick() }
        view.findViewById<AppCompatImageView>(ViewIds.btnPlay)?.setOnClickListener(PlayClickListener(view))
        view.findViewById<AppCompatImageView>(ViewIds.btnPause)?.setOnClickListener(PauseClickListener(view))
        // The local player re-applies its own setup after the reset, because resetPlaybackUi does
        // not restore it.
        view.findViewById<LinearLayout>(ViewIds.btnReplay)?.setOnClickListener {
            controllerListener?.onReplayClick()
            if (screenType == VideoScreenType.SCREEN_LAYOUT_LOCAL_PLAYER) { resetPlaybackUi(); setupLocalPlayerUi(screenType) }
            else { resetPlaybackUi() }
        }
        view.findViewById<AppCompatImageView>(ViewIds.btnForward)?.setOnClickListener {
            // Forward and rewind share lastScrubTime, so a rewind tap within 500 ms of a forward
            // tap is also ignored.
            if (SystemClock.elapsedRealtime() - lastScrubTime < 500) return@setOnClickListener
            lastScrubTime = SystemClock.elapsedRealtime(); showControls(3000); animateSeekIcon(it); controllerListener?.forward()
        }
        view.findViewById<AppCompatImageView>(ViewIds.btnRewind)?.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastScrubTime < 500) return@setOnClickListener
            lastScrubTime = SystemClock.elapsedRealtime(); showControls(3000); animateSeekIcon(it); controllerListener?.rewind()
        }
        view.findViewById<LinearLayout>(ViewIds.llQuality)?.setOnClickListener { controllerListener?.onQualityClick(qualityLabel) }
        view.findViewById<LinearLayout>(ViewIds.llCaption)?.setOnClickListener { controllerListener?.onCaptionClick(captionLanguage) }
        view.findViewById<SeekBar>(ViewIds.videoProgress)?.setOnSeekBarChangeListener(this)
        // Returns false so the SeekBar still gets the event. The listener's horizontal drag is
        // turned off on down and back on on up.
        view.findViewById<SeekBar>(ViewIds.videoProgress)?.setOnTouchListener { _, e ->
            if (e.action == MotionEvent.ACTION_DOWN) { controllerListener?.setDragHorizontal(false); scrubbing = false }
            else if (e.action == MotionEvent.ACTION_UP) { controllerListener?.setDragHorizontal(true); scrubbing = true }
            false
        }
        view.findViewById<SeekBar>(ViewIds.videoProgress)?.max = 1000
        // The formatter writes into timeBuilder, which formatTime empties before each format.
        timeBuilder = StringBuilder(); timeFormatter = Formatter(timeBuilder, Locale.getDefault())
        CastButtonFactory.setUpMediaRouteButton(context, view.findViewById<MediaRouteButton>(ViewIds.mediaRouteButton))
        // Uses the same rule as setCastButtonVisibility: a cast state of 1 hides the button.
        if (CastContext.getSharedInstance(context) != null) { setMediaRouteButtonVisibility(CastContext.getSharedInstance(context).castState != 1) }
        updateRotateIcon()
    }
    /**
     * Undoes buildScaleFadeAnimator so the icon is normal size and opaque but invisible until
     * updatePlayPauseState shows it.
     */
    private fun resetIcon(v: View) { v.invisible(); v.alpha = 1.0f; v.scaleX = 1.0f; v.scaleY = 1.0f }
    fun clearCaption() { captionLanguage = ""; findViewById<LinearLayout>(ViewIds.llCaption).gone() }
    /**
     * Goes through a simulated close tap so the same resume-on-close logic runs.
     */
    fun dismissCaptionPopup() { if (findViewById<RelativeLayout>(ViewIds.rlCaptionQualityMain).visibility == View.VISIBLE) findViewById<AppCompatImageView>(ViewIds.btnPopupClose).callOnClick() }
    fun hideToolbar() { findViewById<android.view.View>(ViewIds.toolbar)?.visibility = android.view.View.GONE }
    /**
     * When the overlay was only re-added for the animation (attached still false and alpha 0),
     * every other control is hidden so just the icon shows; it is restored and detached again when
     * the animation ends. Otherwise the controls are shown with a fresh 3 s timeout.
     */
    @Synchronized private fun animateSeekIcon(icon: View) {
        var hideAfter = false
        if (attached.not() && alpha == 0f) {
            hideAfter = true
            bottomControls!!.invisible(); toolbar!!.invisible(); flPlayPause!!.invisible()
            btnRewind!!.invisible(); btnForward!!.invisible()
            alpha = 1.0f
        } else { showControls(3000) }
        // Forward tilts +20 degrees and rewind -20, around a pivot slightly below the icon's
        // centre.
        val degrees = if (icon.id == ViewIds.btnForward) 20f else -20f
        RotateAnimation(0f, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f).apply {
            duration = 300L; repeatMode = Animation.REVERSE; interpolator = OvershootInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(a: Animation) { icon.visibility = View.VISIBLE; if (attached.not()) { icon.alpha = 1f } }
                override fun onAnimationRepeat(a: Animation) {}
                override fun onAnimationEnd(a: Animation) {
                    icon.clearAnimation()
                    // Returns the overlay to transparent and detached, with all controls visible
                    // for the next real show.
                    if (hideAfter) { makeTransparent(); bottomControls?.visible(); toolbar?.visible(); flPlayPause?.visible(); btnRewind?.visible(); btnForward?.visible(); collapseToAnchor() }
                }
            })
            icon.startAnimation(this)
        }
    }
    fun showControlsWithTimeout(timeout: Int) { showControls(timeout) }
    fun isAttached(): Boolean = attached
    /**
     * Detaches when the fade ends or is cancelled, or at once if starting it throws. The listener
     * is told the controls are hidden right away, before the fade finishes.
     */
    fun fadeOutAndHide() { try { fadeOutWithListener(object : Animator.AnimatorListener { override fun onAnimationStart(a: Animator) {}; override fun onAnimationEnd(a: Animator) { removeFromAnchor() }; override fun onAnimationCancel(a: Animator) { removeFromAnchor() }; override fun onAnimationRepeat(a: Animator) {} }) } catch (_: Exception) { removeFromAnchor() }; controllerListener?.onControlsVisibilityChanged(false) }
    fun fadeOut() { fadeOutAndHide() }
    /**
     * For example, 3725000 ms is 3725 s, giving 1 h 2 min 5 s and "01:02:05", while 65000 ms gives
     * "01:05". Throws if bindControls has not run.
     */
    private fun formatTime(ms: Long): String {
        val total = ms.toInt() / 1000; val sec = total % 60; val min = total / 60 % 60; val hr = total / 3600
        timeBuilder!!.setLength(0)
        return if (hr > 0) timeFormatter!!.format("%02d:%02d:%02d", hr, min, sec).toString()
        else timeFormatter!!.format("%02d:%02d", min, sec).toString()
    }
    fun setCastButtonVisibility(castState: Int) {
        if (castState == 1) findViewById<MediaRouteButton>(ViewIds.mediaRouteButton)?.visibility = View.GONE
        else findViewById<MediaRouteButton>(ViewIds.mediaRouteButton)?.visibility = View.VISIBLE
    }
    fun setGeoRestrictionState(listener: ControllerListener?, message: String?) {
        controllerListener = listener; geoRestricted = true
        findViewById<AppCompatTextView>(ViewIds.txtGeoRestriction).text = message
        showGeoRestricted()
    }
    fun setQualityEnabled(enabled: Boolean) {
        val btn = findViewById<LinearLayout>(ViewIds.llQuality)
        btn.isEnabled = enabled; btn.isClickable = enabled; btn.alpha = if (enabled) 1.0f else 0.5f
    }
    private fun inflateControls(parent: ViewGroup): View {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.video_player_controllers, parent, false)
        inflatedView = v; bindControls(v); return v
    }
    /**
     * The end label shows the clip length offsetEnd - offsetStart, and onStopTrackingTouch adds
     * offsetStart to every seek target.
     */
    fun setTimeOffset(start: Int, end: Int) {
        hasTimeOffset = true
        offsetStart = start
        offsetEnd = end
        endTime?.text = DimensionUtils.formatTime(offsetEnd - offsetStart)
    }
    /**
     * Returns at once in error state. A timeout of -1 keeps the overlay up until something else
     * hides it; any other value schedules message 1 after that many milliseconds.
     */
    fun showControls(timeout: Int) {
        if (errorState) return
        if (anchorView != null && attached.not()) {
            anchorView?.removeView(this)
            anchorView?.addView(this, FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM))
            attached = true
            try { fadeIn() } catch (_: Exception) {}
        }
        updatePlayPauseState()
        handler?.let {
            it.removeMessages(1)
            if (timeout != -1) it.sendMessageDelayed(it.obtainMessage(1), timeout.toLong())
        }
    }
    /**
     * Sizes are applied only when both are positive; otherwise the widget keeps its current
     * params.
     */
    fun setPlayPauseSize(height: Int, width: Int) {
        if (findViewById<FrameLayout>(ViewIds.playPauseWidget) != null && findViewById<FrameLayout>(ViewIds.playPauseWidget).layoutParams != null) {
            val params = findViewById<FrameLayout>(ViewIds.playPauseWidget).layoutParams
            if (height > 0 && width > 0) { params.height = height; params.width = width }
        }
    }
    fun setScrubbingInfo(id: String?, info: VideoScrubbingMetaInfo?, baseUrl: String?) {
        storyboardId = id; scrubInfo = info; storyboardBaseUrl = baseUrl
    }
    fun setDownloadActive(active: Boolean) {
        if (active) btnDownload?.setColorFilter(accentColor) else btnDownload?.colorFilter = null
    }

    /**
     * Places the thumbnail so its centre follows the seek thumb, clamped to the track. Portrait
     * example: bar width 1000 with 20 px padding each side gives ready 960; at progress 500, xMost
     * is 480. With xLeast 48 and a half-thumbnail of 100, the lower bound is 148 and the upper is
     * 960-100-48 = 812, so xX is 480 and translationX is 380. At progress 50, xMost is 48, below
     * 148, so the thumbnail sits at 48.
     */
    private fun updateScrubPreview(bar: SeekBar?, newPosition: Long) {
        hideControlsLayout()
        if (bar == null) return
        try {
            val ready = (bar.width - bar.paddingLeft).toFloat() - bar.paddingRight
            var xMost = bar.progress.toFloat() / bar.max * ready
            var xLeast = DimensionUtils.dpToPx(16f, context)
            val thumbW = findViewById<ImageView>(ViewIds.videoScrubbingThumbnail).width / 2f
            var adjustedXMost = ready - thumbW
            val endInset: Float
            // In landscape the bar is offset inside its parent, so every bound shifts by bar.x and
            // no end inset is applied.
            if (orientationLabel == context.resources.getString(R.string.landscape)) {
                adjustedXMost += bar.x; xLeast = bar.x; xMost += bar.x; endInset = 0f
            } else {
                endInset = xLeast
            }
            // keep the thumbnail centre inside the track bounds
            var xX = xLeast + thumbW
            // Below the lower bound, xX keeps xLeast + thumbW. Otherwise it takes the upper bound,
            // unless xMost is within it.
            if (!(xMost < xX)) {
                xX = adjustedXMost - endInset
                if (!(xMost > xX)) xX = xMost
            }
            findViewById<RelativeLayout>(ViewIds.videoScrubbingThumbnailLayout).translationX = xX - thumbW
            findViewById<AppCompatTextView>(ViewIds.videoScrubbingTimeStamp).text = formatTime(newPosition)
            if (findViewById<RelativeLayout>(ViewIds.videoScrubbingThumbnailLayout).visibility != View.VISIBLE)
                findViewById<RelativeLayout>(ViewIds.videoScrubbingThumbnailLayout).visibility = View.VISIBLE
            loadScrubThumbnail(newPosition)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * One sprite sheet is requested per whole minute of position, and the result is cropped to the
     * cell for the exact time. Requires scrubInfo width and height.
     */
    private fun loadScrubThumbnail(positionMs: Long) {
        if (findViewById<ImageView>(ViewIds.videoScrubbingThumbnail) == null) return
        // Truncates to whole minutes; for example, 125000 ms gives sheet 2.
        val index = TimeUnit.MILLISECONDS.toMinutes(positionMs).toInt()
        val fullUrl = buildStoryboardUrl(storyboardBaseUrl!!, storyboardId!!, scrubInfo?.width!!, scrubInfo?.height!!, index)
        if (fullUrl != null) {
            Glide.with(context).asBitmap().apply {
                load(fullUrl)
                into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        findViewById<ImageView>(ViewIds.videoScrubbingThumbnail).setImageBitmap(cropThumbnail(positionMs, resource))
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
        }
    }

    /**
     * Example with total_duration 60, time_interval 5, 4 columns and 160x90 cells: position 125000
     * gives 125000 % 60000 = 5000, then cell 1, column 1, row 0, so the crop is at x 160, y 0. Any
     * exception returns the whole sheet.
     */
    private fun cropThumbnail(value: Long, bitmap: Bitmap): Bitmap {
        return try {
            val totalMs = scrubInfo?.total_duration!! * 1000
            val unitMs = scrubInfo?.time_interval!! * 1000
            val pos1 = ((value % totalMs) / unitMs).toInt()
            val column = pos1 % scrubInfo?.columns!!
            val row = pos1 / scrubInfo?.columns!!
            val w = scrubInfo?.width!!; val h = scrubInfo?.height!!
            val x = column * w; val y = row * h
            // Clamps so the crop rectangle stays inside the bitmap when the sheet is smaller than
            // the grid implies.
            val cropX = if (x + w > bitmap.width) bitmap.width - w else x
            val cropY = if (y + h > bitmap.height) bitmap.height - h else y
            Bitmap.createBitmap(bitmap, cropX, cropY, w, h)
        } catch (_: Exception) { bitmap }
    }

    /**
     * Detaches and drops the listener, handler, formatter and anchor. Afterwards showControls no
     * longer attaches and formatTime can no longer run.
     */
    fun release() {
        resetState()
        controllerListener = null
        handler = null
        timeBuilder = null
        timeFormatter = null
        anchorView = null
        System.gc()
    }

    /**
     * Disabling greys out More and makes it unclickable. Enabling only sets the flag that the More
     * handler checks.
     */
    fun setControlsEnabled(enabled: Boolean) {
        controlsEnabled = enabled
        if (!enabled) {
            DimensionUtils.applyGeoRestrictionTint(findViewById<ImageView>(ViewIds.btnMore), context)
            findViewById<ImageView>(ViewIds.btnMore)?.isClickable = false
        }
    }

    /**
     * Compares the tap's screen x with the boundaries captured in updatePlayPauseState; taps
     * between the two do nothing.
     */
    fun handleSeekTap(event: MotionEvent) {
        if (event.rawX <= rewindBoundary) seekBackward()
        else if (event.rawX >= forwardBoundary) seekForward()
    }

    /**
     * Manages the play and pause controls of the player
     */
 inner class PauseClickListener(private val root: View) : View.OnClickListener
 {

	// Acts only while playing. It shows play at once, animates pause away, and pauses when the
	// animation ends. Cancelling message 1 keeps the overlay up while paused. The 320 ms guard
	// shares lastScrubTime with the seek buttons.
	override fun onClick(button: View) {
	 // Ignore clicks that come within 320 ms of the last scrub
	 if (SystemClock.elapsedRealtime() - lastScrubTime < 320) return
	 if (controllerListener?.isPlaying() ?: throw NullPointerException()) {
		root.findViewById<AppCompatImageView>(ViewIds.btnPlay).visibility = View.VISIBLE
		val btnPause = root.findViewById<AppCompatImageView>(ViewIds.btnPause)
		buildScaleFadeAnimator(btnPause).setListener(PauseAnimationEnd()).start()

		// Remove any pending message 1
		handler!!.removeMessages(1)
	 }
	}

	/**
	 * Class triggered when the `pause`-animation ends
	 *
	 */

	 inner class PauseAnimationEnd : SimpleAnimatorListener() {

	 	/**
	 	 * Playback is paused only after the animation finishes, so the pause is delayed by about
	 	 * 300 ms.
	 	 */
	 	override fun onAnimationEnd(animation: Animator) {
			resetIcon(root.findViewById<AppCompatImageView>(ViewIds.btnPause))
			controllerListener?.pause()
	 	}
	}
 }


 /**
  * class responsible for play button click
  *
  */
 inner class PlayClickListener(private val root: View) : View.OnClickListener
 {

	// Acts only while not playing. It mirrors PauseClickListener and also restarts the 3 s hide
	// timeout.
	override fun onClick(button: View) {
	 // Ignore clicks that come within 320 ms of the last scrub
	 if (SystemClock.elapsedRealtime() - lastScrubTime < 320) return
	 if (!(controllerListener?.isPlaying() ?: throw NullPointerException())) {
		root.findViewById<AppCompatImageView>(ViewIds.btnPause).visibility = View.VISIBLE
		val btnPlay = root.findViewById<AppCompatImageView>(ViewIds.btnPlay)
		buildScaleFadeAnimator(btnPlay).setListener(PlayAnimationEnd()).start()

		// Remove any pending message 1
		handler!!.removeMessages(1)

		// Send message 1 again after 3 seconds
		handler!!.sendMessageDelayed(
			handler!!.obtainMessage(1),
			3000L
		)
	 }
	}

	/**
	 * Class triggered when the `play`-animation ends
	 *
	 */

	inner class PlayAnimationEnd : SimpleAnimatorListener() {

	 /**
	  * Playback starts only after the icon animation finishes.
	  */
	 override fun onAnimationEnd(animation: Animator) {
		resetIcon(root.findViewById<AppCompatImageView>(ViewIds.btnPlay))
		controllerListener?.start()
	 }
	}
 }

    /**
     * Created on the thread that constructs the view and runs on that thread's looper; both
     * message loops go through it.
     */
    private class ControlsHandler(owner: PlayerControlsView) : Handler() {
        /**
         * The weak reference means pending delayed messages do not keep a released view alive.
         */
        private val ownerRef = WeakReference(owner)
        override fun handleMessage(msg: Message) {
            val owner = ownerRef.get() ?: return
            if (owner.controllerListener == null) return
            when (msg.what) {
                1 -> owner.fadeOutAndHide()
                // The tick loop stops once finished or errorState is set; setFinish(false)
                // restarts it.
                2 -> if (owner.finished.not() && owner.errorState.not()) {
                    val next = owner.updateTimeUi()
                    // Aligns the next tick to the next whole second: position 12345 gives a delay
                    // of 655 ms. While scrubbing the position comes back as 0, so the delay is
                    // 1000 ms.
                    sendMessageDelayed(obtainMessage(2), 1000L - next % 1000L)
                }
            }
        }
    }

    /**
     * Each accessor looks up its view on every read, so it is null before inflation and always
     * reflects the current tree.
     */
    private val videoTitle: AppCompatTextView? get() = findViewById(ViewIds.videoTitle)
    private val btnBack: AppCompatImageView? get() = findViewById(ViewIds.btnBack)
    private val btnPlay: ImageView? get() = findViewById(ViewIds.btnPlay)
    private val btnPause: ImageView? get() = findViewById(ViewIds.btnPause)
    private val btnRewind: ImageView? get() = findViewById(ViewIds.btnRewind)
    private val btnForward: ImageView? get() = findViewById(ViewIds.btnForward)
    private val btnPlayList: AppCompatImageView? get() = findViewById(ViewIds.btnPlayList)
    private val btnRotateScreen: ImageView? get() = findViewById(ViewIds.btnRotateScreen)
    private val btnLike: ImageView? get() = findViewById(ViewIds.btnLike)
    private val btnWatchList: ImageView? get() = findViewById(ViewIds.btnWatchList)
    private val btnDownload: ImageView? get() = findViewById(ViewIds.btnDownload)
    private val btnMore: ImageView? get() = findViewById(ViewIds.btnMore)
    private val videoProgress: SeekBar? get() = findViewById(ViewIds.videoProgress)
    private val currentTime: AppCompatTextView? get() = findViewById(ViewIds.currentTime)
    private val endTime: AppCompatTextView? get() = findViewById(ViewIds.endTime)
    private val bottomControls: android.widget.RelativeLayout? get() = findViewById(ViewIds.bottomControls)
    private val flPlayPause: FrameLayout? get() = findViewById(ViewIds.flPlayPause)
    private val llPlayPauseControl: android.widget.LinearLayout? get() = findViewById(ViewIds.llPlayPauseControl)
    private val toolbar: Toolbar? get() = findViewById(ViewIds.toolbar)
    private val rlCaptionQualityMain: android.widget.RelativeLayout? get() = findViewById(ViewIds.rlCaptionQualityMain)
    private val videoCompletedLayout: android.widget.LinearLayout? get() = findViewById(ViewIds.videoCompletedLayout)
    private val llGeoRestriction: android.widget.LinearLayout? get() = findViewById(ViewIds.llGeoRestriction)

    /**
     * Takes an optional state so updatePlayPauseState can pass INVISIBLE through the same helper.
     */
    private fun View.visible(state: Int = View.VISIBLE) { visibility = state }
    private fun View.invisible() { visibility = View.INVISIBLE }
    private fun View.gone() { visibility = GONE }

    companion object
}
