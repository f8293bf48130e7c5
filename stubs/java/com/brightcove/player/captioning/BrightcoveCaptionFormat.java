// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.captioning;

/** The MIME type (e.g. text/vtt) and language of a caption track. */
public final class BrightcoveCaptionFormat {

    private final String type;
    private final String language;

    private BrightcoveCaptionFormat(String type, String language) {
        this.type = type;
        this.language = language;
    }

    public static BrightcoveCaptionFormat createCaptionFormat(String type, String language) {
        return new BrightcoveCaptionFormat(type, language);
    }

    public String type() {
        return type;
    }

    public String language() {
        return language;
    }

    @Override
    public String toString() {
        return "BrightcoveCaptionFormat{" + type + ", " + language + "}";
    }
}
