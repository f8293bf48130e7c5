/*
 * Carries the purchase details inside a PurchaseInfo reply: payment text and gateway, an id, a
 * period description, an expiry value, a link with its message, an FAQ url, and three nested
 * parcelable objects for the banner, the upcoming subscription and the telemetry details. Gson
 * fills each field from the key in its annotation, and the class can be sent in a Parcel.
 * writeToParcel and the Parcel constructor handle the eleven fields in one shared order that mixes
 * strings, one long and three nested parcelables, so any change must be made in both places. Only
 * expireAt has a setter; the other fields are set by Gson or by unparcelling.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PurchaseInfoData implements Parcelable {
    @SerializedName("payment_details")
    private String paymentDetails;
    @SerializedName("id")
    private String id;
    /**
     * Bound to the JSON key "period_description", even though the field and its getter speak of a
     * title.
     */
    @SerializedName("period_description")
    private String periodTitle;
    /**
     * Primitive long: if the key is missing from the JSON, the value stays 0.
     */
    @SerializedName("expire_at")
    private long expireAt;
    @SerializedName("link")
    private String link;
    @SerializedName("payment_gateway")
    private String paymentGateWay;
    @SerializedName("link_msg")
    private String linkMsg;
    @SerializedName("banner_info")
    private SubsBanner bannerInfo;
    @SerializedName("upcoming_subscription")
    private UpcomingSubscription upcomingSubscription;

    @SerializedName("faq_url")
    private String faqUrl;

    @SerializedName("telemetry_details")
    private SVODTelemetryDetails telemetryDetails;

    public PurchaseInfoData() {
    }

    public static Creator<PurchaseInfoData> getCREATOR() {
        return CREATOR;
    }

    public SubsBanner getBannerInfo() {
        return bannerInfo;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getLinkMsg() {
        return linkMsg;
    }

    public String getPaymentDetails() {
        return paymentDetails;
    }

    public String getPaymentGateWay() {
        return paymentGateWay;
    }

    public String getPeriodTitle() {
        return periodTitle;
    }

    public SVODTelemetryDetails getTelemetryDetails() {
        return telemetryDetails;
    }

    public UpcomingSubscription getUpcomingSubscription() {
        return upcomingSubscription;
    }

    /**
     * Lets callers overwrite the parsed expiry; the new value is what writeToParcel will then
     * send.
     */
    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    @Override
    public String toString() {
        return "PurchaseInfoData{" +
                "paymentDetails='" + paymentDetails + '\'' +
                ", id='" + id + '\'' +
                ", periodTitle='" + periodTitle + '\'' +
                ", link='" + link + '\'' +
                ", paymentGateWay='" + paymentGateWay + '\'' +
                ", linkMsg='" + linkMsg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentDetails);
        dest.writeString(this.id);
        dest.writeString(this.periodTitle);
        // This writeLong must be paired with readLong at the same position in the constructor;
        // reading it as an int would misalign all later fields.
        dest.writeLong(this.expireAt);
        dest.writeString(this.link);
        dest.writeString(this.paymentGateWay);
        dest.writeString(this.linkMsg);
        dest.writeParcelable(this.bannerInfo, flags);
        dest.writeParcelable(this.upcomingSubscription, flags);
        dest.writeString(this.faqUrl);
        dest.writeParcelable(telemetryDetails,flags);
    }

    protected PurchaseInfoData(Parcel in) {
        this.paymentDetails = in.readString();
        this.id = in.readString();
        this.periodTitle = in.readString();
        this.expireAt = in.readLong();
        this.link = in.readString();
        this.paymentGateWay = in.readString();
        this.linkMsg = in.readString();
        // Each nested object is read with its own class's loader so readParcelable can find that
        // class's CREATOR; a null nested object comes back as null.
        this.bannerInfo = in.readParcelable(SubsBanner.class.getClassLoader());
        this.upcomingSubscription = in.readParcelable(UpcomingSubscription.class.getClassLoader());
        this.faqUrl = in.readString();
        this.telemetryDetails=in.readParcelable(SVODTelemetryDetails.class.getClassLoader());
    }

    public static final Creator<PurchaseInfoData> CREATOR = new Creator<PurchaseInfoData>() {
        @Override
        public PurchaseInfoData createFromParcel(Parcel source) {
            return new PurchaseInfoData(source);
        }

        @Override
        public PurchaseInfoData[] newArray(int size) {
            return new PurchaseInfoData[size];
        }
    };
}
