// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A video: its properties (id, name, duration in ms, captionSources: a list of
 * Pair&lt;Uri, BrightcoveCaptionFormat&gt; …) and its sources grouped by delivery type.
 */
public class Video {

    private static final String ID = "id";
    private static final String DURATION = "duration";

    private final Map<String, Object> properties;
    private final Map<DeliveryType, SourceCollection> sourceCollections = new LinkedHashMap<>();

    public Video(Map<String, Object> properties, Set<SourceCollection> collections) {
        this.properties = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
        if (collections != null) {
            for (SourceCollection c : collections) {
                sourceCollections.put(c.getDeliveryType(), c);
            }
        }
    }

    /** A video of the one URL (its delivery type taken from the extension). */
    public static Video createVideo(String url) {
        DeliveryType type = DeliveryType.fromMimeOrUrl(null, url);
        Set<Source> sources = new LinkedHashSet<>();
        sources.add(new Source(url, null));
        Set<SourceCollection> collections = new LinkedHashSet<>();
        collections.add(new SourceCollection(sources, type));
        return new Video(null, collections);
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return Collections.unmodifiableMap(sourceCollections);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getId() {
        Object id = properties.get(ID);
        return id == null ? null : id.toString();
    }

    /** The duration in ms; 0 when unknown. */
    public int getDuration() {
        Object d = properties.get(DURATION);
        return d instanceof Number ? ((Number) d).intValue() : 0;
    }

    @Override
    public String toString() {
        return "Video{" + getId() + " " + sourceCollections.values() + "}";
    }
}
