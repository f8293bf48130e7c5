// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** One client session, kept in memory. Endpoints keep per-session state in attributes(). */
public final class Session {

    private final String id;
    private final long createdAtMillis = System.currentTimeMillis();
    private final AtomicInteger requestCount = new AtomicInteger();
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    Session(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public long createdAtMillis() {
        return createdAtMillis;
    }

    /** How many requests have been tied to this session, including the one that created it. */
    public int requestCount() {
        return requestCount.get();
    }

    void countRequest() {
        requestCount.incrementAndGet();
    }

    public Map<String, Object> attributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return "Session(" + id + ", requests=" + requestCount() + ")";
    }
}
