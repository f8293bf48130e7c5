/*
 * Body of a grouped search reply: a list of SearchQueryContentResultList items, end_of_page and
 * count ints, and a version string. There are no setters; the fields are filled either by Gson or
 * by the protected Parcel constructor, which is reached through CREATOR. The Parcel layout is the
 * typed list, endOfPage, count and then version, and writeToParcel keeps that exact order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchQueryContentGroupData implements Parcelable {


    public static final Creator<SearchQueryContentGroupData> CREATOR = new Creator<SearchQueryContentGroupData>() {
        @Override
        public SearchQueryContentGroupData createFromParcel(Parcel in) {
            return new SearchQueryContentGroupData(in);
        }

        @Override
        public SearchQueryContentGroupData[] newArray(int size) {
            return new SearchQueryContentGroupData[size];
        }
    };
    @SerializedName("results")
    private ArrayList<SearchQueryContentResultList> queryContentResults;
    @SerializedName("end_of_page")
    private int endOfPage;
    @SerializedName("count")
    private int count;
    @SerializedName("version")
    private String version;

    /**
     * endOfPage is read before count; both are ints, so a reordering on one side only would
     * silently swap them instead of failing.
     */
    protected SearchQueryContentGroupData(Parcel in) {
        queryContentResults = in.createTypedArrayList(SearchQueryContentResultList.CREATOR);
        endOfPage = in.readInt();
        count = in.readInt();
        version = in.readString();
    }

    public static Creator<SearchQueryContentGroupData> getCREATOR() {
        return CREATOR;
    }

    public int getCount() {
        return count;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    public ArrayList<SearchQueryContentResultList> getQueryContentResults() {
        return queryContentResults;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each list element is written by SearchQueryContentResultList.writeToParcel, so a change to
     * that class's field order affects this layout too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(queryContentResults);
        dest.writeInt(endOfPage);
        dest.writeInt(count);
        dest.writeString(version);
    }
}
