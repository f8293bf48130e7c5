package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.mellenex.tvfplay.ui.fragments.player.HeartbeatReporter
import org.json.JSONObject

/**
 * One playback session of a PlayerView's player: it follows the player's analytics events
 * (state, bitrate, bandwidth, dropped frames, errors) and reports them as media heartbeats
 * (HeartbeatReporter) while the screen is started: one when the session starts, one when the
 * first frame can play (with the load time), one every HEARTBEAT_INTERVAL_MS while playing (the
 * listener hears it as a watch event with the position), and one per playback error.
 */
class PlayerAnalyticsTracker(
    private val context: Context,
    private val listener: VideoPlayerListener?,
    private val player: SimpleExoPlayer,
    private val sessionId: String
) : AnalyticsListener {

    private val handler = Handler(Looper.getMainLooper())
    private var initializedAt = 0L
    private var readyReported = false
    private var bitrate = 0
    private var bandwidth = 0L
    private var droppedFrames = 0
    private var bufferingCount = 0
    private var started = false

    private val heartbeat = object : Runnable {
        override fun run() {
            if (player.playWhenReady && player.playbackState == Player.STATE_READY) {
                send("MEDIA_HEARTBEAT", 0L)
                listener?.onWatchEvent("MEDIA_HEARTBEAT", mediaUrl(), player.currentPosition, null, null)
            }
            handler.postDelayed(this, HEARTBEAT_INTERVAL_MS)
        }
    }

    /** The session starts: its id goes on every later heartbeat. */
    fun initialize() {
        initializedAt = SystemClock.elapsedRealtime()
        HeartbeatReporter.setSessionId(sessionId)
        send("MEDIA_START", 0L)
        start()
    }

    /** The player's state as telemetry parameters. */
    fun params(): JSONObject {
        return JSONObject()
            .put("session_id", sessionId)
            .put("position", player.currentPosition)
            .put("duration", player.duration)
            .put("bitrate", bitrate)
            .put("bandwidth", bandwidth)
            .put("dropped_frames", droppedFrames)
            .put("buffering_count", bufferingCount)
    }

    /** Heartbeats run from here until stop(). */
    fun start() {
        if (started || initializedAt == 0L) return
        started = true
        handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL_MS)
    }

    fun stop() {
        if (!started) return
        started = false
        handler.removeCallbacks(heartbeat)
        send("MEDIA_STOP", 0L)
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        if (state == Player.STATE_BUFFERING && readyReported) {
            bufferingCount++
        } else if (state == Player.STATE_READY && !readyReported) {
            readyReported = true
            send("MEDIA_READY", SystemClock.elapsedRealtime() - initializedAt)
        }
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        mediaLoadData.trackFormat?.let { if (it.bitrate > 0) bitrate = it.bitrate }
    }

    override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
        bandwidth = bitrateEstimate
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, count: Int, elapsedMs: Long) {
        droppedFrames += count
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
        HeartbeatReporter.sendFailure(context, mediaUrl(), "MEDIA_URL", 0L, error.message, error.type.toString(), null)
    }

    private fun mediaUrl(): String? = player.currentMediaItem?.playbackProperties?.uri?.toString()

    private fun send(eventName: String, loadDuration: Long) {
        val qos = HashMap<String, Any?>()
        qos["bitrate"] = bitrate
        qos["bandwidth"] = bandwidth
        qos["dropped_frames"] = droppedFrames
        qos["buffering_count"] = bufferingCount
        val playerInfo = HashMap<String, Any?>()
        playerInfo["position"] = player.currentPosition
        playerInfo["duration"] = player.duration
        playerInfo["state"] = player.playbackState
        HeartbeatReporter.sendEvent(context, eventName, mediaUrl(), "MEDIA_URL", loadDuration, "success", null, qos, playerInfo)
    }

    companion object {
        private const val HEARTBEAT_INTERVAL_MS = 30000L
    }
}
