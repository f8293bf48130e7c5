/*
 * Holds one pair of strings, a type and a value, from the demography array of a profile. Gson
 * binds it, and it is parcelled as part of ProfileBean. writeToParcel writes type and then value,
 * and the Parcel constructor reads them back in that same order.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProfileDemography implements Parcelable {
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;

    /**
     * createFromParcel runs for each element that ProfileBean's createTypedArray reads back.
     */
    public static final Creator<ProfileDemography> CREATOR = new Creator<ProfileDemography>() {
        @Override
        public ProfileDemography createFromParcel(Parcel in) {
            return new ProfileDemography(in);
        }

        @Override
        public ProfileDemography[] newArray(int size) {
            return new ProfileDemography[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public ProfileDemography() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.value);
    }


    protected ProfileDemography(Parcel in) {
        this.type = in.readString();
        this.value = in.readString();
    }
}
