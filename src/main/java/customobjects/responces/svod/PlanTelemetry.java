/*
 * Carries a plan's single "plan_id" string from the JSON response, and passes it across Parcels.
 * The Parcel constructor reads back the one string that writeToParcel writes.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Telemetry details of a subscription plan.
 */
public class PlanTelemetry implements Parcelable {

    @SerializedName("plan_id")
    private String planId;

    /**
     * Null when the response had no "plan_id" key, since Gson leaves that field unset.
     */
    public String getPlanId() {
        return planId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.planId);
    }

    protected PlanTelemetry(Parcel in) {
        this.planId = in.readString();
    }

    public static final Creator<PlanTelemetry> CREATOR = new Creator<PlanTelemetry>() {
        @Override
        public PlanTelemetry createFromParcel(Parcel source) {
            return new PlanTelemetry(source);
        }

        @Override
        public PlanTelemetry[] newArray(int size) {
            return new PlanTelemetry[size];
        }
    };
}
