package unnamed;

import java.io.IOException;

final class ByteResponseConverter
        implements retrofit2.Converter<okhttp3.ResponseBody, Byte>
{
    static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    public Byte convert(okhttp3.ResponseBody responseBody)
            throws IOException
    {
        // Wraps the value of string() on the body as a Byte.
        return Byte.valueOf(responseBody.string());
    }
}
