/*
 * Gson model of one rail episode: its own id, the category, series and season ids, and telemetry
 * data supplying the names the rail shows. Any key missing from the response leaves its field
 * null.
 */
package com.mellenex.tvfplay.payment;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.TelemetryData;

/**
 * An episode listed in a plan chooser section such as "releasing soon".
 */
public class ContentItem {

    @SerializedName("id")
    private String contentId;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("series_id")
    private String seriesId;
    @SerializedName("season_id")
    private String seasonId;
    /**
     * May be absent; the rail then shows empty names.
     */
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;

    public String getCategoryId() {
        return categoryId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }
}
