package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import customobjects.RelatedItem;

/**
 * What the older player screens report about their Brightcove player with a playback error or a
 * session event: the page and content, the video and its account, the player's size on screen,
 * the quality (automatic, or the rendition the user picked) and, once started, what the player's
 * events told: its state, playhead, duration, how often it started playing and how often and how
 * long it buffered.
 */
public class PlayerInfo {

    private final EventEmitter eventEmitter;
    private final Context context;
    private final String playerName;

    private String pageId = "";
    private String contentId = "";
    private String videoId = "";
    private String accountId = "";
    private ExoPlayerVideoDisplayComponent videoDisplay;
    private int playerHeight;
    private int playerWidth;
    private boolean autoMode = true;
    private RelatedItem source;

    private boolean started;
    private long startTime;
    private String state = "idle";
    private int playhead;
    private int duration;
    private int playCount;
    private int bufferCount;
    private long bufferingSince;
    private long bufferingMillis;

    public PlayerInfo(EventEmitter eventEmitter, Context context, String playerName) {
        this.eventEmitter = eventEmitter;
        this.context = context.getApplicationContext();
        this.playerName = playerName == null ? "" : playerName;
    }

    /** The page (its analytics name) and the content id the player shows. */
    public void setPageInfo(String pageId, String contentId) {
        this.pageId = pageId == null ? "" : pageId;
        this.contentId = contentId == null ? "" : contentId;
    }

    public void setVideoDisplay(ExoPlayerVideoDisplayComponent videoDisplay) {
        this.videoDisplay = videoDisplay;
    }

    /** The Brightcove video id and the account it belongs to. */
    public void setVideoInfo(String videoId, String accountId) {
        this.videoId = videoId == null ? "" : videoId;
        this.accountId = accountId == null ? "" : accountId;
    }

    /** The player's size on screen in pixels (taken again whenever the player is resized). */
    public void setPlayerSize(int height, int width) {
        this.playerHeight = height;
        this.playerWidth = width;
    }

    /** Whether the player picks the quality itself (true) or plays the rendition set with setSource. */
    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /** The rendition the user picked. */
    public void setSource(RelatedItem source) {
        this.source = source;
    }

    /** Starts following the player's events; a second call changes nothing. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        startTime = System.currentTimeMillis();
        eventEmitter.on(EventType.DID_PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                playCount++;
                state = "playing";
                readPlayhead(event);
            }
        });
        eventEmitter.on(EventType.DID_PAUSE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                state = "paused";
                readPlayhead(event);
            }
        });
        eventEmitter.on(EventType.PROGRESS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                readPlayhead(event);
            }
        });
        eventEmitter.on(EventType.VIDEO_DURATION_CHANGED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                readPlayhead(event);
            }
        });
        eventEmitter.on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                state = "completed";
                readPlayhead(event);
            }
        });
        eventEmitter.on(EventType.DID_STOP, new EventListener() {
            @Override
            public void processEvent(Event event) {
                state = "stopped";
            }
        });
        eventEmitter.on(EventType.BUFFERING_STARTED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                bufferCount++;
                bufferingSince = System.currentTimeMillis();
            }
        });
        eventEmitter.on(EventType.BUFFERING_COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (bufferingSince > 0) {
                    bufferingMillis += System.currentTimeMillis() - bufferingSince;
                    bufferingSince = 0;
                }
            }
        });
    }

    private void readPlayhead(Event event) {
        Object position = event.properties.get("playheadPosition");
        if (position instanceof Number) {
            playhead = ((Number) position).intValue();
        }
        Object length = event.properties.get("duration");
        if (length instanceof Number) {
            duration = ((Number) length).intValue();
        }
    }

    /** Everything known about the player now, as the analytics reports carry it. */
    public JSONObject getPlayerData() {
        JSONObject data = new JSONObject();
        try {
            data.put("player_name", playerName);
            data.put("page_id", pageId);
            data.put("content_id", contentId);
            data.put("video_id", videoId);
            data.put("account_id", accountId);
            data.put("player_height", playerHeight);
            data.put("player_width", playerWidth);
            data.put("orientation", context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            if (videoDisplay != null) {
                data.put("peak_bitrate", videoDisplay.getPeakBitrate());
            }
            data.put("rendition", getRenditionJson());
            data.put("state", state);
            data.put("playhead_position", playhead);
            data.put("duration", duration);
            data.put("play_count", playCount);
            data.put("buffer_count", bufferCount);
            data.put("buffering_time", bufferingMillis);
            data.put("tracking_time", started ? System.currentTimeMillis() - startTime : 0L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /** The quality played: "auto", or the picked rendition's height, width, bandwidth and URL. */
    public JSONObject getRenditionJson() {
        JSONObject rendition = new JSONObject();
        try {
            if (autoMode || source == null) {
                rendition.put("quality", "auto");
            } else {
                rendition.put("quality", source.getResolution() + "p");
                rendition.put("height", source.getResolution());
                rendition.put("width", source.getWidth());
                rendition.put("bandwidth", source.getBandwidth());
                rendition.put("url", source.getUrl());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rendition;
    }
}
