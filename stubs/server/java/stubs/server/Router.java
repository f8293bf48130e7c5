// Backend replacement for local runs and tests; not the real service.
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Method + path-pattern routing. A pattern is split on "/"; a segment "{name}" captures one path
 * segment, and a last segment "{name...}" captures the rest of the path (possibly several
 * segments). Captured values are URL-decoded. Routes are tried in the order they were added.
 */
public final class Router {

    /** A matched route: its handler and the captured path values. */
    public static final class Match {
        public final Handler handler;
        public final Map<String, String> pathParams;

        Match(Handler handler, Map<String, String> pathParams) {
            this.handler = handler;
            this.pathParams = Collections.unmodifiableMap(pathParams);
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    public Router put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    public Router delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    public synchronized Router add(String method, String pattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(), pattern, handler));
        return this;
    }

    /** Finds the first route for this method and raw (still encoded) path, or null. */
    public synchronized Match match(String method, String rawPath) {
        String[] path = split(rawPath);
        for (Route route : routes) {
            if (!route.method.equalsIgnoreCase(method)) {
                continue;
            }
            Map<String, String> params = matchSegments(route.segments, path);
            if (params != null) {
                return new Match(route.handler, params);
            }
        }
        return null;
    }

    private static Map<String, String> matchSegments(String[] pattern, String[] path) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            boolean placeholder = p.startsWith("{") && p.endsWith("}");
            if (placeholder && p.endsWith("...}") && i == pattern.length - 1) {
                if (i >= path.length) {
                    return null;
                }
                List<String> rest = new ArrayList<>();
                for (int j = i; j < path.length; j++) {
                    rest.add(Request.decode(path[j]));
                }
                params.put(p.substring(1, p.length() - 4), String.join("/", rest));
                return params;
            }
            if (i >= path.length) {
                return null;
            }
            if (placeholder) {
                params.put(p.substring(1, p.length() - 1), Request.decode(path[i]));
            } else if (!p.equals(path[i])) {
                return null;
            }
        }
        return pattern.length == path.length ? params : null;
    }

    /** "/v2/api/x/" and "v2/api/x" both give [v2, api, x]; empty segments are dropped. */
    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }
}
