/*
 * Wraps the "results" array of a recent-search reply, parsed by Gson, as a list of
 * SearchRecentResult items that can be passed in a Parcel. The single list is written with
 * writeTypedList and read back with createTypedArrayList using SearchRecentResult.CREATOR, so a
 * null list stays null after the round trip.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchRecentData implements Parcelable {
    @SerializedName("results")
    private List<SearchRecentResult> SearchRecentResultList;

    protected SearchRecentData(Parcel in) {
        SearchRecentResultList = in.createTypedArrayList(SearchRecentResult.CREATOR);
    }

    public static final Creator<SearchRecentData> CREATOR = new Creator<SearchRecentData>() {
        @Override
        public SearchRecentData createFromParcel(Parcel in) {
            return new SearchRecentData(in);
        }

        @Override
        public SearchRecentData[] newArray(int size) {
            return new SearchRecentData[size];
        }
    };

    public static Creator<SearchRecentData> getCREATOR() {
        return CREATOR;
    }

    public List<SearchRecentResult> getSearchRecentResultList() {
        return SearchRecentResultList;
    }

    @Override
    public String toString() {
        return "SearchRecentData{" +
                "SearchRecentResultList=" + SearchRecentResultList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(SearchRecentResultList);
    }
}
