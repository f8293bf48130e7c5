// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.event;

import java.util.Map;

/** Registers listeners by event type and delivers emitted events to them. */
public interface EventEmitter {

    /** Registers a listener for every event of the type; returns its token. */
    int on(String type, EventListener listener);

    /** Registers a listener for the next event of the type only; returns its token. */
    int once(String type, EventListener listener);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);
}
