package unnamed;

import java.io.IOException;

final class ByteResponseConverter
        implements retrofit2.Converter<okhttp3.c0, Byte>
{
    static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    public Byte convert(okhttp3.c0 responseBody)
            throws IOException
    {
        // Wraps the value of f() on the body as a Byte.
        return Byte.valueOf(responseBody.f());
    }
}
