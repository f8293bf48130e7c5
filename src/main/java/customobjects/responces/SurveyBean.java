/*
 * Holds a link, its button text and its description from a Gson response, and moves them between
 * Android components as a Parcelable. The three strings are written and read in the same order.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SurveyBean implements Parcelable {
    @SerializedName("link")
    private String link;

    @SerializedName("button_text")
    private String buttonText;

    @SerializedName("link_description")
    private String linkDescription;

    public SurveyBean() {
    }

    /**
     * Returns the same static CREATOR instance that Android uses for unparcelling.
     */
    public static Creator<SurveyBean> getCREATOR() {
        return CREATOR;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getLink() {
        return link;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(link);
        parcel.writeString(buttonText);
        parcel.writeString(linkDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SurveyBean> CREATOR = new Creator<SurveyBean>() {
        @Override
        public SurveyBean createFromParcel(Parcel in) {
            return new SurveyBean(in);
        }

        @Override
        public SurveyBean[] newArray(int size) {
            return new SurveyBean[size];
        }
    };

    /**
     * Reads link, buttonText and linkDescription in the order writeToParcel wrote them; changing
     * one order without the other swaps the values.
     */
    protected SurveyBean(Parcel in) {
        this.link = in.readString();
        this.buttonText = in.readString();
        this.linkDescription = in.readString();
    }
}
