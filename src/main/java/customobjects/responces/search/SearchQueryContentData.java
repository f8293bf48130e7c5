/*
 * Body of a flat search query reply: a list of SearchQueryContentResults under "results" plus a
 * version string. It has getters only, so after Gson or the Parcel constructor fills the fields,
 * the object is not changed through its own methods. The Parcel layout is the typed list first and
 * then the version, and the constructor reads them in that same order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchQueryContentData implements Parcelable {

    public ArrayList<SearchQueryContentResults> getQueryContentResults() {
        return queryContentResults;
    }

    @SerializedName("results")
    private ArrayList<SearchQueryContentResults> queryContentResults;

    public String getVersion() {
        return version;
    }

    @SerializedName("version")
    private String version;

    public static final Creator<SearchQueryContentData> CREATOR = new Creator<SearchQueryContentData>() {
        @Override
        public SearchQueryContentData createFromParcel(Parcel in) {
            return new SearchQueryContentData(in);
        }

        @Override
        public SearchQueryContentData[] newArray(int size) {
            return new SearchQueryContentData[size];
        }
    };

    /**
     * Returns the same static CREATOR instance.
     */
    public static Creator<SearchQueryContentData> getCREATOR() {
        return CREATOR;
    }

    /**
     * The list part is the list's own toString, so what it prints depends on the toString of each
     * SearchQueryContentResults element.
     */
    @Override
    public String toString() {
        return "SearchQueryContentData{" +
                "queryContentResults=" + queryContentResults +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * The list is rebuilt through SearchQueryContentResults.CREATOR; a null list written by
     * writeTypedList comes back as null.
     */
    protected SearchQueryContentData(Parcel in) {
        queryContentResults = in.createTypedArrayList(SearchQueryContentResults.CREATOR);
        version = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(queryContentResults);
        dest.writeString(version);
    }
}
