/*
 * A Retrofit converter factory for String and the primitive types, both boxed and unboxed. Request
 * bodies of any of these types share one plain-text converter. Each response type maps to its own
 * singleton converter. Other types get null, so Retrofit goes on to the next factory.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class PrimitiveConverterFactory extends Converter.Factory {
    /**
     * Private; instances come only from create().
     */
    private PrimitiveConverterFactory() {
    }

    public static PrimitiveConverterFactory create() {
        return new PrimitiveConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                   Retrofit retrofit) {
        // Types are matched by identity against Class objects, so parameterized and other types
        // fall through.
        if (type == String.class || type == boolean.class || type == Boolean.class || type == byte.class
                || type == Byte.class || type == char.class || type == Character.class
                || type == double.class || type == Double.class || type == float.class || type == Float.class
                || type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class) {
            return PlainTextRequestBodyConverter.INSTANCE;
        }
        // Null means this factory declines the type, and Retrofit tries later factories.
        return null;
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // String is checked first. After that, the boxed and primitive forms of each type share
        // one converter.
        if (type == String.class) {
            return ResponseBodyStringConverter.INSTANCE;
        }
        if (type == Boolean.class || type == boolean.class) {
            return BooleanResponseConverter.INSTANCE;
        }
        if (type == Byte.class || type == byte.class) {
            return ByteResponseConverter.INSTANCE;
        }
        if (type == Character.class || type == char.class) {
            return CharacterResponseConverter.INSTANCE;
        }
        if (type == Double.class || type == double.class) {
            return DoubleResponseConverter.INSTANCE;
        }
        if (type == Float.class || type == float.class) {
            return FloatResponseConverter.INSTANCE;
        }
        if (type == Integer.class || type == int.class) {
            return ResponseBodyIntConverter.INSTANCE;
        }
        if (type == Long.class || type == long.class) {
            return ResponseBodyToLongConverter.INSTANCE;
        }
        if (type == Short.class || type == short.class) {
            return ShortResponseConverter.INSTANCE;
        }
        // Same decline rule as the request side.
        return null;
    }
}
