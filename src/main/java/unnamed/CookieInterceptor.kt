/*
 * Adds a Cookie header to every OkHttp request, joining each SharedStore pair as key=value plus a
 * semicolon, so {a=1, b=2} becomes "a=1;b=2;" in map iteration order.
 */
package unnamed

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class CookieInterceptor(context: Context): Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        val cookies = SharedStore.INSTANCE.getValues()
        var sources = ""

        for ((key, value) in cookies) {
            sources = "$sources$key=$value"
            sources = "$sources;"
        }

        builder.addHeader("Cookie", sources)

        return chain.proceed(builder.build())
    }
}
