package unnamed;

import java.io.IOException;

import okhttp3.c0;
import retrofit2.Converter;

final class ResponseBodyIntConverter implements Converter<c0, Integer> {
    /**
     * Holds no state, so one shared instance serves every conversion.
     */
    static final ResponseBodyIntConverter INSTANCE = new ResponseBodyIntConverter();


    @Override public Integer convert(c0 value) throws IOException {
        return value.f();
    }
}
