// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One client session, kept in memory: the signed-in account (or guest / signed out), the app
 * language while no account is signed in, and any other per-session state in attributes().
 */
public final class Session {

    private final String id;
    private final long createdAtMillis = System.currentTimeMillis();
    private final AtomicInteger requestCount = new AtomicInteger();
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    private volatile User user;
    private volatile boolean guest;
    private volatile String prefLangCode = "en";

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

    /** The signed-in account, or null for a guest or signed-out session. */
    public User user() {
        return user;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    /** True after a guest sign-in, until a sign-in or sign-out. */
    public boolean isGuest() {
        return guest;
    }

    public void signIn(User user) {
        this.user = user;
        this.guest = false;
    }

    public void signInAsGuest() {
        this.user = null;
        this.guest = true;
    }

    public void signOut() {
        this.user = null;
        this.guest = false;
    }

    /** The app language of a session with no account ("en" until set). */
    public String prefLangCode() {
        return prefLangCode;
    }

    public void setPrefLangCode(String code) {
        this.prefLangCode = code;
    }

    @Override
    public String toString() {
        return "Session(" + id + ", requests=" + requestCount()
                + (user != null ? ", user=" + user.email() : guest ? ", guest" : "") + ")";
    }
}
