/*
 * Wraps the single object that Gson parses from the JSON key "episodes", forming the data part of
 * an episode response, and lets it travel as a Parcelable. The parcel holds only that nested
 * object, written with writeParcelable and read back with readParcelable.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StandaloneEpisodeData implements Parcelable {


    public static final Parcelable.Creator<StandaloneEpisodeData> CREATOR = new Parcelable.Creator<StandaloneEpisodeData>() {
        @Override
        public StandaloneEpisodeData createFromParcel(Parcel parcel) {
            return new StandaloneEpisodeData(parcel);
        }

        @Override
        public StandaloneEpisodeData[] newArray(int i) {
            return new StandaloneEpisodeData[i];
        }
    };

    public static Parcelable.Creator<StandaloneEpisodeData> getCREATOR() {
        return CREATOR;
    }

    public StandaloneEpisodeData() {
    }

    @SerializedName("episodes")
    private StandaloneEpisode standaloneEpisode;

    public StandaloneEpisode getStandaloneEpisode() {
        return standaloneEpisode;
    }

    @Override
    public String toString() {
        return "StandaloneEpisodeData{" +
                "standaloneEpisode=" + standaloneEpisode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Passes the caller's flags through to the nested object; a null field is written as a
        // null marker.
        parcel.writeParcelable(standaloneEpisode, i);
    }


    protected StandaloneEpisodeData(Parcel parcel) {
        // The StandaloneEpisode class loader lets readParcelable locate that type's CREATOR, and a
        // null written by writeToParcel reads back as null.
        standaloneEpisode = parcel.readParcelable(StandaloneEpisode.class.getClassLoader());
    }

}
