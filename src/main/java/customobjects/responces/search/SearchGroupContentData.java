/*
 * Data block of a group details reply: the content items under "results", an end_of_page int and a
 * version string. It is Parcelable so SearchGroupDetailsResponse can nest it. The list is written
 * first, then the int, then the version, and the Parcel constructor reads them back in that same
 * order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchGroupContentData implements Parcelable {

    /**
     * "data": {
     * "end_of_page": 1,
     * "results": [
     */
    @SerializedName("results")
    private ArrayList<SearchGroupContentResult> groupContentResults;

    @SerializedName("end_of_page")
    private int endOfPage;

    /**
     * A version string from the server that this class only stores, parcels and prints.
     */
    @SerializedName("version")
    private  String version;

    public static final Creator<SearchGroupContentData> CREATOR = new Creator<SearchGroupContentData>() {
        @Override
        public SearchGroupContentData createFromParcel(Parcel in) {
            return new SearchGroupContentData(in);
        }

        @Override
        public SearchGroupContentData[] newArray(int size) {
            return new SearchGroupContentData[size];
        }
    };

    public static Parcelable.Creator<SearchGroupContentData> getCREATOR() {
        return CREATOR;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    public ArrayList<SearchGroupContentResult> getGroupContentResults() {
        return groupContentResults;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SearchGroupContentData{" +
                "groupContentResults=" + groupContentResults +
                ", endOfPage=" + endOfPage +
                ", version='" + version + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores elements without class names, so the reader passes
        // SearchGroupContentResult.CREATOR; a null list is written as length -1 and read back as
        // null.
        dest.writeTypedList(this.groupContentResults);
        dest.writeInt(this.endOfPage);
        dest.writeString(this.version);
    }

    protected SearchGroupContentData(Parcel in) {
        this.groupContentResults = in.createTypedArrayList(SearchGroupContentResult.CREATOR);
        this.endOfPage = in.readInt();
        this.version = in.readString();
    }
}
