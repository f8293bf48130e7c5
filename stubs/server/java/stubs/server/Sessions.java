// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory sessions keyed by the "sessionid" cookie, plus a record of every request. A request
 * carrying a known sessionid is tied to that session; any other request gets a new session, and
 * its response sets the cookie.
 */
public final class Sessions {

    public static final String COOKIE_NAME = "sessionid";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> byId = new ConcurrentHashMap<>();
    private final List<String> issued = new ArrayList<>();
    private final List<RequestRecord> requests = new ArrayList<>();

    /** The session for a request with this Cookie header; issues one when none is known. */
    synchronized Resolved resolve(String cookieHeader) {
        String sent = null;
        for (String value : cookieValues(cookieHeader, COOKIE_NAME)) {
            if (sent == null) {
                sent = value;
            }
            Session known = byId.get(value);
            if (known != null) {
                known.countRequest();
                return new Resolved(known, value, false);
            }
        }
        Session fresh = new Session(newId());
        fresh.countRequest();
        byId.put(fresh.id(), fresh);
        issued.add(fresh.id());
        return new Resolved(fresh, sent, true);
    }

    synchronized void record(RequestRecord record) {
        requests.add(record);
    }

    /** Number of sessions issued so far. */
    public synchronized int count() {
        return issued.size();
    }

    /** Ids of the sessions issued so far, oldest first. */
    public synchronized List<String> issuedIds() {
        return new ArrayList<>(issued);
    }

    /** The session with this id, or null. */
    public Session get(String id) {
        return id == null ? null : byId.get(id);
    }

    /** Every request seen so far, oldest first. */
    public synchronized List<RequestRecord> requests() {
        return new ArrayList<>(requests);
    }

    /** The most recent request, or null before the first one. */
    public synchronized RequestRecord lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    /** Forgets all sessions and records, e.g. between tests. */
    public synchronized void clear() {
        byId.clear();
        issued.clear();
        requests.clear();
    }

    /** Values of every cookie with this name in a header like "a=1; sessionid=x;". */
    static List<String> cookieValues(String cookieHeader, String name) {
        List<String> out = new ArrayList<>();
        if (cookieHeader == null) {
            return out;
        }
        for (String part : cookieHeader.split("[;,]")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                if (!value.isEmpty()) {
                    out.add(value);
                }
            }
        }
        return out;
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The outcome of resolve(). */
    static final class Resolved {
        final Session session;
        final String sentId;
        final boolean isNew;

        Resolved(Session session, String sentId, boolean isNew) {
            this.session = session;
            this.sentId = sentId;
            this.isNew = isNew;
        }
    }
}
