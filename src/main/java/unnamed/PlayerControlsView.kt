package unnamed

import android.animation.Animator
import android.os.Handler
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.mellenex.videoplayer.utils.SimpleAnimatorListener

/**
 * Manages the play and pause controls of the player
 *
 */


class PlayerControlsView {

 /**
  * Pause tap: shows the play icon, animates the pause icon out, and pauses playback only when that
  * animation ends.
  */
 inner class PauseClickListener(private val root: View) : View.OnClickListener
 {

	override fun onClick(button: View) {
	 // Ignore clicks that come within 320 ms of the last scrub
	 if (SystemClock.elapsedRealtime() - lastScrubTime < 320) return
	 // A null listener throws here. The branch runs only while playing, so taps when already
	 // paused do nothing.
	 if (controllerListener?.isPlaying() ?: throw NullPointerException()) {
		root.findViewById<AppCompatImageView>(ViewIds.btnPlay).visibility = View.VISIBLE
		val btnPause = root.findViewById<AppCompatImageView>(ViewIds.btnPause)
		scaleFadeAnimatorFor(btnPause).setListener(PauseAnimationEnd()).start()

		// Remove any pending message 1
		controlHandler!!.removeMessages(1)
	 }
	}

	/**
	 * Class triggered when the `pause`-animation ends
	 *
	 */

	 inner class PauseAnimationEnd : SimpleAnimatorListener() {

	 	override fun onAnimationEnd(animation: Animator) {
			// The icon is reset before playback changes, so the next toggle starts from the normal
			// icon state.
			resetIconFor(root.findViewById<AppCompatImageView>(ViewIds.btnPause))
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

	override fun onClick(button: View) {
	 // Ignore clicks that come within 320 ms of the last scrub
	 if (SystemClock.elapsedRealtime() - lastScrubTime < 320) return
	 // Runs only while not playing. Message 1 is re-armed 3000 ms after each play tap. The pause
	 // tap only cancels it, so it never fires while paused.
	 if (!(controllerListener?.isPlaying() ?: throw NullPointerException())) {
		root.findViewById<AppCompatImageView>(ViewIds.btnPause).visibility = View.VISIBLE
		val btnPlay = root.findViewById<AppCompatImageView>(ViewIds.btnPlay)
		scaleFadeAnimatorFor(btnPlay).setListener(PlayAnimationEnd()).start()

		// Remove any pending message 1
		controlHandler!!.removeMessages(1)

		// Send message 1 again after 3 seconds
		controlHandler!!.sendMessageDelayed(
			controlHandler!!.obtainMessage(1),
			3000L
		)
	 }
	}

	/**
	 * Class triggered when the `play`-animation ends
	 *
	 */

	inner class PlayAnimationEnd : SimpleAnimatorListener() {

	 override fun onAnimationEnd(animation: Animator) {
		resetIconFor(root.findViewById<AppCompatImageView>(ViewIds.btnPlay))
		controllerListener?.start()
	 }
	}
 }
}
