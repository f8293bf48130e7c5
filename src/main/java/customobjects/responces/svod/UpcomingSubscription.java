/*
 * Holds the upcoming plan's id and period text, which Gson fills from "plan_id" and
 * "period_description". Both values travel in a Parcel as two strings, plan id first.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Plan that starts when the current subscription expires.
 */
public class UpcomingSubscription implements Parcelable {

    @SerializedName("plan_id")
    private String planId;
    /**
     * The field name differs from the JSON key; only the annotation ties periodDesc to
     * "period_description".
     */
    @SerializedName("period_description")
    private String periodDesc;

    public String getPeriodDesc() {
        return periodDesc;
    }

    public String getPlanId() {
        return planId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the plan id and then the period by position, so these
        // writes must stay in this order.
        dest.writeString(this.planId);
        dest.writeString(this.periodDesc);
    }

    protected UpcomingSubscription(Parcel in) {
        this.planId = in.readString();
        this.periodDesc = in.readString();
    }

    public static final Creator<UpcomingSubscription> CREATOR = new Creator<UpcomingSubscription>() {
        @Override
        public UpcomingSubscription createFromParcel(Parcel source) {
            return new UpcomingSubscription(source);
        }

        @Override
        public UpcomingSubscription[] newArray(int size) {
            return new UpcomingSubscription[size];
        }
    };
}
