// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.model;

/** How a source is delivered; toString() is its MIME type. */
public enum DeliveryType {
    HLS("application/vnd.apple.mpegurl"),
    DASH("application/dash+xml"),
    MP4("video/mp4"),
    UNKNOWN("unknown");

    private final String mimeType;

    DeliveryType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The type of a Playback API source "type" (or container), or of a URL's extension. */
    public static DeliveryType fromMimeOrUrl(String mime, String url) {
        String m = mime == null ? "" : mime.toLowerCase();
        String u = url == null ? "" : url.toLowerCase().replaceFirst("[?#].*$", "");
        if (m.contains("mpegurl") || u.endsWith(".m3u8")) {
            return HLS;
        } else if (m.contains("dash") || u.endsWith(".mpd")) {
            return DASH;
        } else if (m.contains("mp4") || u.endsWith(".mp4")) {
            return MP4;
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
