package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Sink;

public interface HttpCodec {
  /** Returns a sink where the request body can be streamed. */
  Sink createRequestBody(Request request, long contentLength);

  /**
   * Writes the request headers. Any body goes through the sink from createRequestBody.
   */
  void writeRequestHeaders(Request request) throws IOException;

  void flushRequest() throws IOException;

  void finishRequest() throws IOException;

  /** Parses bytes of a response header from an HTTP transport. */
  Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

  /**
   * Opens the body of a response whose headers have already been read.
   */
  ResponseBody openResponseBody(Response response) throws IOException;

  /** Cancel this stream. */
  void cancel();
}
