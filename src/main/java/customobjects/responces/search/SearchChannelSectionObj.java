/*
 * One named section of channel search results, such as the "Famous Channels" sample, holding its
 * name, an end_of_page int and the SearchChannels found under "results". Setters let code build a
 * section by hand, and the Parcelable methods let a section be placed in a Bundle or Intent.
 * Fields go into the Parcel as an int, a string and a typed list, and they come back in that same
 * order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchChannelSectionObj implements Parcelable {

    @SerializedName("end_of_page")
    private int endOfPage;
    @SerializedName("name")
    private String sectionName;

    /**
     * Package-private, unlike the other fields, so classes in this package can reach it directly
     * as well as through getChannelList.
     */
    @SerializedName("results")
    ArrayList<SearchChannels> channelList;

    /*
     "end_of_page": 1,
      "name": "Famous Channels",
     */

    public SearchChannelSectionObj() {
    }

    public ArrayList<SearchChannels> getChannelList() {
        return channelList;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setChannelList(ArrayList<SearchChannels> channelList) {
        this.channelList = channelList;
    }

    public void setEndOfPage(int endOfPage) {
        this.endOfPage = endOfPage;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    //Parcelable Implementation

    public static final Parcelable.Creator<SearchChannelSectionObj> CREATOR = new Parcelable.Creator<SearchChannelSectionObj>() {
        @Override
        public SearchChannelSectionObj createFromParcel(Parcel in) {
            return new SearchChannelSectionObj(in);
        }

        @Override
        public SearchChannelSectionObj[] newArray(int size) {
            return new SearchChannelSectionObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.endOfPage);
        dest.writeString(this.sectionName);
        dest.writeTypedList(this.channelList);
    }

    protected SearchChannelSectionObj(Parcel in) {
        this.endOfPage = in.readInt();
        this.sectionName = in.readString();
        // Rebuilds each element with SearchChannels.CREATOR because writeTypedList stored no class
        // names; a null list comes back as null.
        this.channelList = in.createTypedArrayList(SearchChannels.CREATOR);
    }


}
