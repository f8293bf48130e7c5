package utilities.rest

import android.content.Context

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit

import unnamed.DeviceInfo
import unnamed.PrimitiveConverterFactory
import unnamed.lx
import unnamed.yo

object RxApiClient {
    /**
     * Must be set before any host below is first read. Each host is built once, so later
     * assignments are ignored.
     */
    lateinit var context: Context
    private var gson = GsonBuilder().setLenient().create()

    val urlHost: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl("https://api-services.videoapp.example/v2/")
            .client(buildHttpClient(context))
            .a(PrimitiveConverterFactory.create())
            .a(lx.a(gson))
            .build().create(ApiService::class.java)
    }

    /**
     * Uses Retrofit's default client, so no cookie interceptors apply. The host is read from the
     * device at first access.
     */
    val telemetryHost: TelemetryService by lazy {
        Retrofit.Builder()
            .baseUrl("http://" + DeviceInfo.getHost(context) + "/")
            .a(lx.a(gson))
            .build().create(TelemetryService::class.java)
    }

    /**
     * Unlike rxUrlHost, relative endpoint paths resolve against the root, not v2.
     */
    val msUrlHost: RxApiService by lazy {
        Retrofit.Builder()
            .baseUrl("https://api-services.videoapp.example/")
            .client(buildHttpClient(context))
            .a(yo.a())
            .a(PrimitiveConverterFactory.create())
            .a(lx.a(gson))
            .build().create(RxApiService::class.java)
    }

    val rxUrlHost: RxApiService by lazy {
        Retrofit.Builder()
            .baseUrl("https://api-services.videoapp.example/v2/")
            .client(buildHttpClient(context))
            .a(yo.a())
            .a(PrimitiveConverterFactory.create())
            .a(lx.a(gson))
            .build().create(RxApiService::class.java)
    }

    private fun buildHttpClient(context: Context): OkHttpClient {
        // Falls back to the OkHttp user agent when the system property cannot be read
        val userAgent = try {
            // If the property is unset, this yields null rather than the fallback.
            System.getProperty("http.agent")
        } catch (e: Exception) {
            "okhttp/3.3.0"
        }
        return OkHttpClient.Builder()
            .c(true)
            .a(AddCookiesInterceptor(context, userAgent))
            .a(SaveCookiesInterceptor(context))
            .build()
    }
}
