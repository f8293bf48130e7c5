/*
 * Gson model of a response carrying a message, a status, two integer flags and an array of
 * GamificationRule objects, all exposed through getters only.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class ShowDemographic {

    @SerializedName("message")
    String message;

    @SerializedName("status")
    String status;

    /**
     * Both int flags stay 0 when their keys are absent, while the rules array stays null instead.
     */
    @SerializedName("show_demographic")
    int showDemographic;

    @SerializedName("show_localization")
    int showLocalization;

    @SerializedName("rules")
    GamificationRule[] gamificationRules;

    public GamificationRule[] getGamificationRules() {
        return gamificationRules;
    }

    public String getMessage() {
        return message;
    }

    public int getShowDemographic() {
        return showDemographic;
    }

    public int getShowLocalization() {
        return showLocalization;
    }

    public String getStatus() {
        return status;
    }
}
