/*
 * Stand-in for ExoPlayer's IMA extension (ext-ima), which is not served: there is no ad server
 * here, so this loader loads no ads. It hands AdsMediaSource an ad playback state without ad
 * groups, and the content plays on its own.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** An {@link AdsLoader} for one ad tag that finds no ads to play. */
public final class ImaAdsLoader implements AdsLoader {

    /** Builds an {@link ImaAdsLoader}; the settings are kept as given. */
    public static final class Builder {
        private final Context context;
        @Nullable private ImaSdkSettings imaSdkSettings;
        private int vastLoadTimeoutMs = -1;
        private int mediaLoadTimeoutMs = -1;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) {
            this.vastLoadTimeoutMs = vastLoadTimeoutMs;
            return this;
        }

        public Builder setMediaLoadTimeoutMs(int mediaLoadTimeoutMs) {
            this.mediaLoadTimeoutMs = mediaLoadTimeoutMs;
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(this, adTagUri);
        }
    }

    private final Context context;
    private final Uri adTagUri;
    @Nullable private final ImaSdkSettings imaSdkSettings;
    private final int vastLoadTimeoutMs;
    private final int mediaLoadTimeoutMs;
    @Nullable private Player player;

    private ImaAdsLoader(Builder builder, Uri adTagUri) {
        this.context = builder.context;
        this.adTagUri = adTagUri;
        this.imaSdkSettings = builder.imaSdkSettings;
        this.vastLoadTimeoutMs = builder.vastLoadTimeoutMs;
        this.mediaLoadTimeoutMs = builder.mediaLoadTimeoutMs;
    }

    public Uri getAdTagUri() {
        return adTagUri;
    }

    /**
     * The IMA SDK's loader the app listens on: no ad server answers here, so it keeps the
     * listeners it is given and never reports loaded ads.
     */
    public com.google.ads.interactivemedia.v3.api.AdsLoader getAdsLoader() {
        return adsLoader;
    }

    private final com.google.ads.interactivemedia.v3.api.AdsLoader adsLoader =
            new com.google.ads.interactivemedia.v3.api.AdsLoader() {
                private final java.util.List<Object> listeners = new java.util.ArrayList<>();

                @Override public void contentComplete() { }
                @Override public ImaSdkSettings getSettings() { return imaSdkSettings; }
                @Override public void requestAds(com.google.ads.interactivemedia.v3.api.AdsRequest request) { }
                @Override public String requestStream(com.google.ads.interactivemedia.v3.api.StreamRequest request) { return ""; }
                @Override public void addAdsLoadedListener(AdsLoadedListener listener) { listeners.add(listener); }
                @Override public void removeAdsLoadedListener(AdsLoadedListener listener) { listeners.remove(listener); }
                @Override public void addAdErrorListener(com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener listener) { listeners.add(listener); }
                @Override public void removeAdErrorListener(com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener listener) { listeners.remove(listener); }
                @Override public void release() { listeners.clear(); }
            };

    @Override
    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        // No ad server answers here: the state has no ad groups, so only the content plays.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
    }
}
