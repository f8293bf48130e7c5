/*
 * Factory helpers that assemble ExoPlayer pieces: data source factories, media sources, track
 * selector parameters, a caption style and an IMA ads loader. The usual path is
 * createSourceFactory for a URL, then createMediaSource with that factory; both infer the stream
 * type from the URL, so HLS gets the OkHttp stack with its interceptors and other URLs the default
 * stack with progressive extraction. The parameter builders only return new parameters, which the
 * caller must apply to the selector.
 */
package com.mellenex.videoplayer.utils

import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.core.content.res.ResourcesCompat

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import unnamed.CookieInterceptor
import unnamed.FontIds
import unnamed.ForbiddenInterceptor
import unnamed.PlaybackCallback
import unnamed.VideoPlayerListener

object PlayerUtils {

    /**
     * Every HTTP factory here sends this same agent, built from the fixed name plus app and
     * platform versions.
     */
    private fun getUserAgent(context: Context): String {
        return Util.getUserAgent(context, "StreamBox")
    }

    /**
     * Plain HTTP factory with default timeouts and none of the interceptors that
     * createOkHttpClient adds.
     */
    fun createDataSourceFactory(context: Context): DataSource.Factory {
        return DefaultHttpDataSourceFactory(getUserAgent(context))
    }

    fun createTrackSelector(context: Context): DefaultTrackSelector {
        return DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
    }

    fun createCaptionStyle(context: Context): CaptionStyleCompat {
        // Colors are ARGB ints, so the window and edge colors of 0 are fully transparent.
        return CaptionStyleCompat(Color.WHITE, Color.BLACK, 0, 0, 0, ResourcesCompat.getFont(context, FontIds.avenir_next_regular))
    }

    fun createSourceFactory(context: Context, callback: PlaybackCallback?, videoUrl: String): DataSource.Factory {
        // A URL ending in .m3u8 gets the OkHttp factory; an .mp4 URL gets the default factory,
        // which also reads file, asset and content URIs.
        return if (DimensionUtils.getContentType(videoUrl) != C.TYPE_HLS) {
            DefaultDataSourceFactory(context, getUserAgent(context))
        } else {
            val okHttpClient = createOkHttpClient(context, callback)
            OkHttpDataSourceFactory(okHttpClient, getUserAgent(context))
        }
    }

    /**
     * Each call builds a new client with its own connection pool; interceptors run in the order
     * added, so CookieInterceptor sees each request before ForbiddenInterceptor.
     */
    private fun createOkHttpClient(context: Context, callback: PlaybackCallback?): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.hostnameVerifier(PlatformHostnameVerifier)
        builder.addInterceptor(CookieInterceptor(context))
        builder.addInterceptor(ForbiddenInterceptor(context, callback))
        builder.retryOnConnectionFailure(true)

        builder.followSslRedirects(true)
        builder.followRedirects(true)
        // The call timeout covers the whole call, redirects and retries included, so any request
        // taking over 10 seconds end to end fails.
        builder.callTimeout(10, TimeUnit.SECONDS)
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(10, TimeUnit.SECONDS)
        builder.writeTimeout(10, TimeUnit.SECONDS)

        // On failure the builder keeps its default socket factory
        try {
            // The socket factory and the trust manager passed with it come from the same trust
            // manager array.
            builder.sslSocketFactory(TrustAllSslHelper.createTrustAllSocketFactory(), TrustAllSslHelper.getTrustManager())
        } catch (e: Exception) {
        }

        return builder.build()
    }

    fun createMediaSource(urlString: String, dataSourceFactory: DataSource.Factory, loadFailureRetries: Int, playbackListener: VideoPlayerListener? = null): MediaSource {
        val videoType = DimensionUtils.getContentType(urlString)
        val uri = Uri.parse(urlString)
        // The retry count and listener take effect only for HLS; other types ignore them.
        return buildMediaSource(videoType, dataSourceFactory, uri, loadFailureRetries, playbackListener)
    }

    fun createProgressiveMediaSource(dataSourceFactory: DataSource.Factory, videoUri: Uri): MediaSource {
        // Always progressive, whatever the URI's type.
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)
    }

    private fun buildMediaSource(videoType: Int, dataSourceFactory: DataSource.Factory, videoUri: Uri, loadFailureRetries: Int, playbackListener: VideoPlayerListener?): BaseMediaSource {
        // Every type other than HLS, DASH and SmoothStreaming included, falls through to
        // progressive extraction.
        return if (videoType == C.TYPE_HLS) {
            // Chunkless preparation lets HLS prepare from the playlist alone when it lists codecs,
            // skipping a segment download.
            HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .setLoadErrorHandlingPolicy(RetryLoadErrorPolicy(loadFailureRetries, playbackListener))
                .setExtractorFactory(DefaultHlsExtractorFactory())
                .setUseSessionKeys(true)
                .createMediaSource(videoUri)
        } else ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)
    }

    fun buildBitrateParameters(trackSelector: DefaultTrackSelector, maxBitrate: Int): DefaultTrackSelector.Parameters {
        // Forcing the highest bitrate makes the selector take the top track under maxBitrate
        // instead of adapting to bandwidth.
        return trackSelector.buildUponParameters()
            .setMaxVideoBitrate(maxBitrate)
            .setForceHighestSupportedBitrate(true)
            .build()
    }

    fun buildLanguageParameters(trackSelector: DefaultTrackSelector, languageCode: String): DefaultTrackSelector.Parameters {
        // Text tracks without a language tag stay selectable when no track matches languageCode.
        return trackSelector.buildUponParameters()
            .setPreferredTextLanguage(languageCode)
            .setSelectUndeterminedTextLanguage(true)
            .build()
    }

    private fun createImaSdkSettings(): ImaSdkSettings {
        val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
        // The SDK then waits for the app to start each ad break instead of playing it on its own.
        imaSdkSettings.setAutoPlayAdBreaks(false)
        return imaSdkSettings
    }

    fun createAdsLoader(context: Context, adUrl: String): ImaAdsLoader {
        val settings = createImaSdkSettings()
        val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
        adsRenderingSettings.setLoadVideoTimeout(6000)
        adsRenderingSettings.setEnablePreloading(true)

        // VAST responses get 6 seconds and ad media 10 seconds before the loader gives up.
        return ImaAdsLoader
            .Builder(context)
            .setVastLoadTimeoutMs(6000)
            .setMediaLoadTimeoutMs(10000)
            .setImaSdkSettings(settings)
            .buildForAdTag(Uri.parse(adUrl))
    }
}
