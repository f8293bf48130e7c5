package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * A set of headers to include with a request.
 */
public interface Headers {
  /**
   * The default is whatever LazyHeaders.Builder builds with no headers added.
   */
  Headers DEFAULT = createDefault();

  static Headers createDefault() {
    // An empty instance is built here but not kept; the default comes from the builder.
    new Headers() {
      @Override
      public Map<String, String> getHeaders() {
        return Collections.emptyMap();
      }
    };
    return new LazyHeaders.Builder().build();
  }

  Map<String, String> getHeaders();
}
