/*
 * Holds season data: the name, display name, counts, the season id, the list of seasons, a page of
 * episodes, telemetry data and an end-of-page marker. All of it is mapped by Gson from the
 * annotated keys. A few setters let callers change counts, the id and the telemetry data after
 * parsing.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetSeason {

    @SerializedName("message")
    String message;

    @SerializedName("status")
    String status;

    @SerializedName("name")
    String name;

    /**
     * The counts are strings, while season_id and extras are ints. Callers must parse these two
     * before doing arithmetic.
     */
    @SerializedName("number_of_extras")
    String numberOfExtras;

    @SerializedName("episode_count")
    String episodeCount;

    /**
     * Gson accepts a JSON number or a numeric string for an int field. Non-numeric text makes
     * parsing throw, and an absent key leaves 0.
     */
    @SerializedName("season_id")
    int seasonId;

    @SerializedName("extras")
    int extras;

    @SerializedName("seasons")
    SeasonBean[] seasonBeans;

    /**
     * Holds the episodes on this page as an array. It is null when the key is absent.
     */
    @SerializedName("episodes")
    EpisodeBean[] episodeBeans;

    @SerializedName("telemetry_data")
    TelemetryData telemetryData;

    /**
     * Primitive int paging marker; it is 0 when the key is missing.
     */
    @SerializedName("end_of_page")
    int endOfPage;

    @SerializedName("season_display_name")
    String seasonDisplayName;

    public int getEndOfPage() {
        return endOfPage;
    }

    public EpisodeBean[] getEpisodeBeans() {
        return episodeBeans;
    }

    public String getEpisodeCount() {
        return episodeCount;
    }

    public int getExtras() {
        return extras;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getNumberOfExtras() {
        return numberOfExtras;
    }

    public SeasonBean[] getSeasonBeans() {
        return seasonBeans;
    }

    public String getSeasonDisplayName() {
        return seasonDisplayName;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public String getStatus() {
        return status;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public void setEpisodeCount(String episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setNumberOfExtras(String numberOfExtras) {
        this.numberOfExtras = numberOfExtras;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public void setTelemetryData(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }
}
