/*
 * Top-level envelope of the play-feed reply: "resp_code", "status" and "message" strings beside a
 * "data" object parsed into PlayFeedData, which holds the feed rows. Parceling writes the three
 * strings and then the nested data, and the Parcel constructor reads them back in that same order.
 */
package customobjects.responces.playfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PlayFeedResponse implements Parcelable {


    @SerializedName("resp_code")
    private String respCode;
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private PlayFeedData playFeedData;


    /**
     * Reads in the order writeToParcel writes; since the first three fields are all strings, a
     * reordering on one side only would silently swap respCode, status and message instead of
     * raising an error.
     */
    protected PlayFeedResponse(Parcel in) {
        respCode = in.readString();
        status = in.readString();
        message = in.readString();
        // PlayFeedData's class loader lets readParcelable locate its CREATOR; the nested results
        // then unpack through PlayFeedResult.CREATOR.
        playFeedData = in.readParcelable(PlayFeedData.class.getClassLoader());
    }

    public static final Creator<PlayFeedResponse> CREATOR = new Creator<PlayFeedResponse>() {
        @Override
        public PlayFeedResponse createFromParcel(Parcel in) {
            return new PlayFeedResponse(in);
        }

        @Override
        public PlayFeedResponse[] newArray(int size) {
            return new PlayFeedResponse[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public PlayFeedData getPlayFeedData() {
        return playFeedData;
    }

    public String getRespCode() {
        return respCode;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "PlayFeedResponse{" +
                "respCode='" + respCode + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", playFeedData=" + playFeedData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(respCode);
        dest.writeString(status);
        dest.writeString(message);
        dest.writeParcelable(playFeedData, flags);
    }
}
