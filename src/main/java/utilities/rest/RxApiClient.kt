/*
 * Builds and caches Retrofit clients for one video service and a telemetry host, all sharing a
 * lenient Gson instance. The context must be assigned before any client is first read, because
 * each one is created lazily from it on first access and reused after that. The service clients
 * send their requests through an OkHttp client that adds and saves cookies.
 */
package utilities.rest

import android.content.Context
import androidx.core.content.ContextCompat

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import unnamed.DeviceInfo

object RxApiClient {
    /** The names Java callers use for this object. */
    @JvmField val instance = this
    @JvmField val Companion = this

    /**
     * Reading any host before this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private var gson = GsonBuilder().setLenient().create()

    val urlHost: ApiService by lazy {
        // Has no call adapter, so it returns plain Call objects, and their callbacks run on the
        // main thread through the executor.
        Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl("https://api-services.videoapp.example/v2/"))
            .client(buildHttpClient(context))
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build().create(ApiService::class.java)
    }

    val telemetryHost: TelemetryApi by lazy {
        // Plain HTTP with Retrofit's default client, so no cookie interceptors run.
        Retrofit.Builder()
            .baseUrl("http://" + DeviceInfo.getHost(context) + "/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build().create(TelemetryApi::class.java)
    }

    val msUrlHost: RxApiService by lazy {
        Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl("https://api-services.videoapp.example/"))
            .client(buildHttpClient(context))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build().create(RxApiService::class.java)
    }

    /**
     * The same as msUrlHost except for the extra v2 path in the base URL.
     */
    val rxUrlHost: RxApiService by lazy {
        Retrofit.Builder()
            .baseUrl(ApiClient.baseUrl("https://api-services.videoapp.example/v2/"))
            .client(buildHttpClient(context))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build().create(RxApiService::class.java)
    }

    /**
     * Each call builds a separate OkHttpClient, so every host gets its own connection pool.
     */
    private fun buildHttpClient(context: Context): OkHttpClient {
        // Falls back to the OkHttp user agent when the system property cannot be read
        val userAgent = try {
            System.getProperty("http.agent")
        } catch (e: Exception) {
            "okhttp/3.3.0"
        }
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .addInterceptor(AddCookiesInterceptor(context, userAgent))
            .addInterceptor(SaveCookiesInterceptor(context))
            .build()
    }
}
