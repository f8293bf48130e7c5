/*
 * Hosts a SimpleExoPlayer in an inflated layout and passes its events to optional listeners.
 * prepare builds a new, paused player for a URL and uses a cookie-based source factory for
 * signed_cookie sources. play, restart, stop and setVolume act on that player, and do nothing
 * while no player exists. The duration, position and playing getters return 0 or false in that
 * case. PlayerEventListener turns player states into buffer, start and completion callbacks, and
 * VideoSizeListener sets the frame's aspect ratio. ProgressRunnable polls the position from
 * setProgressListener until release, which also frees the player.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.video.VideoListener
import com.mellenex.tvfplay.R
import com.mellenex.videoplayer.ui.ScreenAspectLayout
import com.mellenex.videoplayer.utils.PlayerUtils

class VideoPlayerView : ScreenAspectLayout {
    private var progressListener: ProgressListener? = null
    private var startListener: StartListener? = null
    private var bufferListener : BufferListener? = null
    private var completionListener : CompletionListener? = null
    private var videoAddedListener: VideoAddedListener? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Set when buffering starts, so onBufferingEnded fires only for a READY state that follows
     * buffering.
     */
    private var buffering: Boolean = false
    /**
     * True from the end of prepare until release; stop leaves it set.
     */
    private var prepared: Boolean = false
    private var handler: Handler? = null
    private var progressRunnable : ProgressRunnable? = null

    /**
     * Read by prepare when it builds the media source, so a change applies only to the next
     * prepare.
     */
    private var maxRetry = 3



    /**
     * Embedded caption styles are ignored, so subtitles use PlayerUtils' caption style.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_tvf_simple_player_view,this)

        findViewById<SubtitleView>(R.id.subtitleView)?.run {
            setApplyEmbeddedStyles(false)
            setStyle(PlayerUtils.createCaptionStyle(context))
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun getDuration(): Long {
        // An unknown duration is reported as 0, as is the case with no player.
        return if (player == null || player!!.duration == C.TIME_UNSET) 0L else player!!.duration
    }

    /**
     * Reports playWhenReady, so it is true after play even while the player is buffering.
     */
    fun isPlaying(): Boolean {
        return player != null && player!!.playWhenReady
    }

    fun getCurrentPosition(): Long {
        return if (player == null || player!!.duration == -1L) 0L else player!!.currentPosition
    }

    fun play() {
        player?.playWhenReady = true
    }

    fun stop() {
        // Resetting drops the media and the position, so prepare is needed before playing again.
        player?.stop(true)
    }

    fun isPrepared(): Boolean {
        return prepared
    }

    fun setMaxRetry(retry : Int) {
        maxRetry = retry
    }

    fun setOnCompletionListener(listener : CompletionListener?) {
        completionListener = listener
    }

    fun setOnStartListener(listener : StartListener?) {
        startListener = listener
    }

    fun setOnVideoAddedListener(listener: VideoAddedListener?) {
        videoAddedListener = listener
    }

    /**
     * Cancels any earlier polling, then posts on the calling thread's looper. It reports once now
     * and then every 500 ms. A null listener keeps the polling going but reports nothing.
     */
    fun setProgressListener(progressListener: ProgressListener?) {
        this.progressListener = progressListener

        handler?.removeCallbacks(progressRunnable)
        handler = Handler()
        progressRunnable = ProgressRunnable()
        progressRunnable?.run()
    }

    fun setVideoBufferListener(listener: BufferListener?) {
        bufferListener = listener
    }

    fun setVolume(volume: Float) {
        player?.audioComponent?.run {
            setVolume(volume)
        }
    }

    /**
     * Stops polling and clears prepared. Progress reports resume only after another
     * setProgressListener call.
     */
    fun release() {
        player?.release()

        handler?.removeCallbacks(progressRunnable)

        progressRunnable = null
        handler = null
        prepared = false
    }

    fun restart() {
        player?.seekTo(0)
        player?.playWhenReady = true
    }

    fun prepare(url: String,
                extra: String,
                sourceType: String,
                cookies : HashMap<String, String>?) {
        // The cookies go into SharedStore before the factory is built. Other source types, or null
        // cookies, use the plain factory.
        val dataSourceFactory = if (sourceType == "signed_cookie" && cookies != null) {
            //Init Cookie Data
            SharedStore.INSTANCE.setValues(cookies)

            //Init Data Source Factory
            PlayerUtils.createSourceFactory(context, null, url)
        } else {
            PlayerUtils.createDataSourceFactory(context)
        }

        val mediaSource = PlayerUtils.createMediaSource(url, dataSourceFactory, maxRetry)
        val trackSelector = DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
        // The old player is released before the new one replaces it.
        player?.release()
        player = SimpleExoPlayer.Builder(context, DefaultRenderersFactory(context))
            .setTrackSelector(trackSelector)
            .build()

        player?.run {
            addListener(PlayerEventListener())
            addVideoListener(VideoSizeListener())
            setHandleWakeLock(true)
            setHandleAudioBecomingNoisy(true)
            // Starts paused; play sets playWhenReady to begin playback.
            playWhenReady = false
            setVideoTextureView(findViewById(R.id.videoTextureView))
        }

        findViewById<SubtitleView>(R.id.subtitleView)?.run {
            visibility = View.INVISIBLE
        }

        // Resets to the default position. The videoAddedListener call and the prepared flag follow
        // right after, before the player reaches READY.
        player?.prepare(mediaSource, true, false)

        videoAddedListener?.onVideoAdded()
        prepared = true
    }

    /**
     * Each run reports the position in ms and reposts itself. Once release nulls handler, nothing
     * is reposted.
     */
    inner class ProgressRunnable : Runnable {
        override fun run() {
            progressListener?.onProgress(getCurrentPosition().toInt())
            handler?.postDelayed(progressRunnable, 500)
        }
    }

    inner class VideoSizeListener : VideoListener {
        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
            var ratio = 1F
            // The ratio is width times the pixel ratio over height, so 1920x1080 with square
            // pixels gives about 1.78. A zero side leaves it at 1.
            if (height != 0 && width != 0) ratio = (width * pixelWidthHeightRatio / height)
            findViewById<AspectRatioFrameLayout>(R.id.contentFrame).setAspectRatio(ratio)
        }
    }

    inner class PlayerEventListener : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {
                    //Do Nothing
                }
                Player.STATE_BUFFERING -> {
                    buffering = true
                    bufferListener?.onBufferingStarted()
                }

                Player.STATE_READY -> {
                    if (buffering) {
                        buffering = false
                        bufferListener?.onBufferingEnded()
                    }

                    // Fires on every READY state, including after seeks or rebuffering, not just
                    // the first.
                    startListener?.onStart()
                }

                Player.STATE_ENDED -> {
                    completionListener?.onCompletion()
                }
            }
        }

        override fun onPlayerError(e: ExoPlaybackException) {
        }
    }

    /**
     * Called at the end of each prepare.
     */
    interface VideoAddedListener {
        fun onVideoAdded()
    }

    interface ProgressListener {
        fun onProgress(progress : Int)
    }

    interface BufferListener {
        fun onBufferingStarted()
        fun onBufferingEnded()
    }

    interface CompletionListener {
        fun onCompletion()
    }

    interface StartListener {
        fun onStart()
    }
}
