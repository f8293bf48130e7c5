// Stand-in for the Brightcove Player SDK (a video-player SDK; not served).
package com.brightcove.player.model;

import java.util.LinkedHashSet;
import java.util.Set;

/** The sources of one delivery type. */
public class SourceCollection {

    private final Set<Source> sources;
    private final DeliveryType deliveryType;

    public SourceCollection(Set<Source> sources, DeliveryType deliveryType) {
        this.sources = sources == null ? new LinkedHashSet<Source>() : sources;
        this.deliveryType = deliveryType;
    }

    public Set<Source> getSources() {
        return sources;
    }

    DeliveryType getDeliveryType() {
        return deliveryType;
    }

    @Override
    public String toString() {
        return "SourceCollection{" + deliveryType + " " + sources + "}";
    }
}
