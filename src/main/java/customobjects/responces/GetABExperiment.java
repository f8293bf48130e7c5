/*
 * Gson wrapper for an experiment reply: the "assignments" array goes into abExperimentBeen and the
 * "error" object into error, each null when its key is absent.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetABExperiment {

    @SerializedName("assignments")
    ABExperimentBean[] abExperimentBeen;
    @SerializedName("error")
    ABError error;

    public ABExperimentBean[] getAbExperimentBeen() {
        return abExperimentBeen;
    }

    public ABError getError() {
        return error;
    }

    public void setAbExperimentBeen(ABExperimentBean[] abExperimentBeen) {
        this.abExperimentBeen = abExperimentBeen;
    }

    public void setError(ABError error) {
        this.error = error;
    }

}
