package utilities.rest;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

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
            builder.client(HttpClients.Brightcove.get());
            builder.baseUrl(baseUrl("https://edge.api.brightcove.com/playback/v1/"));
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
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
            builder.baseUrl(baseUrl("https://api-services.video.example/v2/"));

            builder.client(createOkHttpClient(context));
            // Callbacks run on the main thread, as Retrofit does on Android.
            builder.callbackExecutor(ContextCompat.getMainExecutor(context));
            builder.addConverterFactory(ScalarsConverterFactory.create());
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            apiRetrofit = builder.build();
        }
        return apiRetrofit;
    }

    /**
     * The one setting for the backend's address: the system property "api.origin" (e.g.
     * "http://127.0.0.1:8080") takes the place of the scheme, host and port of the code's own URL;
     * unset, the code's URL is used as it is.
     */
    public static String baseUrl(String codeUrl) {
        String origin = System.getProperty("api.origin");
        if (origin == null || origin.isEmpty()) {
            return codeUrl;
        }
        return codeUrl.replaceFirst("^[a-z]+://[^/]+", origin);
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
        builder.retryOnConnectionFailure(true);
        // The cookie-adding interceptor is registered before the cookie-saving one.
        builder.addInterceptor(new AddCookiesInterceptor(context, userAgent));
        builder.addInterceptor(new SaveCookiesInterceptor(context));
        return builder.build();
    }

}
