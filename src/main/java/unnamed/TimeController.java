package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveSeekBar;
import com.brightcove.player.view.BaseVideoView;

import java.util.Locale;

/**
 * Keeps a clip player inside the clip: the clip is the range [start, end] (milliseconds) of the
 * episode's video, the whole video until setClipRange. The time texts and the seek bar show the
 * playhead within the clip (elapsed / clip length), dragging the bar seeks within the clip, a
 * playhead before the clip start is moved to the start, and when the playhead reaches the clip end
 * the clip is reset to its start and the listener is told (it pauses the player), so playing
 * again plays the clip from its start.
 */
public class TimeController {

    /** Told when the playhead reached the end of the clip and the clip was reset to its start. */
    public interface ResetListener {
        void onClipEnded();
    }

    private final TextView currentTimeText;
    private final TextView endTimeText;
    private final ResetListener listener;
    private final SeekBar seekBar;
    private final BaseVideoView videoView;

    private int clipStart;
    private int clipEnd = -1;
    private int videoDuration;
    private boolean endReported;

    public TimeController(TextView currentTimeText, TextView endTimeText, ResetListener listener,
                          BrightcoveSeekBar seekBar, BaseVideoView videoView) {
        this.currentTimeText = currentTimeText;
        this.endTimeText = endTimeText;
        this.listener = listener;
        this.seekBar = seekBar;
        this.videoView = videoView;

        EventListener playhead = new EventListener() {
            @Override
            public void processEvent(Event event) {
                Object duration = event.properties.get("duration");
                if (duration instanceof Number && ((Number) duration).intValue() > 0) {
                    videoDuration = ((Number) duration).intValue();
                }
                Object position = event.properties.get("playheadPosition");
                if (position instanceof Number) {
                    onPlayhead(((Number) position).intValue());
                }
            }
        };
        videoView.getEventEmitter().on(EventType.PROGRESS, playhead);
        videoView.getEventEmitter().on(EventType.DID_PLAY, playhead);
        videoView.getEventEmitter().on(EventType.VIDEO_DURATION_CHANGED, playhead);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser) {
                        TimeController.this.videoView.seekTo(clipStart + progress);
                        showTimes(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
        }
    }

    /** The clip's range in the video, in milliseconds. */
    public void setClipRange(int startMillis, int endMillis) {
        this.clipStart = Math.max(0, startMillis);
        this.clipEnd = endMillis;
        this.endReported = false;
        onPlayhead(videoView.getCurrentPosition());
    }

    private int clipEnd() {
        if (clipEnd > clipStart) {
            return clipEnd;
        }
        return Math.max(clipStart, videoDuration);
    }

    private void onPlayhead(int position) {
        int end = clipEnd();
        if (position < clipStart) {
            videoView.seekTo(clipStart);
            position = clipStart;
        }
        if (clipEnd > clipStart && position >= end) {
            if (!endReported) {
                endReported = true;
                videoView.seekTo(clipStart);
                listener.onClipEnded();
            }
            position = clipStart;
        } else {
            endReported = false;
        }
        int elapsed = position - clipStart;
        if (seekBar != null) {
            seekBar.setMax(end - clipStart);
            seekBar.setProgress(elapsed);
        }
        showTimes(elapsed);
    }

    private void showTimes(int elapsed) {
        if (currentTimeText != null) {
            currentTimeText.setText(format(elapsed));
        }
        if (endTimeText != null) {
            endTimeText.setText(format(clipEnd() - clipStart));
        }
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    static String format(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
