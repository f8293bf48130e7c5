/*
 * Holds the banner's title, description and button text, which Gson fills from JSON. It passes
 * between screens as three strings in a Parcel, written and read in the same order.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Banner shown on the manage subscription screen.
 */
public class SubsBanner implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /**
     * The JSON key is "button_text" while the field is named btnText; the annotation is what links
     * them, so renaming the key means changing it here.
     */
    @SerializedName("button_text")
    private String btnText;

    public String getBtnText() {
        return btnText;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is title, description, button text; the Parcel constructor relies on exactly
        // this positional order.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.btnText);
    }

    protected SubsBanner(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.btnText = in.readString();
    }

    public static final Creator<SubsBanner> CREATOR = new Creator<SubsBanner>() {
        @Override
        public SubsBanner createFromParcel(Parcel source) {
            return new SubsBanner(source);
        }

        @Override
        public SubsBanner[] newArray(int size) {
            return new SubsBanner[size];
        }
    };
}
