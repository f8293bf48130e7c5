// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend replacement server on 127.0.0.1: routes requests to AppEndpoints, ties each request to
 * an in-memory session by its "sessionid" cookie (issuing one when the request carries no known
 * cookie), keeps accounts in memory (users()), records every request for tests, and answers
 * unknown routes with a 404 envelope.
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    /**
     * The same routes over TLS on a second loopback port (tlsOrigin()), for the URLs the code
     * must reach over https: a self-signed certificate for 127.0.0.1/localhost in the data
     * directory's backend-tls.p12, which the app's JVM trusts through javax.net.ssl.trustStore.
     */
    private final HttpsServer https;
    static final String TLS_KEYSTORE = "/backend-tls.p12";
    static final String TLS_PASSWORD = "backend-replacement";
    private final ExecutorService executor;
    private final Router router = new Router();
    public final TelemetryEndpoints telemetry = new TelemetryEndpoints(router);
    private final Sessions sessions = new Sessions();
    private final Users users = new Users();
    private final Purchases purchases = new Purchases();
    private final DeviceCodes deviceCodes = new DeviceCodes();
    private final Catalogue catalogue;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-replacement");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.setExecutor(executor);
        https.createContext("/", this::dispatch);
        catalogue = new Catalogue(origin(), host());
        new AppEndpoints(catalogue, users).register(router);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            server.https.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        BackendServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend replacement listening on " + server.origin());
        // The server's dispatcher thread is not a daemon, so the process keeps running.
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    private final JsonObject settingsOverrides = new JsonObject();

    /** Replaces one field of the settings the server sends (e.g. "access_lock"), as an operator would. */
    public synchronized void setSetting(String key, JsonElement value) {
        settingsOverrides.add(key, value);
    }

    synchronized JsonObject settingsOverrides() {
        return settingsOverrides.deepCopy();
    }

    private final JsonObject guestRuleOverrides = new JsonObject();

    /** Replaces one guest rule the server sends (e.g. "svod_applicable"), as an operator would. */
    public synchronized void setGuestRule(String key, JsonElement value) {
        guestRuleOverrides.add(key, value);
    }

    /** Goes back to the catalogue's guest rules. */
    public synchronized void clearGuestRules() {
        for (String key : new java.util.ArrayList<>(guestRuleOverrides.keySet())) {
            guestRuleOverrides.remove(key);
        }
    }

    synchronized JsonObject guestRuleOverrides() {
        return guestRuleOverrides.deepCopy();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:PORT". */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:PORT". */
    public String origin() {
        return "http://" + host();
    }

    /** "https://127.0.0.1:TLSPORT": the same server over TLS. */
    public String tlsOrigin() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(TLS_KEYSTORE)) {
            if (in == null) {
                throw new IOException("Missing the TLS key " + TLS_KEYSTORE);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load the TLS key " + TLS_KEYSTORE, e);
        }
    }

    /** The routes; later code or tests may add endpoints here. */
    public Router router() {
        return router;
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    public Sessions sessions() {
        return sessions;
    }

    /** The accounts: lookups by e-mail (users().byEmail), seeding (users().add), tokens. */
    public Users users() {
        return users;
    }

    /** The last e-mail verification token issued for this e-mail (the app would get it by mail), or null. */
    public String lastVerificationToken(String email) {
        return users.lastVerificationToken(email);
    }

    /** The last password reset token issued for this e-mail (the app would get it by mail), or null. */
    public String lastResetToken(String email) {
        return users.lastResetToken(email);
    }

    /** A purchase token for this plan, as the store hands one out when a user pays (no store here). */
    public String issuePurchaseToken(String planId) {
        return purchases.issue(planId);
    }

    Purchases purchases() {
        return purchases;
    }

    /** A code for a TV's "watch on TV" screen, as a TV asks for one. */
    public String issueDeviceCode() {
        return deviceCodes.issue();
    }

    /** The id of the account the TV showing this code is signed in to; 0 if none. */
    public int deviceCodeUser(String code) {
        return deviceCodes.pairedUser(code);
    }

    DeviceCodes deviceCodes() {
        return deviceCodes;
    }

    /** Whether the session with this id is signed in to an account. */
    public boolean isSignedIn(String sessionId) {
        return signedInUser(sessionId) != null;
    }

    /** The account the session with this id is signed in to, or null. */
    public User signedInUser(String sessionId) {
        Session session = sessions.get(sessionId);
        return session == null ? null : session.user();
    }

    /** The session of the most recent request, or null before the first one. */
    public Session lastSession() {
        RequestRecord last = sessions.lastRequest();
        return last == null ? null : sessions.get(last.sessionId);
    }

    /** Whether any session is signed in to this account (e.g. users().byEmail(...)). */
    public boolean isSignedIn(User user) {
        for (String id : sessions.issuedIds()) {
            if (user != null && signedInUser(id) == user) {
                return true;
            }
        }
        return false;
    }

    /** Number of sessions issued so far. */
    public int sessionCount() {
        return sessions.count();
    }

    /** The raw Cookie header of the last request; "" if it had none or there was no request. */
    public String lastRequestCookie() {
        RequestRecord last = sessions.lastRequest();
        return last == null ? "" : last.cookieHeader;
    }

    /** The request log's lines from index "from" on, read at one moment. */
    public List<String> requestLogSince(int from) {
        List<String> log = requestLog();
        return log.subList(from, log.size());
    }

    /** "METHOD /path" for every request so far, oldest first. */
    public List<String> requestLog() {
        List<String> out = new ArrayList<>();
        for (RequestRecord r : sessions.requests()) {
            out.add(r.line());
        }
        return out;
    }

    /** Every request so far with its cookie and session, oldest first. */
    public List<RequestRecord> requests() {
        return sessions.requests();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            String cookieHeader = cookies == null ? "" : String.join("; ", cookies);
            Sessions.Resolved resolved = sessions.resolve(cookieHeader);
            String query = exchange.getRequestURI().getRawQuery();
            sessions.record(new RequestRecord(exchange.getRequestMethod().toUpperCase(),
                    exchange.getRequestURI().getRawPath(), query == null ? "" : query, cookieHeader,
                    resolved.sentId, resolved.session.id(), resolved.isNew));

            if (exchange.getRequestURI().getRawPath().startsWith("/images/")) {
                sendImage(exchange);
                return;
            }
            if (exchange.getRequestURI().getRawPath().startsWith("/downloads/")) {
                DownloadEndpoints.sendFile(exchange, catalogue, resolved.session);
                return;
            }
            if (exchange.getRequestURI().getRawPath().startsWith("/media/")) {
                PlayerEndpoints.sendMedia(exchange, catalogue);
                return;
            }
            Reply reply = handle(new Request(this, exchange, resolved.session));
            if (resolved.isNew) {
                reply.header("Set-Cookie", Sessions.COOKIE_NAME + "=" + resolved.session.id() + "; Path=/");
            }
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private Reply handle(Request request) {
        Router.Match match = router.match(request.method(), request.path());
        if (match == null) {
            return Reply.notFound();
        }
        request.setPathParams(match.pathParams);
        try {
            Reply reply = match.handler.handle(request);
            return reply != null ? reply : Reply.notFound();
        } catch (Reply.Failure f) {
            return Reply.failure(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.failure(500, "Internal error: " + e);
        }
    }

    /**
     * GET /images/NAME: the placeholder picture of that name from the data directory's images/
     * (small solid-colour PNG files, whatever the extension says); 404 for any other name.
     */
    private static void sendImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getRawPath().substring("/images/".length());
        InputStream in = name.matches("[A-Za-z0-9_.-]+") ? BackendServer.class.getResourceAsStream("/images/" + name) : null;
        if (in == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes;
        try (InputStream image = in) {
            bytes = image.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        boolean noBody = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.code, noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
