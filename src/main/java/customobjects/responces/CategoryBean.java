/*
 * Gson model of a category with names, two image URLs, type, orientation and a nested series
 * array, which can also travel in an Android Parcel. writeToParcel and the Parcel constructor must
 * use the same order: id, A3 URL, name, A4 URL, alias, category name, type, orientation, then
 * series. CREATOR rebuilds instances from that stream.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryBean implements Parcelable {

    /**
     * No-arg constructor for Gson and direct use; every field stays null until filled.
     */
    public CategoryBean() {

    }

    @SerializedName("series")
    SeriesBean[] seriesBeans;
    @SerializedName("a3_series_image_url")
    String a3SeriesImageUrl;
    @SerializedName("a4_series_image_url")
    String a4SeriesImageUrl;
    @SerializedName("alias_name")
    String aliasName;
    /**
     * The category_id key is stored in id, which the parcel writes first.
     */
    @SerializedName("category_id")
    String id;
    @SerializedName("category_name")
    String categoryName;
    @SerializedName("name")
    String name;
    @SerializedName("type")
    String type;
    @SerializedName("orientation")
    String orientation;

    public String getA3SeriesImageUrl() {
        return a3SeriesImageUrl;
    }

    public String getA4SeriesImageUrl() {
        return a4SeriesImageUrl;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrientation() {
        return orientation;
    }

    public SeriesBean[] getSeriesBeans() {
        return seriesBeans;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(a3SeriesImageUrl);
        dest.writeString(name);
        dest.writeString(a4SeriesImageUrl);
        dest.writeString(aliasName);
        dest.writeString(categoryName);
        dest.writeString(type);
        dest.writeString(orientation);
        // Written without class names, so reading needs SeriesBean.CREATOR; a null array reads
        // back as null.
        dest.writeTypedArray(seriesBeans, flags);
    }

    /**
     * Must mirror writeToParcel exactly; adding or reordering a field on one side only shifts
     * every later value.
     */
    protected CategoryBean(Parcel in) {
        id = in.readString();
        a3SeriesImageUrl = in.readString();
        name = in.readString();
        a4SeriesImageUrl = in.readString();
        aliasName = in.readString();
        categoryName = in.readString();
        type = in.readString();
        orientation = in.readString();
        seriesBeans = in.createTypedArray(SeriesBean.CREATOR);
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are flattened.
        return 0;
    }
}
