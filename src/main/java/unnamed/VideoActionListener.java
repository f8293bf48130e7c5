package unnamed;

import com.mellenex.tvfplay.model.TelemetryData;

/**
 * Actions of the bottom action row (VideoBottomActionView) that its host screen carries out.
 */
public interface VideoActionListener {
    /** inWatchList is the state shown when tapped; the host adds or removes contentId. */
    void onWatchListClick(boolean inWatchList, String contentId, TelemetryData telemetryData);

    /** A guest tapped share while guests may not share. */
    void onGuestShareRestricted(TelemetryData telemetryData);

    /** A guest tapped WhatsApp share while guests may not share there. */
    void onGuestWhatsAppShareRestricted(TelemetryData telemetryData);
}
