/*
 * One page of standalone episodes, filled by Gson from "count", "results" and "end_of_page" and
 * passed between components as a Parcelable. There are no setters, so values come only from Gson
 * or from the Parcel constructor. That constructor reads count, the list and endOfPage in the same
 * order writeToParcel writes them.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StandaloneEpisode implements Parcelable {
    /**
     * Returns the same static Creator that the framework uses.
     */
    public static Creator<StandaloneEpisode> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<StandaloneEpisode> CREATOR = new Creator<StandaloneEpisode>() {
        @Override
        public StandaloneEpisode createFromParcel(Parcel in) {
            return new StandaloneEpisode(in);
        }

        @Override
        public StandaloneEpisode[] newArray(int size) {
            return new StandaloneEpisode[size];
        }
    };
    @SerializedName("count")
    private int count;
    @SerializedName("results")
    private List<StandaloneEpisodeBean> standaloneEpisodeList;
    @SerializedName("end_of_page")
    private int endOfPage;

    public StandaloneEpisode() {
    }

    /**
     * Uses StandaloneEpisodeBean.CREATOR to rebuild each entry written by writeTypedList; a list
     * written as null comes back as null.
     */
    protected StandaloneEpisode(Parcel in) {
        count = in.readInt();
        standaloneEpisodeList = in.createTypedArrayList(StandaloneEpisodeBean.CREATOR);
        endOfPage = in.readInt();
    }

    public int getCount() {
        return count;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    /**
     * Returns the field itself, which is null when the reply had no "results" key.
     */
    public List<StandaloneEpisodeBean> getStandaloneEpisodeList() {
        return standaloneEpisodeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeTypedList(standaloneEpisodeList);
        parcel.writeInt(endOfPage);
    }

    @Override
    public String toString() {
        return "StandaloneEpisode{" +
                "count=" + count +
                ", standaloneEpisodeList=" + standaloneEpisodeList +
                ", endOfPage=" + endOfPage +
                '}';
    }
}
