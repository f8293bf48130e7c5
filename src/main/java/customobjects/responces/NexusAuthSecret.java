/*
 * Holds the fields of one JSON reply, which Gson binds through the @SerializedName keys. The reply
 * carries a status and message, a response code, a key and secret pair, and app-update details
 * with a nested UpdateAppMessageBean. Every value except the nested bean is kept as a String
 * exactly as read, so callers must parse any number or flag themselves. The setters let code fill
 * or overwrite an instance directly, and toString prints every field, the secret included.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class NexusAuthSecret {

    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("resp_code")
    String respCode;
    @SerializedName("nexus_key")
    String nexusKey;
    @SerializedName("nexus_secret")
    String nexusSecret;
    @SerializedName("update_app")
    String updateApp;
    @SerializedName("force_update_send_time")
    String forceUpdateTime;
    @SerializedName("update_app_message")
    UpdateAppMessageBean updateAppMessage;


    public String getForceUpdateTime() {
        return forceUpdateTime;
    }

    public String getMessage() {
        return message;
    }

    public String getNexusKey() {
        return nexusKey;
    }

    public String getNexusSecret() {
        return nexusSecret;
    }

    public String getRespCode() {
        return respCode;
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

    public void setForceUpdateTime(String forceUpdateTime) {
        this.forceUpdateTime = forceUpdateTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNexusKey(String nexusKey) {
        this.nexusKey = nexusKey;
    }

    public void setNexusSecret(String nexusSecret) {
        this.nexusSecret = nexusSecret;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateApp(String updateApp) {
        this.updateApp = updateApp;
    }

    public void setUpdateAppMessage(UpdateAppMessageBean updateAppMessage) {
        this.updateAppMessage = updateAppMessage;
    }

    @Override
    public String toString() {
        // The nested bean is printed through its own toString. A null field shows as the text null
        // and does not throw.
        return "NexusAuthSecret{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", respCode='" + respCode + '\'' +
                ", nexusKey='" + nexusKey + '\'' +
                ", nexusSecret='" + nexusSecret + '\'' +
                ", updateApp='" + updateApp + '\'' +
                ", forceUpdateTime='" + forceUpdateTime + '\'' +
                ", updateAppMessage=" + updateAppMessage +
                '}';
    }
}
