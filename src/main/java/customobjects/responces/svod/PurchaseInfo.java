/*
 * Models the envelope of a purchase-information reply: Gson fills the response code, status and
 * message from the top-level keys, and fills PurchaseInfoData from the nested "data" object. It
 * can be parcelled, but unlike the search envelopes it writes the nested object first and the
 * three strings after it, so the Parcel constructor reads infoData before respCode, status and
 * message.
 */
package customobjects.responces.svod;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PurchaseInfo implements Parcelable {
    @SerializedName("data")
    private PurchaseInfoData infoData;
    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;

    /**
     * The empty constructor gives Gson and callers an instance whose fields all start as null.
     */
    public PurchaseInfo() {
    }

    public static Creator<PurchaseInfo> getCREATOR() {
        return CREATOR;
    }

    public PurchaseInfoData getInfoData() {
        return infoData;
    }

    public String getMessage() {
        return message;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "infoData=" + infoData +
                ", respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested object goes first; moving it would shift the position every following string
        // is read from.
        dest.writeParcelable(this.infoData, flags);
        dest.writeString(this.respCode);
        dest.writeString(this.status);
        dest.writeString(this.message);
    }

    protected PurchaseInfo(Parcel in) {
        // Resolving with PurchaseInfoData's class loader lets readParcelable locate its CREATOR.
        this.infoData = in.readParcelable(PurchaseInfoData.class.getClassLoader());
        this.respCode = in.readString();
        this.status = in.readString();
        this.message = in.readString();
    }

    public static final Creator<PurchaseInfo> CREATOR = new Creator<PurchaseInfo>() {
        @Override
        public PurchaseInfo createFromParcel(Parcel source) {
            return new PurchaseInfo(source);
        }

        @Override
        public PurchaseInfo[] newArray(int size) {
            return new PurchaseInfo[size];
        }
    };

}
