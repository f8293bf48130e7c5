/*
 * Wraps the "episodes" object of the liked-episodes reply so that Gson can fill it from JSON and
 * Android can pass it between components as a Parcelable; the single nested MyLikesEpisodes is
 * parceled through its own CREATOR.
 */
package customobjects.responces.mylikes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MyLikesData implements Parcelable {

    @SerializedName("episodes")
    private MyLikesEpisodes episodes;

    protected MyLikesData(Parcel in) {
        // MyLikesEpisodes' class loader lets readParcelable find that type; a null written by
        // writeToParcel comes back as null.
        episodes = in.readParcelable(MyLikesEpisodes.class.getClassLoader());
    }

    public static final Creator<MyLikesData> CREATOR = new Creator<MyLikesData>() {
        @Override
        public MyLikesData createFromParcel(Parcel in) {
            return new MyLikesData(in);
        }

        @Override
        public MyLikesData[] newArray(int size) {
            return new MyLikesData[size];
        }
    };

    public static Creator<MyLikesData> getCREATOR() {
        return CREATOR;
    }

    public MyLikesEpisodes getEpisodes() {
        return episodes;
    }

    @Override
    public String toString() {
        return "MyLikesData{" +
                "episodes=" + episodes +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(episodes, flags);
    }

}
