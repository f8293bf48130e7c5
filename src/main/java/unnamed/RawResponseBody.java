/*
 * OkHttp response body assembled from a media type string, a length and an already open buffered
 * source, returning each as given.
 */
package unnamed;

public final class RawResponseBody
        extends okhttp3.ResponseBody
{
    private final okio.BufferedSource body;
    private final String mediaType;
    private final long length;

    public RawResponseBody(String mediaType, long length, okio.BufferedSource body)
    {
        this.mediaType = mediaType;
        this.length = length;
        this.body = body;
    }

    public long contentLength()
    {
        return this.length;
    }

    public okhttp3.MediaType contentType()
    {
        // With no media type string, contentType() returns null.
        if (this.mediaType != null) {
            // Parsed anew on every call; a malformed string also yields null from parse.
            return okhttp3.MediaType.parse(this.mediaType);
        }
        return null;
    }

    public okio.BufferedSource source()
    {
        return this.body;
    }
}
