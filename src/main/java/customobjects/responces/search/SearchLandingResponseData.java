/*
 * Body of the search landing reply: a list of SearchGroups, a list of SearchTerms, a
 * SearchChannelSectionObj for channels and a placeholder string. Gson fills it from the "data"
 * object of SearchLandingResponse. The Parcel layout is the groups list, the terms list, channels
 * as a nested parcelable, and then the placeholder. The Parcel constructor mirrors that order, so
 * the four writes and four reads must stay aligned.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchLandingResponseData implements Parcelable {

    @SerializedName("groups")
    private ArrayList<SearchGroups> groups;

    @SerializedName("terms")
    private ArrayList<SearchTerms> terms;

    @SerializedName("channels")
    private SearchChannelSectionObj channels;
    @SerializedName("place_holder")
    private String placeHolder;

    public SearchLandingResponseData() {

    }

    /**
     * Channels are read with readParcelable and the class loader of SearchChannelSectionObj, so
     * the class name stored by writeParcelable can be resolved. The two lists use their CREATORs
     * directly and store no class name.
     */
    protected SearchLandingResponseData(Parcel in) {
        groups = in.createTypedArrayList(SearchGroups.CREATOR);
        terms = in.createTypedArrayList(SearchTerms.CREATOR);
        channels = in.readParcelable(SearchChannelSectionObj.class.getClassLoader());
        placeHolder = in.readString();
    }

    public static final Creator<SearchLandingResponseData> CREATOR = new Creator<SearchLandingResponseData>() {
        @Override
        public SearchLandingResponseData createFromParcel(Parcel in) {
            return new SearchLandingResponseData(in);
        }

        @Override
        public SearchLandingResponseData[] newArray(int size) {
            return new SearchLandingResponseData[size];
        }
    };

    public SearchChannelSectionObj getChannels() {
        return channels;
    }

    public ArrayList<SearchGroups> getGroups() {
        return groups;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public ArrayList<SearchTerms> getTerms() {
        return terms;
    }

    public void setChannels(SearchChannelSectionObj channels) {
        this.channels = channels;
    }

    public void setGroups(ArrayList<SearchGroups> groups) {
        this.groups = groups;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setTerms(ArrayList<SearchTerms> terms) {
        this.terms = terms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records the class name before the object's own fields; a null channels value
     * is written as a marker and readParcelable returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(groups);
        dest.writeTypedList(terms);
        dest.writeParcelable(channels, flags);
        dest.writeString(placeHolder);
    }
}
