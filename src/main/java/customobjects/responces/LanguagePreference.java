/*
 * Read-only response for the preferred language, carrying the language code, status, message and
 * telemetry data mapped by Gson.
 */
package customobjects.responces;

import com.google.gson.annotations.SerializedName;

public class LanguagePreference {

    /**
     * The language code is stored as received, with no checking against known codes.
     */
    @SerializedName("pref_lang_code")
    String prefLangCode;

    @SerializedName("status")
    String status;

    @SerializedName("message")
    String message;

    @SerializedName("telemetry_data")
    TelemetryData telemetryData;

    public String getMessage() {
        return message;
    }

    public String getPrefLangCode() {
        return prefLangCode;
    }

    public String getStatus() {
        return status;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }
}
