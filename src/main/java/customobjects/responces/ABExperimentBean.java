/*
 * Gson model of one A/B experiment result holding its status, label, assignment and payload as
 * strings, each bound to the JSON key in its annotation.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class ABExperimentBean {

    @SerializedName("status")
    String status;
    @SerializedName("payload")
    String payload;
    @SerializedName("experimentLabel")
    String experimentLabel;
    @SerializedName("assignment")
    String assignment;

    /**
     * Argument order differs from field order: payload, assignment, label, then status last.
     */
    public ABExperimentBean(String payload, String assignment, String experimentLabel, String status) {
        this.payload = payload;
        this.assignment = assignment;
        this.experimentLabel = experimentLabel;
        this.status = status;
    }

    public String getAssignment() {
        return assignment;
    }

    public String getExperimentLabel() {
        return experimentLabel;
    }

    public String getPayload() {
        return payload;
    }

    public String getStatus() {
        return status;
    }
}
