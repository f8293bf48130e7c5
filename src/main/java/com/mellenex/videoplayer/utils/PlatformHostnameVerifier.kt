/*
 * Hostname verifier that hands each check to HttpsURLConnection's current default verifier,
 * fetched anew on every call so later changes to that default apply.
 */
package com.mellenex.videoplayer.utils

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal object PlatformHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
