/*
 * Holds subscription state parsed by Gson: whether the user is subscribed, whether SVOD applies, a
 * welcome url, a list of SvodPlans, a background image url, a list of ContentLink sections and a
 * subscription status string. Every field has a getter and a setter, so code can also build or
 * change an instance after parsing. The object can be parcelled; the two flags, the two lists and
 * the three strings are written and read in one shared order.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.mellenex.tvfplay.payment.ContentLink;

import java.util.ArrayList;
import java.util.List;

public class SVODData implements Parcelable {
    /**
     * A boxed Boolean rather than a boolean, so a missing "is_subscribed" key stays null; unboxing
     * the getter's result without a null check would throw NullPointerException.
     */
    @SerializedName("is_subscribed")
    private Boolean isSubscribed;
    @SerializedName("svod_applicable")
    private Boolean isSvodApplicable;
    @SerializedName("svod_welcome_url")
    private String svodWelcomeUrl;
    @SerializedName("plans")
    private ArrayList<SvodPlans> plans;
    @SerializedName("bg_img_url")
    private String bgImageUrl;
    @SerializedName("sections")
    private List<ContentLink> sections;
    @SerializedName("subscription_status")
    private String subscriptionStatus;

    public SVODData() {
    }

    public static Creator<SVODData> getCREATOR() {
        return CREATOR;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public ArrayList<SvodPlans> getPlans() {
        return plans;
    }

    public List<ContentLink> getSections() {
        return sections;
    }

    public Boolean getSubscribed() {
        return isSubscribed;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public Boolean getSvodApplicable() {
        return isSvodApplicable;
    }

    public String getSvodWelcomeUrl() {
        return svodWelcomeUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public void setPlans(ArrayList<SvodPlans> plans) {
        this.plans = plans;
    }

    public void setSections(List<ContentLink> sections) {
        this.sections = sections;
    }

    /**
     * Replaces the flag, including with null; the new value is what writeToParcel will send next.
     */
    public void setSubscribed(Boolean subscribed) {
        isSubscribed = subscribed;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public void setSvodApplicable(Boolean svodApplicable) {
        isSvodApplicable = svodApplicable;
    }

    public void setSvodWelcomeUrl(String svodWelcomeUrl) {
        this.svodWelcomeUrl = svodWelcomeUrl;
    }

    @Override
    public String toString() {
        return "SVODData{" +
                "isSubscribed=" + isSubscribed +
                ", isSvodApplicable=" + isSvodApplicable +
                ", plans=" + plans +
                ", bgImageUrl='" + bgImageUrl + '\'' +
                ", subscriptionStatus='" + subscriptionStatus + '\'' +
                ", sections='" + sections + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the value's type along with it, so a null Boolean survives the round
        // trip and readValue gives back null, true or false.
        dest.writeValue(this.isSubscribed);
        dest.writeValue(this.isSvodApplicable);
        dest.writeString(this.svodWelcomeUrl);
        // Both lists use writeTypedList, which writes each element through its own writeToParcel;
        // the constructor rebuilds them with SvodPlans.CREATOR and ContentLink.CREATOR.
        dest.writeTypedList(this.plans);
        dest.writeString(this.bgImageUrl);
        dest.writeTypedList(this.sections);
        dest.writeString(this.subscriptionStatus);
    }

    protected SVODData(Parcel in) {
        // The cast is needed because readValue returns Object; it reads back whatever writeValue
        // stored at this position.
        this.isSubscribed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isSvodApplicable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.svodWelcomeUrl = in.readString();
        this.plans = in.createTypedArrayList(SvodPlans.CREATOR);
        this.bgImageUrl = in.readString();
        this.sections = in.createTypedArrayList(ContentLink.CREATOR);
        this.subscriptionStatus = in.readString();
    }

    public static final Creator<SVODData> CREATOR = new Creator<SVODData>() {
        @Override
        public SVODData createFromParcel(Parcel source) {
            return new SVODData(source);
        }

        @Override
        public SVODData[] newArray(int size) {
            return new SVODData[size];
        }
    };
}
