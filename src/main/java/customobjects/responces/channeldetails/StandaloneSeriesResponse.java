/*
 * Holds the top-level response of a series request: Gson fills message, resp_code, status and the
 * nested data object, which leads through StandaloneSeriesData to a StandaloneSeries page of
 * StandaloneSeriesBean entries. The parcel code carries the four fields in one fixed order. The
 * class has no setters, so values can only be read through the getters.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StandaloneSeriesResponse implements Parcelable {

    public static final Parcelable.Creator<StandaloneSeriesResponse> CREATOR = new Parcelable.Creator<StandaloneSeriesResponse>() {
        @Override
        public StandaloneSeriesResponse createFromParcel(Parcel parcel) {
            return new StandaloneSeriesResponse(parcel);
        }

        @Override
        public StandaloneSeriesResponse[] newArray(int i) {
            return new StandaloneSeriesResponse[i];
        }
    };

    public static Parcelable.Creator<StandaloneSeriesResponse> getCREATOR() {
        return CREATOR;
    }

    /**
     * Gson creates instances through this constructor, so each field stays null until JSON
     * supplies it.
     */
    public StandaloneSeriesResponse() {
    }

    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private StandaloneSeriesData data;
    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("status")
    private String status;

    public String getMessage() {
        return message;
    }

    public StandaloneSeriesData getData() {
        return data;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "StandaloneEpisodeResponse{" +
                "message='" + message + '\'' +
                ", data=" + data +
                ", respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes message, data, respCode and status in that order, and the parcel constructor
        // reads them back in the same order, so neither side can change alone.
        parcel.writeString(message);
        parcel.writeParcelable(data, i);
        parcel.writeString(respCode);
        parcel.writeString(status);
    }

    protected StandaloneSeriesResponse(Parcel parcel) {
        message = parcel.readString();
        // The StandaloneSeriesData class loader lets readParcelable find the nested CREATOR, and a
        // null data field reads back as null.
        data = parcel.readParcelable(StandaloneSeriesData.class.getClassLoader());
        respCode = parcel.readString();
        status = parcel.readString();
    }
}
