/*
 * Holds one series entry inside a search group, mapped by Gson from the "id", "category_id",
 * "a4_medium_url" and "aspect_medium_url" keys onto four string fields. It can also travel through
 * an Android Parcel: writeToParcel writes the four strings, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order. The public no-arg constructor lets callers
 * and Gson build an empty instance that the setters then fill.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchGroupSeries implements Parcelable {

    @SerializedName("id")
    private String seriesId;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("a4_medium_url")
    private String portraitSeriesImage;

    @SerializedName("aspect_medium_url")
    private String landscapeSeriesImage;


    public SearchGroupSeries() {

    }

    /**
     * Reads seriesId, categoryId, portrait image, then landscape image, the exact order
     * writeToParcel uses; changing one side alone shifts every value into the wrong field.
     */
    protected SearchGroupSeries(Parcel in) {
        seriesId = in.readString();
        categoryId = in.readString();
        portraitSeriesImage = in.readString();
        landscapeSeriesImage = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<SearchGroupSeries> CREATOR = new Creator<SearchGroupSeries>() {
        @Override
        public SearchGroupSeries createFromParcel(Parcel in) {
            return new SearchGroupSeries(in);
        }

        @Override
        public SearchGroupSeries[] newArray(int size) {
            return new SearchGroupSeries[size];
        }
    };

    public String getCategoryId() {
        return categoryId;
    }

    public String getLandscapeSeriesImage() {
        return landscapeSeriesImage;
    }

    public String getPortraitSeriesImage() {
        return portraitSeriesImage;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setLandscapeSeriesImage(String landscapeSeriesImage) {
        this.landscapeSeriesImage = landscapeSeriesImage;
    }

    public void setPortraitSeriesImage(String portraitSeriesImage) {
        this.portraitSeriesImage = portraitSeriesImage;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * A null string is written as a null marker and comes back as null, so unset images survive a
     * round trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seriesId);
        dest.writeString(categoryId);
        dest.writeString(portraitSeriesImage);
        dest.writeString(landscapeSeriesImage);
    }


}
