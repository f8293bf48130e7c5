/*
 * Gson fills three strings, the interval, the plan id and the type of the current subscription,
 * from "sub_interval", "sub_plan_id" and "type". The object then travels in Parcels as those same
 * three strings.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Telemetry details of the current subscription.
 */
public class SVODTelemetryDetails implements Parcelable {

    @SerializedName("sub_interval")
    private String subInterval;
    @SerializedName("sub_plan_id")
    private String subPlanId;
    @SerializedName("type")
    private String type;

    public String getSubInterval() {
        return subInterval;
    }

    public String getSubPlanId() {
        return subPlanId;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order interval, plan id, type; the Parcel constructor reads them back by
        // position only, so both sides must keep this order.
        dest.writeString(this.subInterval);
        dest.writeString(this.subPlanId);
        dest.writeString(this.type);
    }

    protected SVODTelemetryDetails(Parcel in) {
        // Each read takes the next string in the Parcel, so a mismatch with writeToParcel silently
        // swaps values instead of failing.
        this.subInterval = in.readString();
        this.subPlanId = in.readString();
        this.type = in.readString();
    }

    public static final Creator<SVODTelemetryDetails> CREATOR = new Creator<SVODTelemetryDetails>() {
        @Override
        public SVODTelemetryDetails createFromParcel(Parcel source) {
            return new SVODTelemetryDetails(source);
        }

        @Override
        public SVODTelemetryDetails[] newArray(int size) {
            return new SVODTelemetryDetails[size];
        }
    };
}
