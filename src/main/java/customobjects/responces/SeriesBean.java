/*
 * Carries one series record that Gson parses from JSON and that is passed between Android
 * components as a Parcelable. Gson fills the annotated fields, while mViewType is kept locally
 * with a default of 2 and can be changed through setmViewType. writeToParcel and the Parcel
 * constructor must handle the same seventeen values in the same order, because a Parcel is read
 * back by position.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SeriesBean implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; the array factory only allocates,
     * leaving every slot null.
     */
    public static final Creator<SeriesBean> CREATOR = new Creator<SeriesBean>() {
        @Override
        public SeriesBean createFromParcel(Parcel in) {
            return new SeriesBean(in);
        }

        @Override
        public SeriesBean[] newArray(int size) {
            return new SeriesBean[size];
        }
    };

    @SerializedName("series_id")
    String id;

    @SerializedName("name")
    String name;

    @SerializedName("description")
    String description;

    @SerializedName("number_of_episodes")
    String numberOfEpisodes;

    @SerializedName("third_party")
    String mThirdParty;

    @SerializedName("category_id")
    String categoryId;

    @SerializedName("thumbnail_image_url")
    String thumbnailImageUrl;

    @SerializedName("season_id")
    String seasonId;

    /**
     * Parsed as an int, so it stays 0 when the key is missing from the JSON.
     */
    @SerializedName("purchased")
    int purchased;


    @SerializedName("rental_text")
    String rentalText;

    @SerializedName("superscript_text")
    String superscriptText;

    @SerializedName("a4_series_image_url")
    String a4SeriesImageUrl;

    @SerializedName("result")
    String result;

    @SerializedName("episode_id")
    String episodeId;

    /**
     * Returns the value of the "type" key, which is declared just below.
     */
    public String getType() {
        return type;
    }

    @SerializedName("type")
    String type;

    @SerializedName("a3_series_image_url")
    String a3SeriesImageUrl;


    /**
     * Has no SerializedName; Gson uses the no-arg constructor, so this initializer leaves it at 2
     * whenever the JSON has no matching field.
     */
    int mViewType = 2;

    public SeriesBean() {
    }


    public String getA3SeriesImageUrl() {
        return a3SeriesImageUrl;
    }

    public String getA4SeriesImageUrl() {
        return a4SeriesImageUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumberOfEpisodes() {
        return numberOfEpisodes;
    }

    public int getPurchased() {
        return purchased;
    }

    public String getRentalText() {
        return rentalText;
    }

    public String getResult() {
        return result;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getSuperscriptText() {
        return superscriptText;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getmThirdParty() {
        return mThirdParty;
    }

    public int getmViewType() {
        return mViewType;
    }

    public void setmViewType(int mViewType) {
        this.mViewType = mViewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen strings and two ints in a fixed order that the Parcel constructor mirrors:
     * purchased comes right after seasonId and mViewType comes last. A new field must be added at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(numberOfEpisodes);
        parcel.writeString(mThirdParty);
        parcel.writeString(categoryId);
        parcel.writeString(thumbnailImageUrl);
        parcel.writeString(seasonId);
        parcel.writeInt(purchased);
        parcel.writeString(rentalText);
        parcel.writeString(superscriptText);
        parcel.writeString(a4SeriesImageUrl);
        parcel.writeString(result);
        parcel.writeString(episodeId);
        parcel.writeString(type);
        parcel.writeString(a3SeriesImageUrl);
        parcel.writeInt(mViewType);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; a swapped line would silently give one
     * string field another's value, or misread an int.
     */
    protected SeriesBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        numberOfEpisodes = in.readString();
        mThirdParty = in.readString();
        categoryId = in.readString();
        thumbnailImageUrl = in.readString();
        seasonId = in.readString();
        purchased = in.readInt();
        rentalText = in.readString();
        superscriptText = in.readString();
        a4SeriesImageUrl = in.readString();
        result = in.readString();
        episodeId = in.readString();
        type = in.readString();
        a3SeriesImageUrl = in.readString();
        mViewType = in.readInt();
    }
}
