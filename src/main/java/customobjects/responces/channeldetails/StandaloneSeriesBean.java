/*
 * Holds one series entry that Gson parses using the keys in the @SerializedName annotations, and
 * parcels it field by field. The parcel constructor reads exactly what writeToParcel writes, in
 * the same order, with TelemetryData nested as a Parcelable. viewType has no JSON annotation,
 * defaults to 2 and is the only field with a setter; it is also written to the parcel, so a value
 * set in code survives unparcelling.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.TelemetryData;

public class StandaloneSeriesBean implements Parcelable {

    /**
     * StandaloneSeries passes this CREATOR to createTypedArrayList to rebuild each list element.
     */
    public static final Parcelable.Creator<StandaloneSeriesBean> CREATOR = new Parcelable.Creator<StandaloneSeriesBean>() {
        @Override
        public StandaloneSeriesBean createFromParcel(Parcel parcel) {
            return new StandaloneSeriesBean(parcel);
        }

        @Override
        public StandaloneSeriesBean[] newArray(int i) {
            return new StandaloneSeriesBean[i];
        }
    };

    public static Parcelable.Creator<StandaloneSeriesBean> getCREATOR() {
        return CREATOR;
    }

    @SerializedName("id")
    private String id;
    @SerializedName("no_of_episodes")
    private String noOfEpisodes;
    @SerializedName("season_count")
    private String seasonCount;
    @SerializedName("a4_medium_url")
    private String a4MediumUrl;
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;
    @SerializedName("name")
    private String name;
    /**
     * Unlike the other payload fields this is an int, and this code only passes it through.
     */
    @SerializedName("latest_release")
    private int latestRelease;
    @SerializedName("description")
    private String description;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("uploaded_at")
    private String uploadedAt;


    /**
     * Instances created by Gson keep this default of 2, because the no-arg constructor sets
     * nothing else.
     */
    private int viewType = 2;

    /**
     * Private, so code elsewhere has to choose a viewType when building an entry; Gson still calls
     * it reflectively, which runs the initializer.
     */
    private StandaloneSeriesBean() {
    }

    /**
     * The only public constructor. It builds an entry in code with every payload field left null or 0.
     */
    public StandaloneSeriesBean(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getId() {
        return id;
    }

    public String getNoOfEpisodes() {
        return noOfEpisodes;
    }

    public String getSeasonCount() {
        return seasonCount;
    }

    public String getA4MediumUrl() {
        return a4MediumUrl;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public String getName() {
        return name;
    }

    public int getLatestRelease() {
        return latestRelease;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getUploadedAt() {
        return uploadedAt;
    }

    @Override
    public String toString() {
        return "StandaloneSeriesBean{" +
                "id='" + id + '\'' +
                ", noOfEpisodes='" + noOfEpisodes + '\'' +
                ", seasonCount='" + seasonCount + '\'' +
                ", a4MediumUrl='" + a4MediumUrl + '\'' +
                ", telemetryData=" + telemetryData +
                ", name='" + name + '\'' +
                ", latestRelease=" + latestRelease +
                ", description='" + description + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", uploadedAt='" + uploadedAt + '\'' +
                ", viewType=" + viewType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, noOfEpisodes, seasonCount, a4MediumUrl, telemetryData, name, latestRelease,
     * description, categoryId, uploadedAt, then viewType. The parcel constructor mirrors this
     * order, so changing one side alone shifts every later read onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(noOfEpisodes);
        parcel.writeString(seasonCount);
        parcel.writeString(a4MediumUrl);
        parcel.writeParcelable(telemetryData, i);
        parcel.writeString(name);
        parcel.writeInt(latestRelease);
        parcel.writeString(description);
        parcel.writeString(categoryId);
        parcel.writeString(uploadedAt);
        parcel.writeInt(viewType);

    }


    protected StandaloneSeriesBean(Parcel parcel) {
        id = parcel.readString();
        noOfEpisodes = parcel.readString();
        seasonCount = parcel.readString();
        a4MediumUrl = parcel.readString();
        // The TelemetryData class loader lets readParcelable find that CREATOR, and a null written
        // earlier reads back as null.
        telemetryData = parcel.readParcelable(TelemetryData.class.getClassLoader());
        name = parcel.readString();
        latestRelease = parcel.readInt();
        description = parcel.readString();
        categoryId = parcel.readString();
        uploadedAt = parcel.readString();
        viewType = parcel.readInt();
    }
}
