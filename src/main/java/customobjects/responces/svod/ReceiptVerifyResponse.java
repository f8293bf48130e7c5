/*
 * Models the reply to a receipt check: Gson fills the message, response code, status, a subscribed
 * flag and a nested TelemetryData object from the JSON. The object can be parcelled, with the flag
 * stored as a single byte and the telemetry object written last and read last. The Parcel
 * constructor reads the five fields in the same order that writeToParcel writes them.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import customobjects.responces.TelemetryData;

public class ReceiptVerifyResponse implements Parcelable {
    @SerializedName("message")
    private String message;
    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("status")
    private String status;
    /**
     * Primitive boolean, so a reply without "is_subscribed" reads as false.
     */
    @SerializedName("is_subscribed")
    private boolean isSubscribed;
    @SerializedName("telemetry_data")
    private TelemetryData telemetryData;

    /**
     * Gson or a caller uses this empty constructor to create the object; all references start as
     * null and isSubscribed starts as false.
     */
    public ReceiptVerifyResponse() {
    }

    public static Creator<ReceiptVerifyResponse> getCREATOR() {
        return CREATOR;
    }

    public String getMessage() {
        return message;
    }

    public String getRespCode() {
        return respCode;
    }

    public TelemetryData getTelemetryData() {
        return telemetryData;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    @Override
    public String toString() {
        return "ReceiptVerifyResponse{" +
                "message='" + message + '\'' +
                ", respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                ", telemetryData=" + telemetryData +
                "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.respCode);
        dest.writeString(this.status);
        // Stores true as byte 1 and false as byte 0; the constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.isSubscribed ? (byte) 1 : (byte) 0);
        dest.writeParcelable(telemetryData, flags);
    }

    protected ReceiptVerifyResponse(Parcel in) {
        this.message = in.readString();
        this.respCode = in.readString();
        this.status = in.readString();
        this.isSubscribed = in.readByte() != 0;
        // TelemetryData's class loader lets readParcelable find its CREATOR; a null telemetry
        // object makes the round trip as null.
        this.telemetryData = in.readParcelable(TelemetryData.class.getClassLoader());
    }

    public static final Creator<ReceiptVerifyResponse> CREATOR = new Creator<ReceiptVerifyResponse>() {
        @Override
        public ReceiptVerifyResponse createFromParcel(Parcel source) {
            return new ReceiptVerifyResponse(source);
        }

        @Override
        public ReceiptVerifyResponse[] newArray(int size) {
            return new ReceiptVerifyResponse[size];
        }
    };
}
