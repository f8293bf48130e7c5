/*
 * One search hit, used both for channels and for categories: an id, a logo URL and a name read
 * from JSON, plus a follower count and a type. Gson fills the annotated fields. type has no
 * SerializedName, so it comes from setType or from a JSON key that Gson's naming policy derives
 * from the field name. It is Parcelable so lists of it can be nested with writeTypedList in
 * SearchChannelSectionObj and SearchCategoryData, and the five strings are written and read in one
 * fixed order.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchChannels implements Parcelable {
    /**
     *
     "id": "...",

     "logo_url": "...",

     "name": "...",

     */

    @SerializedName("id")
    private String categoryId;

    @SerializedName("logo_url")
    private  String categoryLogoUrl;

    @SerializedName("name")
    private String channelName;

    /**
     * Kept as a String, and it has no setter, so it can only come from JSON or from a Parcel.
     */
    @SerializedName("followers_count")
    private String followersCount;

    private  String type;

    /**
     * Sets only the three identifying fields and leaves followersCount and type null.
     */
    public SearchChannels(String categoryId, String categoryLogoUrl, String channelName) {
        this.categoryId = categoryId;
        this.categoryLogoUrl = categoryLogoUrl;
        this.channelName = channelName;
    }

    public SearchChannels() {
    }

    public static Parcelable.Creator<SearchChannels> getCREATOR() {
        return CREATOR;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryLogoUrl() {
        return categoryLogoUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public String getType() {
        return type;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryLogoUrl(String categoryLogoUrl) {
        this.categoryLogoUrl = categoryLogoUrl;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setType(String type) {
        this.type = type;
    }


    //Parcelable Implementation
    public static final Creator<SearchChannels> CREATOR = new Creator<SearchChannels>() {
        @Override
        public SearchChannels createFromParcel(Parcel in) {
            return new SearchChannels(in);
        }

        @Override
        public SearchChannels[] newArray(int size) {
            return new SearchChannels[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryLogoUrl);
        dest.writeString(this.channelName);
        dest.writeString(this.followersCount);
        dest.writeString(this.type);
    }

    /**
     * Reads the strings back in the exact order writeToParcel wrote them, so adding a field means
     * adding it at the same position in both.
     */
    protected SearchChannels(Parcel in) {
        this.categoryId = in.readString();
        this.categoryLogoUrl = in.readString();
        this.channelName = in.readString();
        this.followersCount = in.readString();
        this.type = in.readString();
    }
}
