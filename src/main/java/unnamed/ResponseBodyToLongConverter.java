/*
 * Retrofit converter that reads the whole response body as text and parses it as a Long.
 */
package unnamed;

import java.io.IOException;

final class ResponseBodyToLongConverter implements retrofit2.Converter<okhttp3.ResponseBody, Long> {
    static final ResponseBodyToLongConverter INSTANCE = new ResponseBodyToLongConverter();

    ResponseBodyToLongConverter() {
    }

    @Override
    public Long convert(okhttp3.ResponseBody body) throws IOException {
        // Non-numeric text throws NumberFormatException.
        return Long.valueOf(body.string());
    }
}
