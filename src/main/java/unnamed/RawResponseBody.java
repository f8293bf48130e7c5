package unnamed;

/**
 * Response body built from a given source, length and media type string.
 */
public final class RawResponseBody
        extends okhttp3.c0
{
    private final okio.e body;
    private final String mediaType;
    private final long length;

    public RawResponseBody(String mediaType, long length, okio.e body)
    {
        this.mediaType = mediaType;
        this.length = length;
        this.body = body;
    }

    public long c()
    {
        return this.length;
    }

    public okhttp3.v d()
    {
        // With no media type string, d() returns null.
        if (this.mediaType != null) {
            return okhttp3.v.b(this.mediaType);
        }
        return null;
    }

    public okio.e e()
    {
        return this.body;
    }
}
