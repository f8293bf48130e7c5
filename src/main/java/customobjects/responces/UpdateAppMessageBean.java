/*
 * Holds the texts of an app-update message parsed by Gson, and can turn them back into a JSON
 * string with the same four keys.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UpdateAppMessageBean {
    @SerializedName("title")
    String title;

    @SerializedName("description")
    String description;

    @SerializedName("button_text")
    String buttonText;

    @SerializedName("latest_version_text")
    String latestVersionText;

    /**
     * Builds a new JSONObject from the four fields; on any exception the result is the empty
     * object "{}".
     */
    public String toJSONString() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("title", this.title);
            jsonObject.put("description", this.description);
            jsonObject.put("button_text", this.buttonText);
            jsonObject.put("latest_version_text", this.latestVersionText);

            return jsonObject.toString();
        } catch (Exception e) {
        }

        return "{}";
    }
}
