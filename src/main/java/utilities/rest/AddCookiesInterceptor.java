package utilities.rest;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.DeviceInfo2;
import utilities.CookieManager.PersistentCookieStore;

/**
 * Adds the stored cookies and the client headers to every request.
 */
public class AddCookiesInterceptor implements Interceptor {
    /**
     * Only the application context of this context is used, to open a fresh PersistentCookieStore
     * on every request.
     */
    private Context context;
    private String userAgent;

    /**
     * userAgent goes out unchanged as the User-Agent header; if it is null (the system property is
     * unset), OkHttp's own User-Agent is left in place.
     */
    public AddCookiesInterceptor(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.i("dododo12", "AddCookiesInterceptor1============" + DeviceInfo2.getLanguageCode(context));
        // We initiate the build of the request.
        Request.Builder builder = chain.request().newBuilder();

        // We use a string variable to gather all saved cookies.
        String cookies = "";

        // We instantiate our PersistentCookieStore.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());

        // Cookies are read under the same fixed URI that SaveCookiesInterceptor writes them under,
        // so the two must change together.
        try {
            // We search for our saved cookies.
            List<HttpCookie> httpCookies = cookieStore.get(new URI("https://api-services.video.example/v2"));
            // We loop through all of them and concatenate them into our string variable.
            for (HttpCookie cookie : httpCookies) {
                // Empty-valued cookies are left out. Each kept cookie adds "name=value;", so
                // cookies a=1 and b=2 give "a=1;b=2;".
                if (!cookie.getValue().isEmpty())
                    cookies += (cookie.getName() + "=" + cookie.getValue() + ";");
            }
        } catch (URISyntaxException e) {
            // A bad URI only prints the trace, and the request still goes out with no cookies
            // gathered.
            e.printStackTrace();
        }
// We then add the cookies to the request's header.
        builder.addHeader("Cookie", cookies);
        builder.addHeader("platform", "android");
        // The language code is read again for each request, so a change of device language shows
        // up on the next call.
        builder.addHeader("lang-code", DeviceInfo2.getLanguageCode(context));
        builder.addHeader("app-version", "2.5.6");
        if (userAgent != null)
            builder.addHeader("User-Agent", userAgent);
        return chain.proceed(builder.build());
    }
}
