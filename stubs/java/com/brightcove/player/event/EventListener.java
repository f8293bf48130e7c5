// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.event;

/** Receives the events of the type it was registered for. */
public interface EventListener {

    void processEvent(Event event);
}
