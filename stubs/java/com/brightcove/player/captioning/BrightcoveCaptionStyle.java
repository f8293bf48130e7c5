// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.captioning;

/** How captions are drawn: the font size (a scale, e.g. "0.5") and the text colour. */
public final class BrightcoveCaptionStyle {

    private final String fontSize;
    private final int foregroundColor;

    private BrightcoveCaptionStyle(String fontSize, int foregroundColor) {
        this.fontSize = fontSize;
        this.foregroundColor = foregroundColor;
    }

    public static BrightcoveCaptionStyle createCaptionStyleFromPreset(String fontSize, int foregroundColor) {
        return new BrightcoveCaptionStyle(fontSize, foregroundColor);
    }
}
