/*
 * Holds the onboarding response: a status and message, an array of slider entries, and app-update
 * data made of an update flag, a force-update time and a nested update message. Gson maps the
 * annotated keys into the fields. Most fields have setters so callers can change the parsed
 * values.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class GetOnBoard {

    @SerializedName("message")
    String message;

    @SerializedName("status")
    String status;

    /**
     * Gson builds this as a plain array. It is null when the key is absent, so callers must check
     * before iterating.
     */
    @SerializedName("sliders")
    SlidersBean[] slidersBeans;

    /**
     * The update flag is kept as a raw string; this class does not turn it into a boolean.
     */
    @SerializedName("update_app")
    String updateApp;

    @SerializedName("force_update_send_time")
    String forceUpdateSendTime;

    /**
     * Parsed by Gson into an UpdateAppMessageBean; it has a getter but no setter.
     */
    @SerializedName("update_app_message")
    UpdateAppMessageBean updateAppMessage;

    public String getForceUpdateSendTime() {
        return forceUpdateSendTime;
    }

    public String getMessage() {
        return message;
    }

    public SlidersBean[] getSlidersBeans() {
        return slidersBeans;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdateApp() {
        return updateApp;
    }

    public UpdateAppMessageBean getUpdateAppMessage() {
        return updateAppMessage;
    }

    public void setForceUpdateSendTime(String forceUpdateSendTime) {
        this.forceUpdateSendTime = forceUpdateSendTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSlidersBeans(SlidersBean[] slidersBeans) {
        this.slidersBeans = slidersBeans;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateApp(String updateApp) {
        this.updateApp = updateApp;
    }
}
