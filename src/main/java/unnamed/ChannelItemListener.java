package unnamed;

import org.json.JSONObject;

/**
 * A tab page of the channel screen: told when the user changes the channel's filter or sort order.
 */
public interface ChannelItemListener {
    void onFilterChanged(String filterName, String filterValue, JSONObject telemetryData);

    void refreshEpisodes(String sortOrder);
}
