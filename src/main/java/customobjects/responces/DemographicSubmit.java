/*
 * Gson model of the reply to a demographic submission: status, message, telemetry, and completed
 * as an int that stays 0 when the JSON omits it.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class DemographicSubmit {

    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("telemetry_data")
    TelemetryData telemetryData;
    @SerializedName("completed")
    int completed;

    public int getCompleted() {
        return completed;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }
}
