/*
 * Wraps the StandaloneSeries page that Gson parses from the JSON key "series", forming the data
 * part of a series response. It parcels that one nested object with writeParcelable and reads it
 * back with readParcelable.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StandaloneSeriesData implements Parcelable {


    public static final Parcelable.Creator<StandaloneSeriesData> CREATOR = new Parcelable.Creator<StandaloneSeriesData>() {
        @Override
        public StandaloneSeriesData createFromParcel(Parcel parcel) {
            return new StandaloneSeriesData(parcel);
        }

        @Override
        public StandaloneSeriesData[] newArray(int i) {
            return new StandaloneSeriesData[i];
        }
    };

    public static Parcelable.Creator<StandaloneSeriesData> getCREATOR() {
        return CREATOR;
    }

    public StandaloneSeriesData() {
    }

    @SerializedName("series")
    private StandaloneSeries standaloneSeries;

    public StandaloneSeries getStandaloneSeries() {
        return standaloneSeries;
    }

    @Override
    public String toString() {
        return "StandaloneSeriesData{" +
                "StandaloneSeries=" + standaloneSeries +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Passes the caller's flags on to the nested page; a null page is written as a null
        // marker.
        parcel.writeParcelable(standaloneSeries, i);
    }


    protected StandaloneSeriesData(Parcel parcel) {
        // The StandaloneSeries class loader lets readParcelable locate that CREATOR, and a null
        // page reads back as null.
        standaloneSeries = parcel.readParcelable(StandaloneSeries.class.getClassLoader());
    }

}
