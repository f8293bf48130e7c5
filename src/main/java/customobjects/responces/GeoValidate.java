/*
 * Decodes a geo-validation reply from JSON with Gson (status, validity flag, message and response
 * code) and can be passed between Android components as a Parcelable. There are no setters, so the
 * values come only from JSON or from a parcel.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GeoValidate implements Parcelable {
    @SerializedName("status")
    private String status;
    @SerializedName("is_valid")
    private boolean isValid;

    @SerializedName("message")
    private String message;

    @SerializedName("resp_code")
    private String resp_code;

    public String getMessage() {
        return message;
    }

    public String getResp_code() {
        return resp_code;
    }

    public String getStatus() {
        return status;
    }

    /**
     * isValid is primitive, so a reply without "is_valid" reads as false.
     */
    public boolean isIsValid() {
        return isValid;
    }

    @Override
    public String toString() {
        return "GeoValidate{" +
                "status='" + status + '\'' +
                ", is_valid=" + isValid +
                ", message='" + message + '\'' +
                ", resp_code='" + resp_code + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field; the boolean is sent as
        // one byte, 1 or 0.
        dest.writeString(this.status);
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeString(this.resp_code);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, turning any nonzero byte into true.
     */
    protected GeoValidate(Parcel in) {
        this.status = in.readString();
        this.isValid = in.readByte() != 0;
        this.message = in.readString();
        this.resp_code = in.readString();
    }

    /**
     * Android calls this factory to rebuild GeoValidate objects and arrays of them from a Parcel.
     */
    public static final Creator<GeoValidate> CREATOR = new Creator<GeoValidate>() {
        @Override
        public GeoValidate createFromParcel(Parcel source) {
            return new GeoValidate(source);
        }

        @Override
        public GeoValidate[] newArray(int size) {
            return new GeoValidate[size];
        }
    };
}
