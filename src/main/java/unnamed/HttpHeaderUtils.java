package unnamed;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okio.ByteString;

public final class HttpHeaderUtils {
    // Delimiter sets; the results are not kept.
    static {
        ByteString.encodeUtf8("\"\\");
        ByteString.encodeUtf8("\t ,=");
    }

    public static long contentLength(Response response) {
        return contentLength(response.headers());
    }

    /**
     * Returns true if the response must have a (possibly 0-length) body.
     */
    public static boolean hasBody(Response response) {
        // HEAD requests never yield a body regardless of the response headers.
        if (response.request().method().equals("HEAD")) {
            return false;
        }

        // Every status outside 100-199 except 204 and 304 has a body, so 200 or 404 returns true
        // here.
        int responseCode = response.code();
        if ((responseCode < 100 || responseCode >= 200)
                && responseCode != 204
                && responseCode != 304) {
            return true;
        }

        // For 1xx, 204 and 304 responses a body is present only if the headers announce one.
        if (contentLength(response) != -1L
                || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"))) {
            // A declared length of 0 still counts, so a 204 with Content-Length: 0 returns true.
            return true;
        }

        return false;
    }

    /**
     * Returns the Content-Length as reported by the headers, or -1 if it is absent or not a number.
     */
    public static long contentLength(Headers headers) {
        String s = headers.get("Content-Length");
        return parseContentLength(s);
    }

    private static long parseContentLength(String headerValue) {
        // A missing header, text that is not a number, and a value that overflows a long all map
        // to -1.
        if (headerValue == null) return -1L;
        try {
            return Long.parseLong(headerValue);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void receiveHeaders(CookieJar cookieJar, HttpUrl url, Headers headers) {
        // Skips cookie parsing entirely when cookies are disabled. The jar is only ever handed a
        // non-empty list.
        if (cookieJar == CookieJar.NO_COOKIES) return;

        List<Cookie> cookies = Cookie.parseAll(url, headers);
        if (cookies.isEmpty()) return;

        cookieJar.saveFromResponse(url, cookies);
    }

    /**
     * Returns the next index in {@code input} at or after {@code pos} that contains a character from
     * {@code characters}. Returns the input length if none of the requested characters can be found.
     */
    public static int skipUntil(String input, int pos, String characters) {
        // A pos at or past the end is returned unchanged. For example, skipUntil("a=b", 0, "=")
        // returns 1.
        for (; pos < input.length(); pos++) {
            if (characters.indexOf(input.charAt(pos)) != -1) {
                break;
            }
        }
        return pos;
    }

    /**
     * Returns the index of the first character at or after {@code pos} that is not a space or tab.
     */
    public static int skipLeadingWhitespace(String input, int pos) {
        for (; pos < input.length(); pos++) {
            char c = input.charAt(pos);
            if (c != ' ' && c != '\t') {
                break;
            }
        }
        return pos;
    }

    /**
     * Parses {@code value} as a number clamped to [0..Integer.MAX_VALUE]. Returns
     * {@code defaultValue} if it is not a number.
     */
    public static int parseSeconds(String value, int defaultValue) {
        try {
            // Long.parseLong throws NumberFormatException for null too, so null yields
            // defaultValue. For example, "3000000000" gives Integer.MAX_VALUE, "-5" gives 0 and
            // "1.5" gives defaultValue.
            long seconds = Long.parseLong(value);
            if (seconds > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            } else if (seconds < 0) {
                return 0;
            } else {
                return (int) seconds;
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
