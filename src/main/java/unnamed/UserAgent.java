package unnamed;

/**
 * A fixed string; no version is read at runtime.
 */
public final class UserAgent {

  /** Returns the HTTP client's user agent string. */
  public static String userAgent() {
    return "okhttp/3.12.5";
  }
}
