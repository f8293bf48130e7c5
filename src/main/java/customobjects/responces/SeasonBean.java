/*
 * Holds one season of a series. Gson binds season_id, name, season_number and telemetry_data
 * through annotations. seasonDisplayName, seriesId, categoryId and extras have no @SerializedName,
 * so Gson matches them only by their Java names under its naming policy, and the full constructor
 * or setters can also fill them. As a Parcelable it travels between Android components, and
 * CREATOR hands the Parcel to the protected constructor, which reads values in the order
 * writeToParcel writes them.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SeasonBean implements Parcelable {
    /**
     * season_id is bound to an int, and a missing key leaves it 0.
     */
    @SerializedName("season_id")
    int seasonId;
    @SerializedName("name")
    String name;
    @SerializedName("season_number")
    String seasonNumber;
    String seasonDisplayName;
    int seriesId;
    int categoryId;
    int extras;
    @SerializedName("telemetry_data")
    TelemetryData telemetryData;

    public static final Creator<SeasonBean> CREATOR = new Creator<SeasonBean>() {
        @Override
        public SeasonBean createFromParcel(Parcel in) {
            return new SeasonBean(in);
        }

        @Override
        public SeasonBean[] newArray(int size) {
            return new SeasonBean[size];
        }
    };

    /**
     * Sets all eight fields at once, with no checks on any value.
     */
    public SeasonBean(int seasonId, String name, String seasonNumber, String seasonDisplayName, int seriesId, int categoryId, int extras, TelemetryData telemetryData) {
        this.seasonId = seasonId;
        this.name = name;
        this.seasonNumber = seasonNumber;
        this.seasonDisplayName = seasonDisplayName;
        this.seriesId = seriesId;
        this.categoryId = categoryId;
        this.extras = extras;
        this.telemetryData = telemetryData;
    }


    public int getCategoryId() {
        return categoryId;
    }

    public int getExtras() {
        return extras;
    }

    public String getName() {
        return name;
    }

    public String getSeasonDisplayName() {
        return seasonDisplayName;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setExtras(int extras) {
        this.extras = extras;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeasonDisplayName(String seasonDisplayName) {
        this.seasonDisplayName = seasonDisplayName;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public void setSeasonNumber(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public void setTelemetryData(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight values in this order: seasonId, name, seasonNumber, seasonDisplayName,
        // seriesId, categoryId, extras, telemetryData. The Parcel constructor reads that exact
        // sequence, and the types must line up position by position.
        dest.writeInt(this.seasonId);
        dest.writeString(this.name);
        dest.writeString(this.seasonNumber);
        dest.writeString(this.seasonDisplayName);
        dest.writeInt(this.seriesId);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.extras);
        // Unlike the writeParcelable calls in the other beans, writeValue first writes a type tag,
        // and null gets its own tag.
        dest.writeValue(this.telemetryData);
    }


    protected SeasonBean(Parcel in) {
        this.seasonId = in.readInt();
        this.name = in.readString();
        this.seasonNumber = in.readString();
        this.seasonDisplayName = in.readString();
        this.seriesId = in.readInt();
        this.categoryId = in.readInt();
        this.extras = in.readInt();
        // The cast is needed because readValue returns Object. The class loader resolves the class
        // that writeValue recorded with the value.
        this.telemetryData = (TelemetryData) in.readValue(TelemetryData.class.getClassLoader());
    }
}
