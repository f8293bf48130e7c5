package unnamed;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * A Retrofit converter that turns a response body into an Integer. One stateless instance is
 * shared.
 */
final class ResponseBodyIntConverter implements Converter<ResponseBody, Integer> {
    static final ResponseBodyIntConverter INSTANCE = new ResponseBodyIntConverter();


    @Override public Integer convert(ResponseBody value) throws IOException {
        // The whole body is read as text and parsed. For example, "42" becomes 42, and text that
        // is not numeric throws NumberFormatException.
        return Integer.valueOf(value.string());
    }
}
