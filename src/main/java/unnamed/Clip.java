/*
 * Holds a clip's short token and batch name, which Gson fills from the JSON keys clip_short_token
 * and batch_name, and writes both to a Parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Clip of an episode response, identified by its short token and batch name.
 */
public class Clip implements Parcelable {

    @SerializedName("clip_short_token")
    private String id;
    @SerializedName("batch_name")
    private String value;

    public Clip(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back in this same order, id then value; changing one order
        // without the other swaps the fields.
        dest.writeString(this.id);
        dest.writeString(this.value);
    }

    protected Clip(Parcel in) {
        this.id = in.readString();
        this.value = in.readString();
    }

    /**
     * Android rebuilds a Clip from a Parcel through CREATOR.
     */
    public static final Creator<Clip> CREATOR = new Creator<Clip>() {
        @Override
        public Clip createFromParcel(Parcel source) {
            return new Clip(source);
        }

        @Override
        public Clip[] newArray(int size) {
            return new Clip[size];
        }
    };
}
