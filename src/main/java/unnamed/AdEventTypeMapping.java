/*
 * Builds a lookup table when the class loads. It maps each ad event type's ordinal to a small
 * positive case number, so code can switch on dense integers instead of on the enum itself.
 */
package unnamed;

import com.google.ads.interactivemedia.v3.api.AdEvent;

// Maps each ad event type to its switch case index.
public final class AdEventTypeMapping {
    /**
     * Sized from the enum's current length, so every ordinal is a valid index; any type not
     * assigned below keeps the default 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AdEvent.AdEventType.values().length];

    static {
        // Numbers run from 1 to 16 in the order listed; for example, LOADED's ordinal slot holds 2
        // wherever LOADED sits in the enum.
        $EnumSwitchMapping$0[AdEvent.AdEventType.AD_BREAK_READY.ordinal()] = 1;
        $EnumSwitchMapping$0[AdEvent.AdEventType.LOADED.ordinal()] = 2;
        $EnumSwitchMapping$0[AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED.ordinal()] = 3;
        $EnumSwitchMapping$0[AdEvent.AdEventType.CONTENT_RESUME_REQUESTED.ordinal()] = 4;
        $EnumSwitchMapping$0[AdEvent.AdEventType.ALL_ADS_COMPLETED.ordinal()] = 5;
        $EnumSwitchMapping$0[AdEvent.AdEventType.CLICKED.ordinal()] = 6;
        $EnumSwitchMapping$0[AdEvent.AdEventType.COMPLETED.ordinal()] = 7;
        $EnumSwitchMapping$0[AdEvent.AdEventType.FIRST_QUARTILE.ordinal()] = 8;
        $EnumSwitchMapping$0[AdEvent.AdEventType.MIDPOINT.ordinal()] = 9;
        $EnumSwitchMapping$0[AdEvent.AdEventType.THIRD_QUARTILE.ordinal()] = 10;
        $EnumSwitchMapping$0[AdEvent.AdEventType.PAUSED.ordinal()] = 11;
        $EnumSwitchMapping$0[AdEvent.AdEventType.RESUMED.ordinal()] = 12;
        $EnumSwitchMapping$0[AdEvent.AdEventType.SKIPPED.ordinal()] = 13;
        $EnumSwitchMapping$0[AdEvent.AdEventType.STARTED.ordinal()] = 14;
        $EnumSwitchMapping$0[AdEvent.AdEventType.TAPPED.ordinal()] = 15;
        $EnumSwitchMapping$0[AdEvent.AdEventType.LOG.ordinal()] = 16;
    }
}
