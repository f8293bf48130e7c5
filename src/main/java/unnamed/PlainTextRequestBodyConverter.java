/*
 * Turns any value into a text/plain UTF-8 request body for Retrofit through String.valueOf, so
 * null becomes the text "null". The single stateless INSTANCE serves all types.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

final class PlainTextRequestBodyConverter<T> implements Converter<T, RequestBody> {
    static final PlainTextRequestBodyConverter<Object> INSTANCE = new PlainTextRequestBodyConverter<>();
    private static final MediaType TEXT_PLAIN = MediaType.get("text/plain; charset=UTF-8");

    private PlainTextRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        return RequestBody.create(TEXT_PLAIN, String.valueOf(value));
    }
}
