// Stand-in for the Cast framework's CastOptions: the receiver application id and media options.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * Holds the receiver application id and media options set through its Builder; any value the
 * Builder was not given stays null.
 */
public class CastOptions {

    private final String receiverApplicationId;
    private final CastMediaOptions castMediaOptions;

    private CastOptions(Builder builder) {
        this.receiverApplicationId = builder.receiverApplicationId;
        this.castMediaOptions = builder.castMediaOptions;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return castMediaOptions;
    }

    public static final class Builder {
        private String receiverApplicationId;
        private CastMediaOptions castMediaOptions;

        public Builder setReceiverApplicationId(String id) {
            this.receiverApplicationId = id;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions options) {
            this.castMediaOptions = options;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(this);
        }
    }
}
