/*
 * Holds two offsets, "episode_offset" and "upnext_offset", as strings parsed by Gson, and carries
 * them between Android components as a Parcelable.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpnextConfig implements Parcelable {

    public static final Creator<UpnextConfig> CREATOR = new Creator<UpnextConfig>() {
        @Override
        public UpnextConfig createFromParcel(Parcel in) {
            return new UpnextConfig(in);
        }

        @Override
        public UpnextConfig[] newArray(int size) {
            return new UpnextConfig[size];
        }
    };

    @SerializedName("episode_offset")
    String episodeOffset;

    /**
     * Kept as a String, so any numeric use needs parsing by the caller; setUpnextOffset writes to
     * this field.
     */
    @SerializedName("upnext_offset")
    String UpnextOffset;

    public UpnextConfig() {
    }

    public String getEpisodeOffset() {
        return episodeOffset;
    }

    public String getUpnextOffset() {
        return UpnextOffset;
    }

    public void setEpisodeOffset(String episodeOffset) {
        this.episodeOffset = episodeOffset;
    }

    public void setUpnextOffset(String upnextOffset) {
        UpnextOffset = upnextOffset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes episodeOffset before UpnextOffset, and the Parcel constructor reads them back in that
     * order, so the two methods must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(episodeOffset);
        parcel.writeString(UpnextOffset);
    }

    protected UpnextConfig(Parcel in) {
        episodeOffset = in.readString();
        UpnextOffset = in.readString();
    }
}
