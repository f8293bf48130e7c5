package utilities.rest;

import android.content.Context;

import java.io.IOException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

import utilities.CookieManager.PersistentCookieStore;

/**
 * Saves every non-empty cookie from responses under the fixed URI that AddCookiesInterceptor
 * reads, whatever host sent it.
 */
public class SaveCookiesInterceptor implements Interceptor {
    private Context context;
    public SaveCookiesInterceptor(Context context) {
        this.context = context;
    }
// We extract cookies from the response's header.
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request runs first. Cookies are stored only once a response arrives, so a call that
        // throws stores nothing.
        Response originalResponse = chain.proceed(chain.request());
        List<String> cookieList = originalResponse.headers("Set-Cookie");
        // We instantiate our PersistentCookieStore.
        CookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
        // Check if cookieList is null before iterating over it
        if (cookieList != null && !cookieList.isEmpty()) {
            // We loop through the cookies and add them to the cookieStore.
            for (String cookieString : cookieList) {
                // A single Set-Cookie header can yield several cookies. A malformed header makes
                // parse throw out of the interceptor.
                List<HttpCookie> cookies = HttpCookie.parse(cookieString);
                for (HttpCookie cookie : cookies) {
                    // Empty values are skipped, matching the reading side, which also drops them.
                    if (!cookie.getValue().isEmpty())
                        try {
                            cookieStore.add(new URI("https://api-services.video.example/v2"), cookie);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                }
            }
        }
        return originalResponse;
    }
}
