/*
 * Retrofit converter that parses a response body's text as a Float.
 */
package unnamed;

import java.io.IOException;

final class FloatResponseConverter implements retrofit2.Converter<okhttp3.ResponseBody, Float> {
    static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

    @Override
    public Float convert(okhttp3.ResponseBody value) throws IOException {
        // Reads the whole body as a string; text that is not a number, such as "abc", makes
        // Float.valueOf throw NumberFormatException.
        return Float.valueOf(value.string());
    }
}
