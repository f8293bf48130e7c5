/*
 * Holds display and tracking strings, such as a code, a message, names and an episode id, which
 * Gson reads or the two constructors build, and carries them between Android components as a
 * Parcelable. Each constructor fills only some fields and leaves the rest null. Six of the eight
 * fields have setters; description and periodTitle have none. The eight strings are written and
 * read in one shared order.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TelemetryData implements Parcelable {

    public static final Creator<TelemetryData> CREATOR = new Creator<TelemetryData>() {
        @Override
        public TelemetryData createFromParcel(Parcel in) {
            return new TelemetryData(in);
        }

        @Override
        public TelemetryData[] newArray(int size) {
            return new TelemetryData[size];
        }
    };
    @SerializedName("code")
    private String code;

    /**
     * The JSON keys are plain (message, name, id and so on), while the fields carry an en prefix;
     * the getters and setters use the field names.
     */
    @SerializedName("message")
    private String enMessage;

    @SerializedName("name")
    private String enName;

    @SerializedName("id")
    private String enEpisodeId;

    @SerializedName("series_name")
    private String enSeriesName;

    @SerializedName("season_display_name")
    private String enSeasonDisplayName;

    @SerializedName("description")
    private String description;

    @SerializedName("period_title")
    private String periodTitle;

    /**
     * Fills only the season display name; every other field stays null.
     */
    public TelemetryData(String enSeasonDisplayName) {
        this.enSeasonDisplayName = enSeasonDisplayName;
    }

    /**
     * Fills name, episode id and series name; the other five fields stay null.
     */
    public TelemetryData(String enName, String enEpisodeId, String enSeriesName) {
        this.enName = enName;
        this.enEpisodeId = enEpisodeId;
        this.enSeriesName = enSeriesName;
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them, from code through
     * periodTitle; the two methods must change together.
     */
    protected TelemetryData(Parcel in) {
        code = in.readString();
        enMessage = in.readString();
        enName = in.readString();
        enEpisodeId = in.readString();
        enSeriesName = in.readString();
        enSeasonDisplayName = in.readString();
        description = in.readString();
        periodTitle = in.readString();
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getEnEpisodeId() {
        return enEpisodeId;
    }

    public String getEnMessage() {
        return enMessage;
    }

    public String getEnName() {
        return enName;
    }

    public String getEnSeasonDisplayName() {
        return enSeasonDisplayName;
    }

    public String getEnSeriesName() {
        return enSeriesName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnEpisodeId(String enEpisodeId) {
        this.enEpisodeId = enEpisodeId;
    }

    public void setEnMessage(String enMessage) {
        this.enMessage = enMessage;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setEnSeasonDisplayName(String enSeasonDisplayName) {
        this.enSeasonDisplayName = enSeasonDisplayName;
    }

    public void setEnSeriesName(String enSeriesName) {
        this.enSeriesName = enSeriesName;
    }

    public String getPeriodTitle() {
        return periodTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(enMessage);
        parcel.writeString(enName);
        parcel.writeString(enEpisodeId);
        parcel.writeString(enSeriesName);
        parcel.writeString(enSeasonDisplayName);
        parcel.writeString(description);
        parcel.writeString(periodTitle);
    }
}
