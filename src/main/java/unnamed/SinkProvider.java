/*
 * Opens okio Sinks, which may throw IOException, and exposes a close method.
 */
package unnamed;

import java.io.IOException;

public interface SinkProvider {
    void close();

    okio.Sink openSink() throws IOException;
}
