package utilities.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import unnamed.PrimitiveConverterFactory;
import unnamed.lx;

/**
 * This class initialises the retrofit objects.
 */
public class ApiClient {
    /**
     * Each instance is built on its first request and then reused for the life of the process.
     */
    private static Retrofit apiRetrofit;
    private static Retrofit brightcoveRetrofit;
    /**
     * Lenient parsing accepts JSON that strict Gson would reject. Both clients share this
     * instance.
     */
    private static Gson gson = new GsonBuilder().setLenient().create();

    /**
     * Uses its own HttpClients client, so the cookie and header interceptors below do not apply
     * here.
     */
    public static Retrofit getBrightcoveRetrofit() {
        if (brightcoveRetrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.a(HttpClients.Brightcove.get());
            builder.baseUrl("https://edge.api.brightcove.com/playback/v1/");
            builder.a(PrimitiveConverterFactory.create());
            builder.a(lx.a(gson));
            brightcoveRetrofit = builder.build();
        }
        return brightcoveRetrofit;
    }

    /**
     * Only the context from the first call is used. Later calls return the cached instance and
     * ignore their argument.
     */
    public static Retrofit getApiRetrofit(Context context) {

        if (apiRetrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://api-services.video.example/v2/");

            builder.client(createOkHttpClient(context));
            builder.a(PrimitiveConverterFactory.create());
            builder.a(lx.a(gson));
            apiRetrofit = builder.build();
        }
        return apiRetrofit;
    }

    private static OkHttpClient createOkHttpClient(Context context) {
        String userAgent = "okhttp/3.3.0";
        try {
            // The default above survives only if this throws. If the property is unset, the null
            // result replaces it.
            userAgent = System.getProperty("http.agent");
        } catch (Exception ignore) {
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.c(true);
        // The cookie-adding interceptor is registered before the cookie-saving one.
        builder.a(new AddCookiesInterceptor(context, userAgent));
        builder.a(new SaveCookiesInterceptor(context));
        return builder.build();
    }

}
