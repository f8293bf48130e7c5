/*
 * One page of the play feed: a string-to-string config map, the list of PlayFeedResult rows and
 * the end-of-page marker, filled by Gson and passed around as a Parcelable. writeToParcel and the
 * Parcel constructor use matching calls in the same order: the map as a Serializable, the list
 * through PlayFeedResult.CREATOR, and the Integer as a tagged value so that a null survives.
 */
package customobjects.responces.playfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PlayFeedData implements Parcelable {


    @SerializedName("config")
    private HashMap<String, String> feedConfig;

    /**
     * Stays null when the reply has no "results" key, so callers must null-check before iterating.
     */
    @SerializedName("results")
    private List<PlayFeedResult> results = null;
    /**
     * Boxed Integer so a missing "end_of_page" can be told apart from 0.
     */
    @SerializedName("end_of_page")
    private Integer endOfPage;

    public PlayFeedData() {
    }

    public Integer getEndOfPage() {
        return endOfPage;
    }

    public HashMap<String, String> getFeedConfig() {
        return feedConfig;
    }

    public List<PlayFeedResult> getResults() {
        return results;
    }

    public void setFeedConfig(HashMap feed_config) {
        this.feedConfig = feed_config;
    }

    @Override
    public String toString() {
        return "PlayFeedData{" +
                "feedConfig=" + feedConfig +
                ", results=" + results +
                ", endOfPage=" + endOfPage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(feedConfig);
        dest.writeTypedList(results);
        dest.writeValue(endOfPage);
    }

    protected PlayFeedData(Parcel in) {
        feedConfig = (HashMap) in.readSerializable();
        results = in.createTypedArrayList(PlayFeedResult.CREATOR);
        endOfPage = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<PlayFeedData> CREATOR = new Creator<PlayFeedData>() {
        @Override
        public PlayFeedData createFromParcel(Parcel in) {
            return new PlayFeedData(in);
        }

        @Override
        public PlayFeedData[] newArray(int size) {
            return new PlayFeedData[size];
        }
    };
}
