/*
 * Holds one page of liked episodes: the "results" list of StandaloneEpisodeBean items and the
 * "end_of_page" int, filled by Gson and carried across Parcels. writeToParcel and the Parcel
 * constructor must keep the same order, list first then the int, or the reading side gets
 * misaligned values.
 */
package customobjects.responces.mylikes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.channeldetails.StandaloneEpisodeBean;

import java.util.ArrayList;

public class MyLikesEpisodes implements Parcelable {

    @SerializedName("results")
    private ArrayList<StandaloneEpisodeBean> myLikesLists;
    /**
     * Plain int, so a reply without "end_of_page" leaves it at 0.
     */
    @SerializedName("end_of_page")
    private int endOfPage;

    protected MyLikesEpisodes(Parcel in) {
        // createTypedArrayList rebuilds each item with StandaloneEpisodeBean.CREATOR; a list
        // written as null comes back as null rather than empty.
        myLikesLists = in.createTypedArrayList(StandaloneEpisodeBean.CREATOR);
        endOfPage = in.readInt();
    }

    public static final Creator<MyLikesEpisodes> CREATOR = new Creator<MyLikesEpisodes>() {
        @Override
        public MyLikesEpisodes createFromParcel(Parcel in) {
            return new MyLikesEpisodes(in);
        }

        @Override
        public MyLikesEpisodes[] newArray(int size) {
            return new MyLikesEpisodes[size];
        }
    };

    public static Creator<MyLikesEpisodes> getCREATOR() {
        return CREATOR;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    public ArrayList<StandaloneEpisodeBean> getMyLikesLists() {
        return myLikesLists;
    }

    @Override
    public String toString() {
        return "MyLikesEpisodes{" +
                "myLikesLists=" + myLikesLists +
                ", endOfPage=" + endOfPage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(myLikesLists);
        dest.writeInt(endOfPage);
    }
}
