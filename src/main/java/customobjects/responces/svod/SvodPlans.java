/*
 * A plan's id, period text, default-plan marker and interval come from JSON, along with its nested
 * telemetry under "telemetry_data". In a Parcel the four simple fields go first, then the nested
 * PlanTelemetry as its own Parcelable. Reading mirrors that order.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan offered on the plan chooser.
 */
public class SvodPlans implements Parcelable {

    @SerializedName("plan_id")
    private String planId;
    @SerializedName("period_description")
    private String periodDescription;
    @SerializedName("default_plan")
    private String defaultPlan;
    /**
     * A primitive int, so a response without "interval" leaves it at 0, not null.
     */
    @SerializedName("interval")
    private int interval;
    @SerializedName("telemetry_data")
    private PlanTelemetry plansTelemetry;

    public String getDefaultPlan() {
        return defaultPlan;
    }

    public int getInterval() {
        return interval;
    }

    public String getPeriodDescription() {
        return periodDescription;
    }

    public String getPlanId() {
        return planId;
    }

    public PlanTelemetry getPlansTelemetry() {
        return plansTelemetry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.planId);
        dest.writeString(this.periodDescription);
        dest.writeString(this.defaultPlan);
        dest.writeInt(this.interval);
        // writeParcelable records the object's class before its fields, and a null telemetry is
        // written as null and comes back as null.
        dest.writeParcelable(this.plansTelemetry, flags);
    }

    protected SvodPlans(Parcel in) {
        this.planId = in.readString();
        this.periodDescription = in.readString();
        this.defaultPlan = in.readString();
        // The int sits between the three strings and the nested object; moving this read out of
        // step with writeInt above shifts every later value.
        this.interval = in.readInt();
        // The class loader lets the Parcel find PlanTelemetry from the class name that
        // writeParcelable stored.
        this.plansTelemetry = in.readParcelable(PlanTelemetry.class.getClassLoader());
    }

    public static final Creator<SvodPlans> CREATOR = new Creator<SvodPlans>() {
        @Override
        public SvodPlans createFromParcel(Parcel source) {
            return new SvodPlans(source);
        }

        @Override
        public SvodPlans[] newArray(int size) {
            return new SvodPlans[size];
        }
    };
}
