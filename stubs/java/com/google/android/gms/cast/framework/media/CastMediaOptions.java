// Stand-in for the Cast framework's CastMediaOptions: the expanded controller activity's class name.
package com.google.android.gms.cast.framework.media;

/**
 * Holds just the expanded controller activity's class name set through its Builder, which stays
 * null when never set.
 */
public class CastMediaOptions {

    private final String expandedControllerActivityClassName;

    private CastMediaOptions(String expandedControllerActivityClassName) {
        this.expandedControllerActivityClassName = expandedControllerActivityClassName;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static final class Builder {
        private String expandedControllerActivityClassName;

        public Builder setExpandedControllerActivityClassName(String className) {
            this.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(expandedControllerActivityClassName);
        }
    }
}
