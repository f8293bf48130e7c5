/*
 * Hosts a video player with an overlay of controls, inline ads, side-loaded WebVTT subtitles, clip
 * playback and pinch zoom. Callers build the view with the Builder, set sources, cookies, ad tag
 * and start times, then call loadClip or loadVideoWithSubtitles. Those calls run initializePlayer,
 * which builds the track selector and player, merges subtitle sources, wraps the result in an ads
 * source and picks the start position. Player state callbacks then drive the spinner, the controls
 * and a once-a-second ProgressHandler tick that reports progress and ends clips. The lifecycle
 * methods release and rebuild the player, carrying the saved window, position and play flag
 * across.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.mellenex.tvfplay.R
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.mellenex.videoplayer.model.VideoScrubbingMetaInfo
import com.mellenex.videoplayer.ui.AdsPlayerTouchView
import com.mellenex.videoplayer.ui.ScreenAspectLayout
import com.mellenex.videoplayer.utils.PlaybackStateCallback
import com.mellenex.videoplayer.utils.PlayerUtils
import com.mellenex.videoplayer.utils.ScreenOrientation
import com.mellenex.videoplayer.utils.DimensionUtils
import com.mellenex.videoplayer.utils.PinchZoomListener
import com.mellenex.videoplayer.utils.VideoScreenType
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import kotlin.math.roundToInt

/**
 * Acts as its own touch listener, controls callback, ad-overlay touch callback and playback
 * callback, so every UI and player event is routed back into the fields below.
 */
class PlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScreenAspectLayout(context, attrs, defStyleAttr),
    View.OnTouchListener, ControllerListener, AdsPlayerTouchView.AdTouchListener, PlaybackCallback {

    /**
     * Null until initializePlayer or loadVideo builds it, and set back to null by releasePlayer;
     * the player calls below use ?. and do nothing while it is null.
     */
    private var player: SimpleExoPlayer? = null
    private var adsManager: AdsManager? = null
    private var controls: PlayerControlsView? = null
    /**
     * The lifecycle methods only build or release a player while this is non-empty, so a view with
     * no source set never creates one.
     */
    private var videoUrl = ""
    /**
     * Used as the bitrate cap when the player is built, unless the video is offline, in which case
     * DEFAULT_MAX_BITRATE is used.
     */
    private var maxbitrate = DEFAULT_MAX_BITRATE
    private var maxRetry = 3
    private var trackSelector: DefaultTrackSelector? = null
    private var playerEventListener: VideoPlayerListener? = null
    /**
     * Written by savePlaybackState and read by initializePlayer; it starts at 0, so a start
     * position is normally present.
     */
    private var windowIndex = 0
    /**
     * Stays 0 until a release saves a position; while it is 0, initializePlayer picks the start
     * from the clip or source times instead.
     */
    private var contentPositionMs = 0L
    private var wasPlaying = false
    /**
     * Passed to setPlayWhenReady when the player is rebuilt, so a paused video stays paused after
     * a stop and start.
     */
    private var savedPlayWhenReady = true
    /**
     * Each key becomes the language of a WebVTT text format and each value is parsed as the Uri of
     * its subtitle file.
     */
    private var subtitles = HashMap<String, String>()
    private var defaultSubtitle = ""
    /**
     * Clip bounds in milliseconds; clip positions are reported relative to clipStartMs and the
     * clip ends once that relative position reaches clipDurationMs.
     */
    private var clipStartMs = 0
    private var clipDurationMs = 0
    /**
     * Counts progress ticks, one per second of playing content; it is reset when an ad completes
     * and compared with adBreakCount when an ad break is ready.
     */
    private var elapsedSeconds = 0
    private var adBreakCount = 0
    private var adTagUrl = ""
    private var sessionId = ""
    /**
     * Parsed as float seconds when the player is built; a null from setSourceTimes is stored as
     * "0".
     */
    private var sourceStartTime = "0"
    private var sourceEndTime = "0"
    private var pinchDetector: ScaleGestureDetector? = null
    private var isResizing = false
    private var isPinchZoomNeeded = false
    /**
     * Set only by loadVideo. It switches the view into a looping mode in which touches pass
     * through, the end handling is skipped and ready state shows the controls.
     */
    private var isLoaded = false
    private var isClipVideo = false
    private var isOffline = false
    private var isBuffering = false
    private var isEnded = false
    /**
     * Cleared on the first STATE_READY and never set again.
     */
    private var isPlayingPreroll = true
    private var isAdPlaying = false
    /**
     * Created in setupInflate during init, so it exists before any player is built.
     */
    private var progressHandler: ProgressHandler? = null
    private var imaAdsLoader: ImaAdsLoader? = null
    private var analyticsTracker: PlayerAnalyticsTracker? = null
    private var touchDetector: PinchZoomListener? = null
    val exoPlayerVersion = "2.11.1" + " Module : 1.1"

    /**
     * A single tap toggles the controls and a double tap hands the event to the controls' seek
     * handling; both return false and are ignored while the spinner shows.
     */
    private val gestureDetector: GestureDetector = GestureDetector(getContext(),
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val progress = findViewById<ProgressBar>(R.id.progressBarVideo)
                if (progress.visibility == View.VISIBLE) return false
                if (controls != null) {
                    // The spinner test is repeated here, and the branch also requires the tapped
                    // event to carry ACTION_DOWN.
                    if (progress.visibility != View.VISIBLE && MotionEvent.ACTION_DOWN == e.action) {
                        try {
                            if (!isEnded) {
                                if (controls!!.isAttached()) {
                                    // Visible controls fade out; otherwise the listener is told
                                    // they are shown and they hide again after 3000 ms.
                                    hideControlsIfNeeded()
                                } else {
                                    onControlsVisibilityChanged(true)
                                    controls?.showControls(3000)
                                }
                            }
                        } catch (exception: NullPointerException) {
                            // A NullPointerException from the controls is printed and the tap is
                            // dropped, so the gesture handler keeps running.
                            exception.printStackTrace()
                        }
                    }
                }
                return false
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (controls != null) {
                    val progress = findViewById<ProgressBar>(R.id.progressBarVideo)
                    // Double taps seek only while nothing is loading and playback has not ended.
                    if (progress.visibility != View.VISIBLE && !isEnded) {
                        controls!!.handleSeekTap(e)
                    }
                }
                return false
            }
        })

    init {
        setupInflate(context)
    }

    private fun isFullscreen(): Boolean {
        return mCurrentScreen == VideoScreenType.SCREEN_WINDOW_FULLSCREEN
    }

    /**
     * Reached from STATE_ENDED and from the clip-end tick. It sets isEnded, which blocks taps and
     * makes isPlaying false until the next STATE_READY clears it.
     */
    private fun handlePlaybackEnded() {
        isEnded = true
        // In the looping loadVideo mode the end card, the spinner change and the listener call are
        // all skipped.
        if (!isLoaded) {
            controls?.setFinish(true)
            controls?.setVideoEnded(true)
            controls?.showEndCard()
            if (wasPlaying) {
                hideControlsIfNeeded()
            }
            val progress = findViewById<ProgressBar>(R.id.progressBarVideo)
            progress.visibility = View.GONE
            playerEventListener?.onPlaybackEnded()
        }
    }

    private fun cancelProgressUpdates() {
        progressHandler?.removeMessages(PROGRESS_MESSAGE)
    }

    private fun releaseControls() {
        controls?.release()
        cancelProgressUpdates()
    }

    /**
     * The play flag, window and position are saved before release, so the next initializePlayer
     * resumes at the same spot; the pending tick is cancelled even when no player exists.
     */
    private fun releasePlayer() {
        player?.let {
            saveTrackParameters()
            savePlaybackState()
            it.release()
            player = null
            trackSelector = null
        }
        progressHandler?.removeMessages(PROGRESS_MESSAGE)
    }

    private fun saveTrackParameters() {
        trackSelector?.getParameters()
    }

    /**
     * Removing any pending tick first keeps a single tick chain alive; the first tick arrives
     * PROGRESS_INTERVAL_MS (1000 ms) later.
     */
    private fun scheduleProgressUpdate() {
        progressHandler?.let {
            it.removeMessages(PROGRESS_MESSAGE)
            it.sendMessageDelayed(Message.obtain(it, PROGRESS_MESSAGE), PROGRESS_INTERVAL_MS)
        }
    }

    private fun savePlaybackState() {
        player?.let {
            savedPlayWhenReady = it.playWhenReady
            windowIndex = it.currentWindowIndex
            // A negative content position is stored as 0, which initializePlayer then reads as no
            // saved position.
            contentPositionMs = it.contentPosition.toInt().coerceAtLeast(0).toLong()
        }
    }

    private fun resetResizeMode() {
        isResizing = false
        val aspectRatio = findViewById<AspectRatioFrameLayout>(R.id.contentFrame)
        // Mode 0 is AspectRatioFrameLayout's fit mode, which undoes any pinch zoom; isResizing is
        // cleared with it so zooming in is allowed again.
        aspectRatio.resizeMode = 0
    }

    private fun setIsPinchZoomNeeded(isNeeded: Boolean) {
        isPinchZoomNeeded = isNeeded
    }

    private fun setPlayerEventListener(listener: VideoPlayerListener?) {
        playerEventListener = listener
    }

    /**
     * Switches the controls to the landscape layout and marks the view fullscreen, which is the
     * only state in which pinch events reach the scale detector.
     */
    fun showControls() {
        controls?.applyLandscapeLayout()
        onEnterLandscape()
    }

    private fun setControlsVisibility(visible: Boolean) = Unit

    /**
     * Switches the controls to the portrait layout and leaves fullscreen, which also resets any
     * zoom.
     */
    fun hideControls() {
        controls?.applyPortraitLayout()
        onExitLandscape()
    }

    fun hideProgressAndControls() {
        val progress = findViewById<ProgressBar>(R.id.progressBarVideo)
        progress.visibility = View.GONE
        controls?.release()
    }

    /**
     * Hides the controls, resets the zoom and turns the text renderers back on for
     * picture-in-picture.
     */
    fun enterPipMode() {
        controls?.fadeOutAndHide()
        resetResizeMode()
        setLayoutInPipMode(true)
        setClosedCaptionEnabled(true)
    }

    fun onTapFromAd() {
        onControlsVisibilityChanged(true)
        // Passes -1 as the timeout instead of the 3000 ms used for content taps.
        controls?.showControls(-1)
    }

    fun showAdsInfo() {
        controls?.showToolbar()
    }

    fun onControlsFinish() {
        controls?.hideToolbar()
    }

    fun setLayoutInPipMode(isPip: Boolean) = Unit

    fun setupAdsUi(enabled: Boolean) = Unit

    private fun setupPinchToZoom(motionEvent: MotionEvent?) {
        // Pinch events count only in fullscreen, and only when pinchDetector was built, which
        // needs isPinchZoomNeeded to be set before initializePlayer runs.
        if (motionEvent != null && isFullscreen()) {
            pinchDetector?.onTouchEvent(motionEvent)
        }
    }

    private fun setScreenType(screenType: VideoScreenType) {
        mCurrentScreen = screenType
    }

    private fun restoreState(savedState: Bundle) = Unit

    private fun setVideoUri(uri: String) {
        videoUrl = uri
    }

    fun isBufferingNow(): Boolean {
        return isBuffering
    }

    fun isClipPlayback(): Boolean {
        return isClipVideo
    }

    fun onStop() {
        releaseControls()
    }

    fun onPauseApi() {
        // On SDK 23 and below the player is released on pause; on newer SDKs onStopApi does it.
        if (Util.SDK_INT <= 23) {
            if (videoUrl.isNotEmpty()) {
                releasePlayer()
            }
        }
    }

    fun onResumeApi() {
        // A missing player is rebuilt here on any SDK, so after a release in onPauseApi the player
        // comes back on resume.
        if (player == null) {
            videoUrl.takeIf { it.isNotEmpty() }?.let { initializePlayer() }
        }
        analyticsTracker?.start()
    }

    fun onStartApi() {
        // On newer SDKs the player is rebuilt at start, matching the release in onStopApi.
        if (Util.SDK_INT > 23 && player == null) {
            videoUrl.takeIf { it.isNotEmpty() }?.let { initializePlayer() }
        }
    }

    fun onStopApi() {
        if (Util.SDK_INT > 23 && videoUrl.isNotEmpty()) {
            releasePlayer()
        }
        analyticsTracker?.stop()
    }

    fun pauseAndHide() {
        pause()
    }

    /**
     * Flips play state from isPlaying, so an ended video counts as not playing and start() is
     * called.
     */
    fun togglePlayback() {
        if (!isPlaying()) {
            start()
        } else {
            pause()
        }
        controls?.updatePlayPauseState()
        controls?.showPlayPauseWidget()
    }

    /**
     * Returns clipDurationMs for clips and 0 while the duration is unknown. For example, a clip
     * loaded with start 30000 and end 90000 reports 60000 once the stream duration is known.
     */
    override fun getDuration(): Long {
        return player?.let {
            if (it.duration != -1L && it.duration != C.TIME_UNSET) {
                if (isClipVideo) clipDurationMs.toLong() else it.duration
            } else {
                0L
            }
        } ?: 0L
    }

    fun getPlayerHeight(): Int {
        return findViewById<AspectRatioFrameLayout>(R.id.videoAspectLayout)?.height ?: 0
    }

    fun getPlayerParams(): JSONObject {
        return analyticsTracker?.params() ?: JSONObject()
    }

    override fun isPlaying(): Boolean {
        // Reads playWhenReady rather than the playback state, so buffering with play requested
        // still counts as playing.
        return player?.playWhenReady == true && !isEnded
    }

    override fun isPlayingAd(): Boolean {
        return player?.isPlayingAd == true
    }

    /**
     * Returns false in loadVideo mode so touches pass through. Multi-finger touches go to the
     * scale detector when pinch zoom is enabled; every other touch is consumed by the gesture
     * detector.
     */
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        if (isLoaded) return false
        if (event.pointerCount > 1 && isPinchZoomNeeded) {
            setupPinchToZoom(event)
            return false
        }
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun pause() {
        player?.playWhenReady = false
    }

    /**
     * Jumps back 10 s, or to 0 when 10.5 s or less has played; for example 25000 ms becomes 15000
     * ms and 9000 ms becomes 0. Clips add clipStartMs back, and the listener gets the
     * clip-relative value.
     */
    override fun rewind() {
        val position = getPlaybackPosition()
        val seekTo = if (position > 10500) {
            position - 10000
        } else {
            0L
        }
        player?.let {
            it.seekTo(if (isClipVideo) seekTo + clipStartMs else seekTo)
            playerEventListener?.onRewind(seekTo)
        }
    }

    /**
     * Clips seek to the given time as passed in. Other videos are clamped to 0..getDuration(); for
     * example, 500000 with a 300000 ms duration seeks to 300000, and an unknown duration gives 0.
     */
    override fun seekTo(time: Long) {
        player?.let {
            if (isClipVideo) {
                it.seekTo(time)
            } else {
                val targetTime = if (it.duration != -1L) {
                    Math.min(Math.max(0L, time), getDuration())
                } else {
                    0L
                }
                it.seekTo(targetTime)
            }
        }
    }

    fun setBuffering(buffering: Boolean) {
        isBuffering = buffering
    }

    fun setClipVideo(isClip: Boolean) {
        isClipVideo = isClip
    }

    fun setClosedCaptionEnabled(enabled: Boolean) {
        // Does nothing before a player is built, because the track selector is still null.
        trackSelector?.let { setSubtitleRenderersDisabled(it, !enabled) }
    }

    fun setDefaultSubtitle(caption: String) {
        defaultSubtitle = caption
    }

    override fun setDragHorizontal(isDragging: Boolean) {
        playerEventListener?.setDragHorizontal(isDragging)
    }

    fun setMaxBitrate(bitrate: Int) {
        maxbitrate = bitrate
    }

    fun setMaxRetry(retry: Int) {
        maxRetry = retry
    }

    fun setMediaRouteButtonVisibility(castState: Boolean) {
        controls?.setMediaRouteButtonVisibility(castState)
    }

    fun setOfflineVideo(isOffline: Boolean) {
        this.isOffline = isOffline
    }

    fun setVideoTitle(title: String) {
        controls?.setVideoTitle(title)
    }

    private fun setupController(context: Context) {
        setupControls(context)
    }

    override fun start() {
        player?.playWhenReady = true
    }

    /**
     * Builds the progress handler first, then inflates the layout that supplies every view looked
     * up by id in this class.
     */
    private fun setupInflate(context: Context) {
        progressHandler = ProgressHandler(this)
        LayoutInflater.from(context).inflate(R.layout.layout_tvf_player_view, this)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupControls(context: Context) {
        // The controls are anchored to the video layout, and both they and the layout send touches
        // to onTouch.
        controls = PlayerControlsView(context).apply {
            setAnchorView(this@PlayerView.findViewById<AspectRatioFrameLayout>(R.id.videoAspectLayout))
            setOnTouchListener(this@PlayerView)
        }
        findViewById<AspectRatioFrameLayout>(R.id.videoAspectLayout).setOnTouchListener(this)
        // The local-player UI is set up only if the screen type was set before this runs, as
        // Builder.setScreen does when called first.
        if (mCurrentScreen == VideoScreenType.SCREEN_LAYOUT_LOCAL_PLAYER) {
            controls?.setupLocalPlayerUi(mCurrentScreen)
        }
        // Taps on the ad overlay come back through onTouched.
        findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame)
            .adPlayerTouchedInterface = this
    }

    override fun onLikeClick() {
        playerEventListener?.onLikeClick()
    }

    fun hideControlsIfNeeded() {
        // Skipped in loadVideo mode, where the controls stay as ready state left them.
        if (!isLoaded) {
            onControlsVisibilityChanged(false)
            controls?.fadeOutAndHide()
        }
    }

    override fun onShareClick() {
        playerEventListener?.onShareClick()
    }

    override fun onDownloadClick() {
        playerEventListener?.onDownloadClick()
    }

    override fun onWatchListClick() {
        playerEventListener?.onWatchlistClick()
    }

    private fun initializePlayer() {
        // One data source factory serves the content, every subtitle and the ad media, so cookies
        // or headers it applies reach all of them.
        val dataSourceFactory = PlayerUtils.createSourceFactory(
            context, this, videoUrl
        )
        var mediaSource: MediaSource = PlayerUtils.createMediaSource(
            videoUrl, dataSourceFactory, maxRetry, playerEventListener
        )

        trackSelector = PlayerUtils.createTrackSelector(context)
        // Offline playback is capped at DEFAULT_MAX_BITRATE (2000000) instead of the value from
        // setMaxBitrate.
        trackSelector!!.setParameters(
            PlayerUtils.buildBitrateParameters(trackSelector!!, if (isOffline) DEFAULT_MAX_BITRATE else maxbitrate)
        )

        player = SimpleExoPlayer.Builder(
            context,
            DefaultRenderersFactory(context)
        )
            .setLoadControl(DefaultLoadControl())
            .setTrackSelector(trackSelector!!)
            .build()

        controls?.setUpListener(this)
        controls?.setEnabled(true)
        player?.addListener(PlayerStateListener())
        player?.addVideoListener(VideoSizeListener())
        player?.addTextOutput(CueOutputListener())
        player?.setHandleWakeLock(true)
        player?.setHandleAudioBecomingNoisy(true)
        // Restores the play flag saved on the last release; it starts as true, so a first load
        // plays at once.
        player?.setPlayWhenReady(savedPlayWhenReady)
        player?.setVideoTextureView(findViewById(R.id.videoTextureView))

        // The tracker takes the current sessionId, so setSourceTimes must run before this to tag
        // the session.
        analyticsTracker = PlayerAnalyticsTracker(context, playerEventListener, player!!, sessionId)
        player!!.addAnalyticsListener(analyticsTracker!!)

        if (subtitles.isNotEmpty()) {
            val subtitleTextView = findViewById<SubtitleView>(R.id.subtitleView)
            subtitleTextView?.let {
                it.setApplyEmbeddedStyles(false)
                it.setStyle(PlayerUtils.createCaptionStyle(it.context))
            }

            // Side-load every subtitle as a WebVTT track next to the main source
            val subtitleMediaSources = subtitles.entries.map { entry ->
                val subtitleFormat = Format.createTextSampleFormat(
                    null, MimeTypes.TEXT_VTT, Format.NO_VALUE, entry.key
                )
                // A subtitle that fails to load is treated as the end of that text stream, so the
                // content keeps playing without it.
                SingleSampleMediaSource.Factory(dataSourceFactory)
                    .setTreatLoadErrorsAsEndOfStream(true)
                    .createMediaSource(Uri.parse(entry.value), subtitleFormat, C.TIME_UNSET)
            }.toTypedArray()
            // Every subtitle becomes one more track of a single merged source, so the track
            // selector can pick among them by language.
            mediaSource = MergingMediaSource(mediaSource, *subtitleMediaSources)
            // Sets the preferred text language to the default subtitle; an empty default passes an
            // empty string.
            applyCaptionTrack(defaultSubtitle)
            controls?.setupCaptionName(defaultSubtitle)
        } else {
            // With no subtitles the view is hidden and the caption control cleared, so captions
            // from an earlier load do not remain.
            findViewById<SubtitleView>(R.id.subtitleView)?.visibility = INVISIBLE
            controls?.clearCaption()
        }

        // True unless the saved window index is C.INDEX_UNSET; it also decides below whether
        // prepare resets the position.
        val haveStartPosition = windowIndex != C.INDEX_UNSET
        if (contentPositionMs == 0L) {
            if (haveStartPosition) {
                // Clips open at clipStartMs. Other videos open at sourceStartTime only when both
                // times are set and timeDifferenceSeconds for the pair exceeds 20; for example
                // "125.5" seeks to 125500 ms. Otherwise they open at 0.
                if (isClipVideo) {
                    player?.seekTo(windowIndex, clipStartMs.toLong())
                } else if (!DimensionUtils.isEmptyOrZero(sourceStartTime) && !DimensionUtils.isEmptyOrZero(sourceEndTime)) {
                    val comparison = DimensionUtils.timeDifferenceSeconds(sourceStartTime, sourceEndTime)
                    if (comparison > 20) {
                        player?.seekTo(windowIndex, (sourceStartTime.toFloat() * 1000).roundToInt().toLong())
                    } else {
                        player?.seekTo(windowIndex, 0L)
                    }
                } else {
                    player?.seekTo(windowIndex, 0L)
                }
            }
        } else {
            // A saved position takes priority over the clip and source times.
            player?.seekTo(windowIndex, contentPositionMs)
        }

        // A non-empty ad tag shows the ad overlay and rebuilds the ads loader; with no tag the
        // overlay is hidden.
        if (adTagUrl.isNotEmpty()) {
            findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame).visibility = View.VISIBLE
            val adsMediaSourceFactory = AdMediaSourceFactory(dataSourceFactory)
            imaAdsLoader?.let {
                // The old loader is detached from its player and released before a new one is
                // made, so each player has a single loader.
                it.setPlayer(null)
                it.release()
            }
            adsManager = null
            imaAdsLoader = PlayerUtils.createAdsLoader(context, adTagUrl)
            // When ads load, the manager is kept for AD_BREAK_READY and ALL_ADS_COMPLETED, set to
            // preload with a 10000 ms media timeout, and given handlers for events and errors.
            imaAdsLoader!!.adsLoader.addAdsLoadedListener { adsLoadedEvent ->
                adsManager = adsLoadedEvent.adsManager
                val renderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
                renderingSettings.setEnablePreloading(true)
                renderingSettings.setLoadVideoTimeout(10000)
                adsManager!!.addAdEventListener(AdEventHandler())
                adsManager!!.addAdErrorListener(AdEventHandler())
                adsManager!!.init(renderingSettings)
            }
            imaAdsLoader!!.setPlayer(player)
            // The content, with subtitles merged in, is wrapped so ad breaks play over it, using
            // the ad tag as both the request Uri and the ads id.
            mediaSource = AdsMediaSource(mediaSource, DataSpec(Uri.parse(adTagUrl)), adTagUrl, adsMediaSourceFactory, imaAdsLoader!!, PlayerAdViewProvider())
        } else {
            findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame).visibility = View.GONE
        }

        // The position is reset only when there is no start window, so the seek chosen above is
        // kept.
        player?.prepare(mediaSource, !haveStartPosition, false)
        val aspectRatioFrameLayout = findViewById<AspectRatioFrameLayout>(R.id.contentFrame)
        // The zoom callback records the zoom state in isResizing and tells the listener; canZoomIn
        // refuses a further zoom while zoomed until resetResizeMode clears it.
        touchDetector = PinchZoomListener(aspectRatioFrameLayout, object : PlaybackStateCallback {
            override fun setZoomed(zoomed: Boolean) {
                playerEventListener?.onZoomChanged(zoomed)
                isResizing = zoomed
            }

            override fun canZoomIn(): Boolean {
                return !isResizing
            }
        })
        if (isPinchZoomNeeded) {
            pinchDetector = ScaleGestureDetector(context, touchDetector!!)
        }
        // Starts the tracker only after the player is prepared and every listener is attached.
        analyticsTracker?.initialize()
    }

    /**
     * A lighter path than initializePlayer, with no track selector, subtitles, ads, analytics or
     * start-position logic; it loops every item and plays at once. Setting isLoaded also changes
     * how touch, ready and end events behave.
     */
    fun loadVideo(videoUrl: String, geoRestriction: String) {
        isLoaded = true
        this.videoUrl = videoUrl
        val dataSourceFactory = PlayerUtils.createSourceFactory(context, this, videoUrl)
        val mediaSource = PlayerUtils.createMediaSource(videoUrl, dataSourceFactory, maxRetry, playerEventListener)
        player = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context)).build()
        player?.repeatMode = Player.REPEAT_MODE_ALL
        controls?.setGeoRestrictionState(this, geoRestriction)
        controls?.setEnabled(true)
        player?.addListener(PlayerStateListener())
        player?.addVideoListener(VideoSizeListener())
        player?.setHandleWakeLock(true)
        player?.setPlayWhenReady(true)
        player?.setVideoTextureView(findViewById(R.id.videoTextureView))
        player?.prepare(mediaSource)
    }

    fun loadClip(videoUrl: String, cookieType: String, cookies: HashMap<String, String>?, startTime: Int, endTime: Int) {
        // Cookies go to SharedStore only for the "signed_cookie" type and a non-null map; any
        // other type keeps the stored values.
        if (cookieType == "signed_cookie" && cookies != null) {
            SharedStore.INSTANCE.setValues(cookies)
        }
        clipStartMs = startTime
        // Times are in milliseconds; start 30000 and end 90000 give a 60000 ms clip.
        clipDurationMs = endTime - startTime
        setVideoUri(videoUrl)
        initializePlayer()
        // The time offset goes to the controls after the player is built.
        controls?.setTimeOffset(startTime, endTime)
    }

    fun loadVideoWithSubtitles(
        videoUrl: String,
        subtitles: HashMap<String, String>,
        cookieType: String,
        cookies: HashMap<String, String>?,
        isOffline: Boolean = false
    ) {
        if (cookieType == "signed_cookie" && cookies != null) {
            SharedStore.INSTANCE.setValues(cookies)
        }
        this.isOffline = isOffline
        setVideoUri(videoUrl)
        // The map is replaced before initializePlayer so the merge step sees the new subtitles.
        this.subtitles = subtitles
        initializePlayer()
    }

    fun applyCookies(cookieType: String, cookies: HashMap<String, String>) {
        if (cookieType == "signed_cookie") {
            SharedStore.INSTANCE.setValues(cookies)
        }
    }

    fun setSourceTimes(start: String?, end: String?, videoTitle: String?, sessionId: String) {
        sourceStartTime = start ?: "0"
        sourceEndTime = end ?: "0"
        // sessionId is read only when the next player is built.
        this.sessionId = sessionId
        controls?.setVideoTitle(videoTitle)
    }

    fun setAdTag(
        placement1: String,
        placement2: String,
        userId: String,
        streamQuality: Int
    ) {
        // A non-empty tag turns on ads at the next initializePlayer; streamQuality becomes
        // adBreakCount for the AD_BREAK_READY check.
        adTagUrl = placement1
        adBreakCount = streamQuality
    }

    fun setScrubbingInfo(cookieExpiry: String, metaInfo: VideoScrubbingMetaInfo, cookieDomain: String) {
        controls?.setScrubbingInfo(cookieExpiry, metaInfo, cookieDomain)
    }

    fun setTrackOffsets(contentType: Int, displayType: Int) {
        controls?.setPlayPauseSize(contentType, displayType)
    }

    /**
     * Taps on the ad overlay toggle the controls with a 3000 ms timeout; they are ignored while
     * the spinner shows or after the end.
     */
    override fun onTouched(touchedCenter: Boolean) {
        val progress = findViewById<ProgressBar>(R.id.progressBarVideo)
        if (progress.visibility == View.VISIBLE) return
        if (!isEnded) {
            if (controls != null) {
                if (controls!!.isAttached()) {
                    controls!!.fadeOutAndHide()
                } else {
                    controls!!.showControlsWithTimeout(3000)
                }
            }
        }
    }

    override fun onUnauthorized(responseCode: Int) {
        // The stream host refused a request (403): the listener fetches a fresh signed source.
        playerEventListener?.onUnauthorized(responseCode.toString())
    }

    override fun onCaptionClick(captionLanguage: String?) {
        playerEventListener?.onCaptionClick(captionLanguage)
    }

    override fun onPlayListClick(isLandscape: Boolean) {
        playerEventListener?.onPlaylistClick(isLandscape)
    }

    override fun onQualityClick(qualityLabel: String?) {
        // The listener gets the bitrate cap now in force (the label's number), 2 Mbps if none.
        playerEventListener?.onQualityClick(trackSelector?.parameters?.maxVideoBitrate ?: DEFAULT_MAX_BITRATE)
    }

    override fun onScrubbingPreviewShown(open: Boolean) {
        playerEventListener?.onScrubbingPreviewShown(open)
        val subtitleTextView = findViewById<SubtitleView>(R.id.subtitleView)
        // Subtitles are hidden while the scrub preview is open and shown again only when subtitles
        // were loaded.
        if (open) {
            subtitleTextView?.visibility = INVISIBLE
        } else if (subtitles.isNotEmpty()) {
            subtitleTextView?.visibility = VISIBLE
        } else {
            subtitleTextView?.visibility = INVISIBLE
        }
    }

    override fun onControlsVisibilityChanged(isVisible: Boolean) {
        playerEventListener?.onControlsVisibility(isVisible)
    }

    override fun onWhatsAppClick() {
        playerEventListener?.onWhatsAppClick()
    }

    override fun onStartBrowsingClick() {
        playerEventListener?.onStartBrowsingClick()
    }

    override fun onBackClick() {
        playerEventListener?.onBackClick()
    }

    override fun onReplayClick() {
        // Seeks to position 0 and restarts playback; it does nothing when no player exists.
        player?.let {
            it.playWhenReady = true
            it.seekTo(0L)
            playerEventListener?.onReplayClick()
        }
    }

    override fun getPlaybackPosition(): Long {
        // Clip positions are relative to clipStartMs; for example, 45000 ms with a 30000 ms start
        // reports 15000. An unknown duration gives 0.
        return player?.let {
            if (it.duration != -1L) {
                if (isClipVideo) it.currentPosition - clipStartMs else it.currentPosition
            } else {
                0L
            }
        } ?: 0L
    }

    override fun getBufferedPercentage(): Int {
        return player?.bufferedPercentage ?: 0
    }

    /**
     * Jumps ahead 10 s unless that would land within 10.5 s of the end, in which case it jumps to
     * the end. With duration 120000, 20000 becomes 30000 and 115000 becomes 120000.
     */
    override fun forward() {
        val position = getPlaybackPosition()
        var seekTo = getDuration()
        if (position < seekTo - 10500) {
            seekTo = 10000 + position
        }
        player?.let {
            // Clips add clipStartMs back; the listener gets the clip-relative target.
            it.seekTo(if (isClipVideo) seekTo + clipStartMs else seekTo)
            playerEventListener?.onForward(seekTo)
        }
    }

    private fun applyCaptionTrack(captionName: String?) {
        // The selector builds language parameters from the caption name, and a null name is passed
        // as an empty string.
        trackSelector?.let { selector ->
            selector.setParameters(PlayerUtils.buildLanguageParameters(selector, captionName ?: ""))
        }
    }

    private fun setSubtitleRenderersDisabled(selector: DefaultTrackSelector, isDisabled: Boolean) {
        // Before tracks are mapped there are no renderers to scan, so nothing changes. Each text
        // renderer is toggled and its overrides cleared, with one setParameters call per renderer.
        val mappedInfo = selector.currentMappedTrackInfo
        val subtitleRendererIndex = (0 until (mappedInfo?.rendererCount ?: 0))
            .filter { player?.getRendererType(it) == C.TRACK_TYPE_TEXT }

        subtitleRendererIndex.forEach { index ->
            selector.setParameters(
                selector.buildUponParameters()
                    .setRendererDisabled(index, isDisabled)
                    .clearSelectionOverrides(index)
                    .build()
            )
        }
    }

    /**
     * Marking the screen fullscreen is what lets pinch events reach the scale detector.
     */
    override fun onEnterLandscape() {
        controls?.dismissCaptionPopup()
        mCurrentScreen = VideoScreenType.SCREEN_WINDOW_FULLSCREEN
        playerEventListener?.onOrientationChanged(ScreenOrientation.HORIZONTAL)
    }

    override fun onExitLandscape() {
        // Leaving fullscreen resets the zoom first, since pinching no longer works here.
        resetResizeMode()
        controls?.dismissCaptionPopup()
        mCurrentScreen = VideoScreenType.SCREEN_LAYOUT_NORMAL
        playerEventListener?.onOrientationChanged(ScreenOrientation.VERTICAL)
    }

    fun setCaption(caption: String) {
        // "Off" turns off every text renderer; any other value turns them on and selects that
        // language. The trackSelector!! calls throw if no player has been built.
        if (caption == "Off") {
            setSubtitleRenderersDisabled(trackSelector!!, true)
        } else {
            setSubtitleRenderersDisabled(trackSelector!!, false)
            applyCaptionTrack(caption)
        }
        controls?.setupCaptionName(caption)
        controls?.showPlayPauseWidget()
    }

    fun setLikeActive(state: Int) {
        controls?.setLikeActive(state)
    }

    fun setWatchListActive(state: Int) {
        controls?.setWatchListActive(state)
    }

    fun applyVideoQuality(bitrate: Int) {
        // Caps the video bitrate on the live selector and shows the new cap in the controls.
        trackSelector?.let { selector ->
            selector.setParameters(PlayerUtils.buildBitrateParameters(selector, bitrate))
        }
        controls?.setupVideoQuality(bitrate)
        controls?.showPlayPauseWidget()
    }

    fun setSubtitleVisible(isVisible: Boolean) {
        val subtitleTextView = findViewById<SubtitleView>(R.id.subtitleView)
        // Shows subtitles only when asked to and when subtitles were loaded.
        subtitleTextView?.visibility = if (isVisible && subtitles.isNotEmpty()) VISIBLE else INVISIBLE
    }

    fun setDownloadActive(active: Boolean) {
        controls?.setDownloadActive(active)
    }

    fun setQualityEnabled(enabled: Boolean) {
        controls?.setQualityEnabled(enabled)
    }

    fun setControlsEnabled(enabled: Boolean) {
        controls?.setControlsEnabled(enabled)
    }

    fun setCastButtonVisibility(visibility: Int) {
        controls?.setCastButtonVisibility(visibility)
    }

    fun showControlsOnce() {
        // Leaves fullscreen and applies the portrait layout.
        onExitLandscape()
        controls?.applyPortraitLayout()
    }

    /**
     * Builds the view at construction, and each setter changes it in place. Call setScreen before
     * setupController so local-player setup sees the screen type, and setPinchZoomNeeded before a
     * load so the scale detector is built.
     */
    class Builder(context: Context) {
        private val playerView: PlayerView = PlayerView(context)

        fun setScreen(screenType: VideoScreenType): Builder {
            playerView.setScreenType(screenType)
            return this
        }

        fun setControlsVisibility(visible: Boolean): Builder {
            playerView.setControlsVisibility(visible)
            return this
        }

        fun setPinchZoomNeeded(isNeeded: Boolean): Builder {
            playerView.setIsPinchZoomNeeded(isNeeded)
            return this
        }

        fun setupController(context: Context): Builder {
            playerView.setupController(context)
            return this
        }

        fun setPlayerListener(listener: VideoPlayerListener): Builder {
            playerView.setPlayerEventListener(listener)
            return this
        }

        fun restoreState(savedState: Bundle): Builder {
            playerView.restoreState(savedState)
            return this
        }

        fun build(): PlayerView = playerView
    }

    inner class PlayerAdViewProvider : AdViewProvider {
        /**
         * Gives the ad overlay frame to the ads loader; checkStateNotNull throws
         * IllegalStateException if the layout lacks it.
         */
        override fun getAdViewGroup(): ViewGroup {
            return Assertions.checkStateNotNull(
                findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame),
                "ad_overlay must be present for ad playback"
            )
        }

        override fun getAdOverlayInfos(): List<AdOverlayInfo> {
            // No extra overlay views are reported.
            return ArrayList<AdOverlayInfo>()
        }
    }

    /**
     * One instance is registered for events and another for errors; both update isAdPlaying, the
     * overlay and the listener of this view.
     */
    inner class AdEventHandler : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
        override fun onAdError(adErrorEvent: AdErrorEvent?) {
            // Any ad error hides the overlay so content is visible again; the listener gets "code
            // : message".
            findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame).visibility = View.GONE
            adErrorEvent?.let {
                val errorMessage = "${it.error.errorCodeNumber} : ${it.error.message}"
                playerEventListener?.onAdError(errorMessage)
            }
        }

        override fun onAdEvent(adEvent: AdEvent?) {
            // A null event throws here.
            when (adEvent!!.type) {
                AdEvent.AdEventType.LOADED -> {
                    val ad = adEvent.ad
                    playerEventListener?.onAdLoaded(
                        ad.adPodInfo.podIndex, ad.creativeId, ad.adId, ad.adSystem
                    )
                }
                AdEvent.AdEventType.STARTED -> {
                    isAdPlaying = true
                    playerEventListener?.onAdStarted()
                }
                AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                    isAdPlaying = false
                    findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame).visibility = View.GONE
                    // Once every ad is done the manager is destroyed and cleared, so a later break
                    // needs a new load.
                    adsManager?.let {
                        it.destroy()
                        adsManager = null
                    }
                    playerEventListener?.onAdsCompleted()
                }
                AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                    findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame).visibility = View.GONE
                }
                AdEvent.AdEventType.PAUSED -> {
                    isAdPlaying = false
                    playerEventListener?.onAdPaused()
                }
                AdEvent.AdEventType.RESUMED -> {
                    isAdPlaying = true
                    playerEventListener?.onAdResumed()
                }
                AdEvent.AdEventType.SKIPPED -> {
                    isAdPlaying = false
                    findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame).visibility = View.GONE
                    playerEventListener?.onAdSkipped()
                }
                AdEvent.AdEventType.CLICKED -> playerEventListener?.onAdClicked()
                AdEvent.AdEventType.TAPPED -> playerEventListener?.onAdTapped()
                AdEvent.AdEventType.AD_BREAK_READY -> {
                    // The break is not started while the tick counter lies within 1..adBreakCount
                    if (elapsedSeconds in 1..adBreakCount) {
                        playerEventListener?.onAdBreakHeld()
                    } else {
                        // Outside that window the break starts at once. For example, with
                        // adBreakCount 5 a tick count of 3 holds the break, while 0 or 6 starts
                        // it.
                        adsManager!!.start()
                    }
                }
                AdEvent.AdEventType.LOG -> playerEventListener?.onAdLog(adEvent.adData.toString())
                AdEvent.AdEventType.COMPLETED -> {
                    isAdPlaying = false
                    // Resetting the tick counter makes the next AD_BREAK_READY check count seconds
                    // since this ad finished.
                    elapsedSeconds = 0
                    findViewById<AdsPlayerTouchView>(R.id.adOverlayFrame).visibility = View.GONE
                    playerEventListener?.onAdCompleted()
                }
                AdEvent.AdEventType.FIRST_QUARTILE -> playerEventListener?.onAdFirstQuartile()
                AdEvent.AdEventType.MIDPOINT -> playerEventListener?.onAdMidpoint()
                AdEvent.AdEventType.THIRD_QUARTILE -> playerEventListener?.onAdThirdQuartile()
                else -> Unit
            }
        }
    }

    /**
     * Delegates everything else to a progressive factory over the same data source, reports only
     * C.TYPE_OTHER, and builds ad media from the item's Uri; an item without playback properties
     * throws.
     */
    class AdMediaSourceFactory(private val dataSourceFactory: DataSource.Factory) :
        MediaSourceFactory by ProgressiveMediaSource.Factory(dataSourceFactory) {
        override fun getSupportedTypes(): IntArray = intArrayOf(C.TYPE_OTHER)

        override fun createMediaSource(mediaItem: MediaItem): MediaSource {
            return PlayerUtils.createProgressiveMediaSource(dataSourceFactory, mediaItem.playbackProperties!!.uri)
        }
    }

    inner class CueOutputListener : TextOutput {
        /**
         * Sends each cue batch to the subtitle view; nothing is drawn if the layout lacks it.
         */
        override fun onCues(cues: MutableList<Cue>) {
            findViewById<SubtitleView>(R.id.subtitleView)?.setCues(cues)
        }
    }

    inner class PlayerStateListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                // Ticks stop whenever the player goes idle or buffers, and restart only in READY
                // with play requested.
                Player.STATE_IDLE -> cancelProgressUpdates()
                Player.STATE_BUFFERING -> {
                    setBuffering(true)
                    controls?.setFinish(false)
                    // Shows the spinner, which also blocks taps until READY hides it.
                    findViewById<ProgressBar>(R.id.progressBarVideo).visibility = View.VISIBLE
                    cancelProgressUpdates()
                }
                Player.STATE_READY -> {
                    setBuffering(false)
                    if (playWhenReady) {
                        scheduleProgressUpdate()
                    } else {
                        cancelProgressUpdates()
                    }
                    // onFirstReady fires only on the first STATE_READY of this view.
                    if (isPlayingPreroll) {
                        isPlayingPreroll = false
                        playerEventListener?.onFirstReady()
                    }
                    // Ready state shows the controls with a -1 timeout in loadVideo mode;
                    // otherwise it shows the current bitrate cap in the quality control, 2000000
                    // if none is set.
                    if (isLoaded) {
                        controls?.showControls(-1)
                    } else {
                        val maxBitrate = trackSelector?.parameters?.maxVideoBitrate ?: DEFAULT_MAX_BITRATE
                        controls?.setupVideoQuality(maxBitrate)
                    }
                    // Clears any earlier end, so taps work again after a replay or seek.
                    isEnded = false
                    findViewById<ProgressBar>(R.id.progressBarVideo).visibility = View.GONE
                    controls?.setFinish(false)
                    if (wasPlaying) {
                        wasPlaying = false
                        controls?.setError(wasPlaying)
                        onTapFromAd()
                    }
                }
                Player.STATE_ENDED -> handlePlaybackEnded()
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // Forwards the error type, time and message with the exoPlayerVersion string.
            playerEventListener?.onPlaybackError(
                error.type, error.timestampMs, error.message, exoPlayerVersion
            )
        }
    }

    inner class VideoSizeListener : VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            // Scales width by the pixel aspect ratio; for example 1920x1080 at 1.0 gives about
            // 1.78. A zero size falls back to 1.
            val currentRatio = if (height == 0 || width == 0) {
                1f
            } else {
                width * pixelWidthHeightRatio / height
            }
            findViewById<AspectRatioFrameLayout>(R.id.contentFrame).setAspectRatio(currentRatio)
        }
    }

    /**
     * Holds the view through a WeakReference so a pending tick does not keep it alive. The
     * no-argument Handler binds to the Looper of the thread that creates the view.
     */
    private class ProgressHandler(view: PlayerView) : Handler() {
        private val playerRef = WeakReference(view)

        override fun handleMessage(msg: Message) {
            playerRef.get()?.let { player ->
                if (msg.what == PROGRESS_MESSAGE) {
                    // Every tick reports a fixed 1L, then the range for non-clip videos.
                    player.playerEventListener?.onDurationChanged(1L)
                    if (!player.isClipPlayback()) {
                        player.playerEventListener?.onRangeChanged(player.getPlaybackPosition(), player.getDuration())
                    }
                    player.elapsedSeconds++
                    if (player.isClipPlayback() && player.getPlaybackPosition().toInt() >= player.clipDurationMs) {
                        player.player?.stop()
                        player.handlePlaybackEnded()
                        return@let
                    }
                    // Reschedules itself every PROGRESS_INTERVAL_MS until a state change cancels
                    // it.
                    sendMessageDelayed(Message.obtain(this, PROGRESS_MESSAGE), PROGRESS_INTERVAL_MS)
                }
            }
        }
    }

    companion object {
        private const val PROGRESS_MESSAGE = 1001
        private const val PROGRESS_INTERVAL_MS = 1000L
        /**
         * In bits per second; it is the cap for offline video and the fallback shown when no cap
         * is set.
         */
        private const val DEFAULT_MAX_BITRATE = 2000000
    }
}
