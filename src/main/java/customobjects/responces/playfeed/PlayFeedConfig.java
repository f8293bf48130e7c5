/*
 * Holds five paging offsets of the play feed as BigInteger values, mapped by Gson from the series,
 * music, episode, group and category offset keys. clear resets four of them to null, and
 * setGroupOffset is the only setter, so outside deserialization the other offsets change only
 * through clear.
 */
package customobjects.responces.playfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;

public class PlayFeedConfig implements Parcelable {

    /**
     * BigInteger holds an offset of any length without overflow; an absent key leaves the field
     * null.
     */
    @SerializedName("series_offset")
    private BigInteger seriesOffset;
    @SerializedName("music_offset")
    private BigInteger musicOffset;
    @SerializedName("episode_offset")
    private BigInteger episodeOffset;
    @SerializedName("group_offset")
    private BigInteger groupOffset;
    @SerializedName("category_offset")
    private BigInteger categoryOffset;

    public PlayFeedConfig() {

    }

    public PlayFeedConfig(Parcel in) {

    }

    public static final Creator<PlayFeedConfig> CREATOR = new Creator<PlayFeedConfig>() {
        @Override
        public PlayFeedConfig createFromParcel(Parcel in) {
            return new PlayFeedConfig(in);
        }

        @Override
        public PlayFeedConfig[] newArray(int size) {
            return new PlayFeedConfig[size];
        }
    };

    public static Creator<PlayFeedConfig> getCREATOR() {
        return CREATOR;
    }

    /**
     * Sets the music, episode, category and series offsets to null; groupOffset is not touched
     * here and keeps its value.
     */
    public void clear() {
        musicOffset = null;
        episodeOffset = null;
        categoryOffset = null;
        seriesOffset = null;
    }


    public BigInteger getCategoryOffset() {
        return categoryOffset;
    }

    public BigInteger getEpisodeOffset() {
        return episodeOffset;
    }

    public BigInteger getGroupOffset() {
        return groupOffset;
    }

    public BigInteger getMusicOffset() {
        return musicOffset;
    }

    public BigInteger getSeriesOffset() {
        return seriesOffset;
    }

    public void setGroupOffset(BigInteger groupOffset) {
        this.groupOffset = groupOffset;
    }

    @Override
    public String toString() {
        return "PlayFeedConfig{" +
                "seriesOffset=" + seriesOffset +
                ", musicOffset=" + musicOffset +
                ", episodeOffset=" + episodeOffset +
                ", categoryOffset=" + categoryOffset +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
