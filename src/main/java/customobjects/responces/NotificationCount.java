/*
 * Holds an unread-notification count reply that Gson binds from JSON, and can cross Android
 * component boundaries as a Parcelable. Fields are read only through getters. The Parcel
 * constructor reads status, message and the count in the same order that writeToParcel writes
 * them.
 */
package customobjects.responces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotificationCount implements Parcelable {
    public static final Creator<NotificationCount> CREATOR = new Creator<NotificationCount>() {
        @Override
        public NotificationCount createFromParcel(Parcel in) {
            return new NotificationCount(in);
        }

        @Override
        public NotificationCount[] newArray(int size) {
            return new NotificationCount[size];
        }
    };
    @SerializedName("status")
    String status;
    @SerializedName("message")
    String message;
    @SerializedName("unread_pn_count")
    int unReadCount;

    public NotificationCount() {

    }

    public static Creator<NotificationCount> getCREATOR() {
        return CREATOR;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.message);
        // The count goes last as an int, which matches the readInt at the end of the Parcel
        // constructor.
        dest.writeInt(this.unReadCount);
    }


    protected NotificationCount(Parcel in) {
        this.status = in.readString();
        this.message = in.readString();
        this.unReadCount = in.readInt();
    }


}
