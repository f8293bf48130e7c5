/*
 * Holds one named group of search terms. Gson sets the name from "name" and the strings from
 * "results", or code can build a group with the empty constructor and the two setters. The object
 * parcels as a string followed by a string list, and the Parcel constructor reads them back with
 * readString and createStringArrayList in the same order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchTerms implements Parcelable {
    @SerializedName("name")
    private String termName;
    @SerializedName("results")
    private ArrayList<String> termList;

    public SearchTerms() {
    }

    public ArrayList<String> getTermList() {
        return termList;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermList(ArrayList<String> termList) {
        this.termList = termList;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(termName);
        // writeStringList stores a null list as a null marker, so an unset termList comes back as
        // null rather than as an empty list.
        dest.writeStringList(termList);
    }

    protected SearchTerms(Parcel in) {
        termName = in.readString();
        termList = in.createStringArrayList();
    }

    public static final Creator<SearchTerms> CREATOR = new Creator<SearchTerms>() {
        @Override
        public SearchTerms createFromParcel(Parcel in) {
            return new SearchTerms(in);
        }

        @Override
        public SearchTerms[] newArray(int size) {
            return new SearchTerms[size];
        }
    };
}
