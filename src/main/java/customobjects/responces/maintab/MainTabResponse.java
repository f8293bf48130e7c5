/*
 * Holds a top-level reply: the JSON keys message, status and resp_code map to strings, and data
 * maps to a TabBarData, with Gson matching keys to fields through the SerializedName annotations.
 * The object can be flattened into an Android Parcel and rebuilt through CREATOR, which calls the
 * protected Parcel constructor. Reads must take values in the order writeToParcel wrote them,
 * three strings and then the nested TabBarData.
 */
package customobjects.responces.maintab;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MainTabResponse implements Parcelable {
    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private String status;

    @SerializedName("resp_code")
    private String respCode;

    @SerializedName("data")
    private TabBarData tabBarData;

    /**
     * Reads message, status and respCode in that order. Parcel strings carry no names, so swapping
     * two of these reads without changing writeToParcel would silently mix up their values.
     */
    protected MainTabResponse(Parcel in) {
        this.message = in.readString();
        this.status = in.readString();
        this.respCode = in.readString();
        // TabBarData's class loader is passed so readParcelable can resolve the nested class named
        // in the parcel.
        this.tabBarData = in.readParcelable(customobjects.responces.maintab.TabBarData.class.getClassLoader());
    }

    public static final Creator<MainTabResponse> CREATOR = new Creator<MainTabResponse>() {
        @Override
        public MainTabResponse createFromParcel(Parcel in) {
            return new MainTabResponse(in);
        }

        @Override
        public MainTabResponse[] newArray(int size) {
            return new MainTabResponse[size];
        }
    };

    public static Creator<MainTabResponse> getCREATOR() {
        return CREATOR;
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

    public TabBarData getTabBarData() {
        return tabBarData;
    }

    @Override
    public String toString() {
        return "MainTabResponse{" +
                "message='" + message + '\'' +
                ", status='" + status + '\'' +
                ", respCode='" + respCode + '\'' +
                ", tabBarData=" + tabBarData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.status);
        dest.writeString(this.respCode);
        dest.writeParcelable(this.tabBarData, flags);
    }

}
