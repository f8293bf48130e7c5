/*
 * Builds an SSL socket factory and its X509 trust manager from the platform's default trust store,
 * for OkHttp's two-argument sslSocketFactory. The trust managers are made once, on first access to
 * the object, and each factory call wraps them in a fresh SSLContext.
 */
package com.mellenex.videoplayer.utils

import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object TrustAllSslHelper {

    /**
     * Trust managers backed by the platform's default certificate store.
     */
    private val trustAllManagers: Array<TrustManager> =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
            // A null KeyStore makes the factory load the system's default CA certificates.
            init(null as KeyStore?)
            trustManagers
        }

    /**
     * Creates an [SSLSocketFactory] that uses [trustAllManagers].
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun createTrustAllSocketFactory(): SSLSocketFactory {
        val sslContext: SSLContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustAllManagers, SecureRandom())
        return sslContext.socketFactory
    }

    /**
     * Returns the [X509TrustManager] used by [createTrustAllSocketFactory].
     */
    fun getTrustManager(): X509TrustManager = trustAllManagers[0] as X509TrustManager
}
