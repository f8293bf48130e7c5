/*
 * OkHttp interceptor that sends each request on unchanged and, when the response status is 403,
 * calls the optional listener's onUnauthorized with that code, then returns the response.
 */
package unnamed

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ForbiddenInterceptor(context: Context, private val unauthorizedListener: PlaybackCallback?) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        var response = chain.proceed(chain.request())
        // report 403 responses to the listener
        if (response.code() == 403) {
            unauthorizedListener?.onUnauthorized(response.code())
        }

        return response
    }

}
