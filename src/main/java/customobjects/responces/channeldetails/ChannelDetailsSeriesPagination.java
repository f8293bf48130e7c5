/*
 * Holds the "data" object of a series page reply; Gson maps its "series" key to a
 * ChannelDetailsSeries page.
 */
package customobjects.responces.channeldetails;

import com.google.gson.annotations.SerializedName;

public class ChannelDetailsSeriesPagination {
    @SerializedName("series")
    private ChannelDetailsSeries series;

    public ChannelDetailsSeries getSeries() {
        return series;
    }

    public void setSeries(ChannelDetailsSeries series) {
        this.series = series;
    }
}
