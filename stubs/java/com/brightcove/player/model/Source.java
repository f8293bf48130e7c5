// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

/** One rendition of a video: its URL and properties (height, width, bitrate …). */
public class Source {

    private static final String URL = "url";

    private final Map<String, Object> properties;

    public Source(String url, Map<String, Object> properties) {
        this.properties = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
        this.properties.put(URL, url);
    }

    public String getUrl() {
        return (String) properties.get(URL);
    }

    /** The property as an Integer (numbers and numeric strings), or null. */
    public Integer getIntegerProperty(String name) {
        Object value = properties.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Source{" + getUrl() + "}";
    }
}
