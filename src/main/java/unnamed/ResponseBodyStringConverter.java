/*
 * Retrofit converter that reads a whole response body as a String. It keeps no state, so the
 * single INSTANCE can be reused.
 */
package unnamed;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

final class ResponseBodyStringConverter implements Converter<ResponseBody, String> {

    static final ResponseBodyStringConverter INSTANCE = new ResponseBodyStringConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
