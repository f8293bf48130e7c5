// Stand-in for the Brightcove Player SDK (a video-player SDK; not served): the event bus of a video view.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners per type, called in registration order on the emitting thread; listeners whose
 * processEvent is marked {@link Default} run after the others. A "once" listener is dropped
 * before it runs.
 */
public class EventEmitterImpl implements EventEmitter {

    private static final class Registration {
        final int token;
        final EventListener listener;
        final boolean once;
        final boolean isDefault;

        Registration(int token, EventListener listener, boolean once) {
            this.token = token;
            this.listener = listener;
            this.once = once;
            boolean marked = false;
            try {
                marked = listener.getClass().getMethod("processEvent", Event.class).isAnnotationPresent(Default.class);
            } catch (NoSuchMethodException ignored) {
                // lambdas and the like: an ordinary listener
            }
            this.isDefault = marked;
        }
    }

    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private int nextToken = 1;

    @Override
    public int on(String type, EventListener listener) {
        return register(type, listener, false);
    }

    @Override
    public int once(String type, EventListener listener) {
        return register(type, listener, true);
    }

    private synchronized int register(String type, EventListener listener, boolean once) {
        Registration r = new Registration(nextToken++, listener, once);
        List<Registration> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(r);
        return r.token;
    }

    @Override
    public void emit(String type) {
        emit(type, null);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type, properties);
        List<Registration> toRun = new ArrayList<>();
        synchronized (this) {
            List<Registration> list = listeners.get(type);
            if (list == null) {
                return;
            }
            for (Registration r : list) {
                if (!r.isDefault) {
                    toRun.add(r);
                }
            }
            for (Registration r : list) {
                if (r.isDefault) {
                    toRun.add(r);
                }
            }
            for (Registration r : toRun) {
                if (r.once) {
                    list.remove(r);
                }
            }
        }
        for (Registration r : toRun) {
            r.listener.processEvent(event);
        }
    }
}
