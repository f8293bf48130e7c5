/*
 * Holds one page of series entries from the JSON "results" array, together with the "end_of_page"
 * value, and parcels both. The list is written with writeTypedList and rebuilt with
 * createTypedArrayList through StandaloneSeriesBean.CREATOR, so each element goes through that
 * class's own parcel code.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StandaloneSeries implements Parcelable {


    public static final Parcelable.Creator<StandaloneSeries> CREATOR = new Parcelable.Creator<StandaloneSeries>() {
        @Override
        public StandaloneSeries createFromParcel(Parcel parcel) {
            return new StandaloneSeries(parcel);
        }

        @Override
        public StandaloneSeries[] newArray(int i) {
            return new StandaloneSeries[i];
        }
    };

    public static Parcelable.Creator<StandaloneSeries> getCREATOR() {
        return CREATOR;
    }

    public StandaloneSeries() {
    }

    @SerializedName("results")
    private List<StandaloneSeriesBean> standaloneEpisodeList;

    /**
     * Stored as an int; this code passes it through unchanged and does not interpret it.
     */
    @SerializedName("end_of_page")
    private int endOfPage;

    public List<StandaloneSeriesBean> getStandaloneEpisodeList() {
        return standaloneEpisodeList;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    @Override
    public String toString() {
        return "StandaloneEpisode{" +
                " standaloneEpisodeList=" + standaloneEpisodeList +
                ", endOfPage=" + endOfPage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list goes first and endOfPage second, and the parcel constructor reads them in that
        // order.
        parcel.writeTypedList(standaloneEpisodeList);
        parcel.writeInt(endOfPage);
    }

    protected StandaloneSeries(Parcel parcel) {
        // A null list comes back as null rather than empty, and an empty list comes back empty.
        standaloneEpisodeList = parcel.createTypedArrayList(StandaloneSeriesBean.CREATOR);
        endOfPage = parcel.readInt();
    }

}
