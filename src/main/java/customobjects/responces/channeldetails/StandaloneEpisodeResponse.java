/*
 * Holds the top-level response of an episode request: Gson fills message, resp_code, status and
 * the nested data object, which leads through StandaloneEpisodeData to the object under
 * "episodes". The parcel code carries these four fields in one fixed order. The class has no
 * setters, so after parsing or unparcelling, the values can only be read through the getters.
 */
package customobjects.responces.channeldetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StandaloneEpisodeResponse implements Parcelable  {

    public static final Parcelable.Creator<StandaloneEpisodeResponse> CREATOR = new Parcelable.Creator<StandaloneEpisodeResponse>() {
        @Override
        public StandaloneEpisodeResponse createFromParcel(Parcel parcel) {
            return new StandaloneEpisodeResponse(parcel);
        }

        @Override
        public StandaloneEpisodeResponse[] newArray(int i) {
            return new StandaloneEpisodeResponse[i];
        }
    };

    public static Parcelable.Creator<StandaloneEpisodeResponse> getCREATOR() {
        return CREATOR;
    }

    /**
     * Gson creates instances through this no-arg constructor, so every field starts null until
     * JSON fills it.
     */
    public StandaloneEpisodeResponse() {
    }

    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private StandaloneEpisodeData data;
    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("status")
    private String status;

    public String getMessage() {
        return message;
    }

    public StandaloneEpisodeData getData() {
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

    /**
     * Writes message, data, respCode and status in that order, and the parcel constructor must
     * read them back in the same order and with the same types.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeParcelable(data, i);
        parcel.writeString(respCode);
        parcel.writeString(status);
    }

    protected StandaloneEpisodeResponse(Parcel parcel) {
        message = parcel.readString();
        // The StandaloneEpisodeData class loader lets readParcelable find the nested CREATOR, and
        // a null data field written earlier reads back as null.
        data = parcel.readParcelable(StandaloneEpisodeData.class.getClassLoader());
        respCode = parcel.readString();
        status = parcel.readString();
    }
}
