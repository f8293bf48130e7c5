/*
 * One page of a channel's series list, filled by Gson from "results" and "end_of_page" and passed
 * between components as a Parcelable. In both writeToParcel and the Parcel constructor, endOfPage
 * comes first and the list second, which is not the order the fields are declared in.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChannelDetailsSeries implements Parcelable {
    @SerializedName("results")
    private ArrayList<ChannelDetailsSeriesObj> seriesList;
    /**
     * An int that stays 0 when the key is absent.
     */
    @SerializedName("end_of_page")
    private int endOfPage;

    /**
     * Reads endOfPage before the list to match writeToParcel; swapping the two would read the
     * list's length prefix as endOfPage.
     */
    protected ChannelDetailsSeries(Parcel in) {
        endOfPage = in.readInt();
        seriesList = in.createTypedArrayList(ChannelDetailsSeriesObj.CREATOR);
    }

    public static final Creator<ChannelDetailsSeries> CREATOR = new Creator<ChannelDetailsSeries>() {
        @Override
        public ChannelDetailsSeries createFromParcel(Parcel in) {
            return new ChannelDetailsSeries(in);
        }

        @Override
        public ChannelDetailsSeries[] newArray(int size) {
            return new ChannelDetailsSeries[size];
        }
    };

    public int getEndOfPage() {
        return endOfPage;
    }

    public void setEndOfPage(int endOfPage) {
        this.endOfPage = endOfPage;
    }

    /**
     * Never returns null. When no list is set, it returns a new empty list without storing it, so
     * anything added to that list is lost; use setSeriesList to keep entries.
     */
    public ArrayList<ChannelDetailsSeriesObj> getSeriesList() {
        if (seriesList != null)
            return seriesList;
        else
            return new ArrayList<>();
    }

    public void setSeriesList(ArrayList<ChannelDetailsSeriesObj> seriesList) {
        this.seriesList = seriesList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(endOfPage);
        parcel.writeTypedList(seriesList);
    }
}
