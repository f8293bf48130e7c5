// Backend replacement for local runs and tests; not the real service.
package stubs.server;

/** What the server saw of one request, kept so tests can check how the app called it. */
public final class RequestRecord {

    public final String method;
    /** Raw path without the query string. */
    public final String path;
    /** Raw query string, "" if none. */
    public final String query;
    /** The raw Cookie header(s), "" if none. */
    public final String cookieHeader;
    /** The sessionid value the request carried, or null if it carried none. */
    public final String sentSessionId;
    /** The session the request was tied to (known cookie) or issued (no known cookie). */
    public final String sessionId;
    /** True when this request got a new session, i.e. its response set the cookie. */
    public final boolean newSession;

    RequestRecord(String method, String path, String query, String cookieHeader,
                  String sentSessionId, String sessionId, boolean newSession) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.cookieHeader = cookieHeader;
        this.sentSessionId = sentSessionId;
        this.sessionId = sessionId;
        this.newSession = newSession;
    }

    /** "METHOD /path", as in BackendServer.requestLog(). */
    public String line() {
        return method + " " + path;
    }

    @Override
    public String toString() {
        return line() + " cookie=[" + cookieHeader + "] session=" + sessionId + (newSession ? " (new)" : "");
    }
}
