/*
 * Holds a notification response made of a response code, status, message and a nested
 * NotificationData, filled by Gson. It is Parcelable. writeToParcel writes the four fields in the
 * order the Parcel constructor reads them, so both must change together.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetNotification implements Parcelable {

    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private NotificationData notificationData;

    /**
     * The only declared constructor takes a Parcel. It reads respCode, status, message, then the
     * nested data, mirroring writeToParcel.
     */
    protected GetNotification(Parcel in) {
        respCode = in.readString();
        status = in.readString();
        message = in.readString();
        // readParcelable needs NotificationData's class loader to resolve the creator named in the
        // Parcel. A null written by writeParcelable is read back as null.
        notificationData = in.readParcelable(NotificationData.class.getClassLoader());
    }



    public String getMessage() {
        return message;
    }

    public NotificationData getNotificationData() {
        return notificationData;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotificationData(NotificationData notificationData) {
        this.notificationData = notificationData;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Android finds this public static field by name to unparcel GetNotification instances.
     */
    public static final Creator<GetNotification> CREATOR = new Creator<GetNotification>() {
        @Override
        public GetNotification createFromParcel(Parcel in) {
            return new GetNotification(in);
        }

        @Override
        public GetNotification[] newArray(int size) {
            return new GetNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(respCode);
        dest.writeString(status);
        dest.writeString(message);
        // writeParcelable records the object's class name before its contents, and it accepts
        // null.
        dest.writeParcelable(notificationData, flags);
    }
}
