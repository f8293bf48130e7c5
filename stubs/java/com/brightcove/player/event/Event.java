// Stand-in for the Brightcove Player SDK (a video-player SDK; not served): plain event object.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

/** An event of a type with its properties (playheadPosition, duration, video, message …). */
public class Event {

    public final Map<String, Object> properties;
    private final String type;

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Event{" + type + " " + properties + "}";
    }
}
