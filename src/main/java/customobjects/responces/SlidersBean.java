/*
 * Holds one slider card that Gson parses and that is passed between Android components as a
 * Parcelable, with a TelemetryData object parcelled inside it. The four strings and the nested
 * object are written and read in the same order.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SlidersBean implements Parcelable {


    public static final Creator<SlidersBean> CREATOR = new Creator<SlidersBean>() {
        @Override
        public SlidersBean createFromParcel(Parcel in) {
            return new SlidersBean(in);
        }

        @Override
        public SlidersBean[] newArray(int size) {
            return new SlidersBean[size];
        }
    };

    @SerializedName("description")
    String description;

    @SerializedName("a3_large_url")
    String a3LargeUrl;

    @SerializedName("name")
    private String name;

    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;

    /**
     * The "is_first" flag arrives as a string, not a boolean, and getIsFirstCard returns it
     * unchanged.
     */
    @SerializedName("is_first")
    private String isFirstCard;

    public SlidersBean() {
    }

    public String getA3LargeUrl() {
        return a3LargeUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getIsFirstCard() {
        return isFirstCard;
    }

    public String getName() {
        return name;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(description);
        parcel.writeString(a3LargeUrl);
        parcel.writeString(name);
        parcel.writeString(isFirstCard);
        // Nests the TelemetryData through its own writeToParcel; a null value is written as null
        // and read back as null.
        parcel.writeParcelable(telemetryData, i);
    }

    protected SlidersBean(Parcel in) {
        description = in.readString();
        a3LargeUrl = in.readString();
        name = in.readString();
        isFirstCard = in.readString();
        // The TelemetryData class loader lets readParcelable find that class's CREATOR; this read
        // must stay last to match the write order.
        telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
    }
}
