/*
 * Data block of a category search reply: an end_of_page int and the SearchChannels entries found
 * under the "categories" key. It is Parcelable so SearchCategoryResponse can nest it, and
 * writeToParcel and the Parcel constructor keep the same order, the int first and then the typed
 * list.
 */
package customobjects.responces.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchCategoryData implements Parcelable {

    @SerializedName("end_of_page")
    private int endOfPage;
    /**
     * Each category reuses SearchChannels, so its id, logo URL and name land in categoryId,
     * categoryLogoUrl and channelName.
     */
    @SerializedName("categories")
    private ArrayList<SearchChannels> categoryList;

    public static final Creator<SearchCategoryData> CREATOR = new Creator<SearchCategoryData>() {
        @Override
        public SearchCategoryData createFromParcel(Parcel in) {
            return new SearchCategoryData(in);
        }

        @Override
        public SearchCategoryData[] newArray(int size) {
            return new SearchCategoryData[size];
        }
    };

    public static Parcelable.Creator<SearchCategoryData> getCREATOR() {
        return CREATOR;
    }

    public ArrayList<SearchChannels> getCategoryList() {
        return categoryList;
    }

    public int getEndOfPage() {
        return endOfPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override

    public String toString() {
        return "SearchCategoryData{" +
                "endOfPage=" + endOfPage +
                ", categoryList=" + categoryList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.endOfPage);
        // writeTypedList stores elements without class names, which is why the reader needs
        // SearchChannels.CREATOR; a null list is written as length -1 and comes back as null.
        dest.writeTypedList(this.categoryList);
    }

    protected SearchCategoryData(Parcel in) {
        this.endOfPage = in.readInt();
        this.categoryList = in.createTypedArrayList(SearchChannels.CREATOR);
    }
}
