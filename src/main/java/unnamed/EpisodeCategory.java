package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.ContinueWatchEpisodeBean;

import java.util.ArrayList;

/**
 * One page of an episode row (the Saved tab's continue-watching row): the row's id, title and
 * type, its episodes, and has_more as the server sends it ("0" while further pages follow, "1" on
 * the last page). Passed to the row in its arguments, so it is Parcelable.
 */
public class EpisodeCategory implements Parcelable {

    @SerializedName("id")
    private String categoryId;

    @SerializedName("name")
    private String title;

    @SerializedName("type")
    private String categoryType;

    @SerializedName("results")
    private ArrayList<ContinueWatchEpisodeBean> episodes = new ArrayList<>();

    @SerializedName("has_more")
    private String hasMore;

    public String getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public ArrayList<ContinueWatchEpisodeBean> getEpisodes() {
        return episodes;
    }

    public String getHasMore() {
        return hasMore;
    }

    protected EpisodeCategory(Parcel in) {
        categoryId = in.readString();
        title = in.readString();
        categoryType = in.readString();
        episodes = in.createTypedArrayList(ContinueWatchEpisodeBean.CREATOR);
        hasMore = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(title);
        dest.writeString(categoryType);
        dest.writeTypedList(episodes);
        dest.writeString(hasMore);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EpisodeCategory> CREATOR = new Creator<EpisodeCategory>() {
        @Override
        public EpisodeCategory createFromParcel(Parcel in) {
            return new EpisodeCategory(in);
        }

        @Override
        public EpisodeCategory[] newArray(int size) {
            return new EpisodeCategory[size];
        }
    };
}
