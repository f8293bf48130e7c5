/*
 * Gson model of one language choice, a name and a mobile image URL, parcelled as two strings in
 * that order. DemographicForm stores an array of these through writeTypedArray and rebuilds it
 * with CREATOR.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DemographicLanguage implements Parcelable {

    public DemographicLanguage() {

    }

    @SerializedName("name")
    String name;
    @SerializedName("mobile_image_url")
    String mobileImageUrl;

    public String getMobileImageUrl() {
        return mobileImageUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.mobileImageUrl);
    }

    /**
     * Reads name then URL to match writeToParcel; swapping one side only swaps the two values.
     */
    protected DemographicLanguage(Parcel in) {
        this.name = in.readString();
        this.mobileImageUrl = in.readString();
    }

    /**
     * Used by DemographicForm's createTypedArray; newArray gives the target array its size.
     */
    public static final Creator<DemographicLanguage> CREATOR = new Creator<DemographicLanguage>() {
        @Override
        public DemographicLanguage createFromParcel(Parcel source) {
            return new DemographicLanguage(source);
        }

        @Override
        public DemographicLanguage[] newArray(int size) {
            return new DemographicLanguage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
