/*
 * Holds one group of search results parsed by Gson from JSON, where each field is filled from the
 * key in its @SerializedName, and lets that group travel between Android components as a
 * Parcelable. The group carries a content type, a name, an orientation, two integer counters and a
 * list of SearchQueryContentResultList items. writeToParcel and the Parcel constructor must handle
 * the six fields in the same order, because a Parcel is read back strictly in the sequence it was
 * written.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchQueryContentResults implements Parcelable {
    @SerializedName("content_type")
    private String contentType;
    @SerializedName("name")
    private String name;
    @SerializedName("results")
    private ArrayList<SearchQueryContentResultList> queryContentResultLists;
    @SerializedName("orientation")
    private String orientation;
    /**
     * Primitive int, so a JSON reply without the "end_of_page" key leaves it at 0 rather than
     * null.
     */
    @SerializedName("end_of_page")
    private int end_of_page;
    @SerializedName("count")
    private  int count;

    protected SearchQueryContentResults(Parcel in) {
        contentType = in.readString();
        name = in.readString();
        // Builds the list with SearchQueryContentResultList.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        queryContentResultLists = in.createTypedArrayList(SearchQueryContentResultList.CREATOR);
        orientation = in.readString();
        end_of_page = in.readInt();
        count = in.readInt();
    }

    /**
     * Required by Parcelable: Android looks up this static field to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<SearchQueryContentResults> CREATOR = new Creator<SearchQueryContentResults>() {
        @Override
        public SearchQueryContentResults createFromParcel(Parcel in) {
            return new SearchQueryContentResults(in);
        }

        @Override
        public SearchQueryContentResults[] newArray(int size) {
            return new SearchQueryContentResults[size];
        }
    };

    public static Creator<SearchQueryContentResults> getCREATOR() {
        return CREATOR;
    }

    public String getContentType() {
        return contentType;
    }

    public int getCount() {
        return count;
    }

    public int getEnd_of_page() {
        return end_of_page;
    }

    public String getName() {
        return name;
    }

    public String getOrientation() {
        return orientation;
    }

    public ArrayList<SearchQueryContentResultList> getQueryContentResultLists() {
        return queryContentResultLists;
    }

    @Override
    public String toString() {
        return "SearchQueryContentResults{" +
                "contentType='" + contentType + '\'' +
                ", name='" + name + '\'' +
                ", queryContentResultLists=" + queryContentResultLists +
                ", orientation='" + orientation + '\'' +
                ", end_of_page=" + end_of_page +
                ", count=" + count +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentType);
        dest.writeString(name);
        dest.writeTypedList(queryContentResultLists);
        dest.writeString(orientation);
        dest.writeInt(end_of_page);
        dest.writeInt(count);
    }
}
