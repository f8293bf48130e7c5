/*
 * Models one named group on the search landing payload: an integer id, an end_of_page int, an
 * orientation string, a group name and its list of SearchGroupSeries entries. Gson fills the
 * fields from JSON. For a Parcel, writeToParcel writes two ints, two strings and then the typed
 * list, and the Parcel constructor reads them back in that order, rebuilding each list element
 * through SearchGroupSeries.CREATOR. Instances are nested inside SearchLandingResponseData, which
 * parcels them as a typed list.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchGroups implements Parcelable {

    @SerializedName("id")
    private int groupId;

    @SerializedName("end_of_page")
    private int endOfPage;

    @SerializedName("orientation")
    private String orientation;

    @SerializedName("name")
    private String groupName;

    @SerializedName("series")
    private ArrayList<SearchGroupSeries> seriesList;

    public SearchGroups() {

    }

    /**
     * Both ints come first, so swapping groupId and endOfPage on one side only would not fail; the
     * values would simply trade places. createTypedArrayList gives null when a null list was
     * written.
     */
    protected SearchGroups(Parcel in) {
        groupId = in.readInt();
        endOfPage = in.readInt();
        orientation = in.readString();
        groupName = in.readString();
        seriesList = in.createTypedArrayList(SearchGroupSeries.CREATOR);
    }

    public static final Creator<SearchGroups> CREATOR = new Creator<SearchGroups>() {
        @Override
        public SearchGroups createFromParcel(Parcel in) {
            return new SearchGroups(in);
        }

        @Override
        public SearchGroups[] newArray(int size) {
            return new SearchGroups[size];
        }
    };

    public int getEndOfPage() {
        return endOfPage;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<SearchGroupSeries> getSeriesList() {
        return seriesList;
    }

    public void setEndOfPage(int endOfPage) {
        this.endOfPage = endOfPage;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setSeriesList(ArrayList<SearchGroupSeries> seriesList) {
        this.seriesList = seriesList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes the size and then each element through its own writeToParcel; a null
     * list is recorded as a marker that the read side turns back into null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(endOfPage);
        dest.writeString(orientation);
        dest.writeString(groupName);
        dest.writeTypedList(seriesList);
    }
}
