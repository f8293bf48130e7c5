/*
 * Data block of a group search reply: the SearchGroupResults list under "results" and a version
 * string. It is Parcelable so SearchGroupResponse can nest it; the list is written before the
 * version and read back in that order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchGroupData implements Parcelable {
    @SerializedName("results")
    private ArrayList<SearchGroupResults> searchGroupResults;

    @SerializedName("version")
    private String version;

    public static final Creator<SearchGroupData> CREATOR = new Creator<SearchGroupData>() {
        @Override
        public SearchGroupData createFromParcel(Parcel in) {
            return new SearchGroupData(in);
        }

        @Override
        public SearchGroupData[] newArray(int size) {
            return new SearchGroupData[size];
        }
    };

    public static Parcelable.Creator<SearchGroupData> getCREATOR() {
        return CREATOR;
    }

    public ArrayList<SearchGroupResults> getSearchGroupResults() {
        return searchGroupResults;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.searchGroupResults);
        dest.writeString(this.version);
    }

    protected SearchGroupData(Parcel in) {
        // Rebuilds each entry with SearchGroupResults.CREATOR because writeTypedList stored no
        // class names; a list written as null comes back as null.
        this.searchGroupResults = in.createTypedArrayList(SearchGroupResults.CREATOR);
        this.version = in.readString();
    }
}
